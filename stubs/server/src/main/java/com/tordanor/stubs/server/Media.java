/*
 * Media side of the Tordanor server stand-in (see TordanorServer): JSON of categories, channels, VODs and catch-ups
 * in the names the app's data classes read, the EPG and catch-up programmes laid out from the current time, and the
 * small HLS playlists (with null MPEG-TS segments) that every playback URL points at.
 */
package com.tordanor.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Media {
    static final long MIN = 60_000L, HOUR = 3_600_000L, DAY = 86_400_000L;
    static final int SEGMENT_SEC = 6;
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC);

    /** One programme: id is its start in epoch minutes (stable, so catch-up and record calls can name it). */
    record Prog(long id, String title, String description, long start, long stop) {
    }

    private final JsonNode data;

    Media(JsonNode data) {
        this.data = data;
    }

    static ObjectNode obj() {
        return TordanorServer.JSON.createObjectNode();
    }

    static ArrayNode arr() {
        return TordanorServer.JSON.createArrayNode();
    }

    static boolean hasId(JsonNode ids, long id) {
        for (JsonNode n : ids) {
            if (n.asLong() == id) return true;
        }
        return false;
    }

    static JsonNode byId(JsonNode list, long id) {
        for (JsonNode n : list) {
            if (n.path("id").asLong() == id) return n;
        }
        return null;
    }

    static JsonNode byIdText(JsonNode list, String id) {
        for (JsonNode n : list) {
            if (n.path("id").asText().equals(id)) return n;
        }
        return null;
    }

    // ----- categories -----

    /** Category {id, name, parentId, subCategories} (VOD categories nest one level of sub-categories). */
    static ArrayNode categories(JsonNode list, Long parentId) {
        ArrayNode out = arr();
        for (JsonNode c : list) {
            ObjectNode o = out.addObject();
            o.put("id", c.path("id").asLong());
            o.put("name", c.path("name").asText());
            o.put("parentId", parentId);
            o.set("subCategories", categories(c.path("subCategories"), c.path("id").asLong()));
        }
        return out;
    }

    /** The category and its sub-categories' ids (a parent VOD category lists its sub-categories' VODs too). */
    private static List<Long> withSubCategories(JsonNode list, long id) {
        List<Long> ids = new ArrayList<>();
        for (JsonNode c : list) {
            if (c.path("id").asLong() == id) {
                ids.add(id);
                c.path("subCategories").forEach(s -> ids.add(s.path("id").asLong()));
            } else {
                ids.addAll(withSubCategories(c.path("subCategories"), id));
            }
        }
        return ids;
    }

    // ----- channels -----

    JsonNode channel(long id) {
        return byId(data.path("channels"), id);
    }

    /** Channels of a type ("TV" or "RADIO") in a category (0 = all), by channel number. */
    List<JsonNode> channels(String type, long categoryId) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode c : data.path("channels")) {
            if (c.path("type").asText().equalsIgnoreCase(type) && (categoryId == 0 || hasId(c.path("categoryIds"), categoryId))) {
                out.add(c);
            }
        }
        out.sort(Comparator.comparingInt(c -> c.path("channelNumber").asInt()));
        return out;
    }

    JsonNode catchupOfChannel(long channelId) {
        for (JsonNode cu : data.path("catchups")) {
            if (cu.path("channelId").asLong() == channelId) return cu;
        }
        return null;
    }

    /** TVChannel / RadioChannel JSON (Channel fields). */
    ObjectNode channelJson(JsonNode c, String host) {
        ObjectNode o = obj();
        o.put("id", c.path("id").asLong());
        o.put("name", c.path("name").asText());
        o.put("channelNumber", c.path("channelNumber").asInt());
        o.put("epgId", c.path("epgId").asText());
        o.put("locked", c.path("locked").asBoolean());
        o.put("liveRewind", c.path("liveRewind").asBoolean());
        o.put("timeshiftAllowed", c.path("liveRewind").asBoolean());
        o.put("catchupAllowed", catchupOfChannel(c.path("id").asLong()) != null);
        o.put("logoUrl", host + "/images/channel/" + c.path("id").asLong() + ".png");
        o.put("logo", c.path("id").asLong() + ".png");
        o.put("ageRatings", c.path("ageRatings").asText());
        o.put("language", c.path("language").asText());
        o.put("enabled", true);
        o.put("resolution", c.path("resolution").asText("SD"));
        o.put("orderType", c.path("orderType").asText("Default"));
        return o;
    }

    // ----- EPG -----

    /** The channel's programmes overlapping [from, to): its list repeated from the epoch, so every day looks alike. */
    List<Prog> schedule(JsonNode channel, long from, long to) {
        List<Prog> out = new ArrayList<>();
        JsonNode ps = channel.path("programmes");
        long cycle = 0;
        for (JsonNode p : ps) cycle += p.path("durationMin").asLong() * MIN;
        if (cycle <= 0) return out;
        long t = Math.floorDiv(from, cycle) * cycle;
        while (t < to) {
            for (JsonNode p : ps) {
                long d = p.path("durationMin").asLong() * MIN;
                if (t + d > from && t < to) {
                    out.add(new Prog(t / MIN, p.path("title").asText(), p.path("description").asText(), t, t + d));
                }
                t += d;
            }
        }
        return out;
    }

    /** Programme {title, start, stop, description}; start and stop as epoch milliseconds (java.util.Date). */
    static ObjectNode programmeJson(Prog p) {
        ObjectNode o = obj();
        o.put("title", p.title());
        o.put("start", p.start());
        o.put("stop", p.stop());
        o.put("description", p.description());
        return o;
    }

    // ----- catch-ups -----

    JsonNode catchup(long id) {
        return byId(data.path("catchups"), id);
    }

    /** CatchUp {id, scheduleType, channel, sortOrder}. */
    ObjectNode catchupJson(JsonNode cu, String host) {
        ObjectNode o = obj();
        o.put("id", cu.path("id").asLong());
        o.put("scheduleType", cu.path("scheduleType").asText("HOURLY"));
        o.set("channel", channelJson(channel(cu.path("channelId").asLong()), host));
        o.put("sortOrder", cu.path("sortOrder").asInt());
        return o;
    }

    /** What a catch-up holds now: EPG programmes (or whole hours) that ended within its last `days` days. */
    List<Prog> catchupProgrammes(JsonNode cu, long now) {
        JsonNode ch = channel(cu.path("channelId").asLong());
        long from = now - cu.path("days").asLong(1) * DAY;
        List<Prog> out = new ArrayList<>();
        if ("EPG".equals(cu.path("scheduleType").asText())) {
            for (Prog p : schedule(ch, from, now)) {
                if (p.start() >= from && p.stop() <= now) out.add(p);
            }
        } else {
            for (long t = Math.floorDiv(from + HOUR - 1, HOUR) * HOUR; t + HOUR <= now; t += HOUR) {
                out.add(new Prog(t / MIN, ch.path("name").asText() + " " + HH_MM.format(Instant.ofEpochMilli(t)), "", t, t + HOUR));
            }
        }
        return out;
    }

    Prog catchupProgramme(JsonNode cu, long programmeId, long now) {
        for (Prog p : catchupProgrammes(cu, now)) {
            if (p.id() == programmeId) return p;
        }
        return null;
    }

    /** CatchUpProgramme {id, name, startSec, endSec}. */
    static ObjectNode catchupProgrammeJson(Prog p) {
        ObjectNode o = obj();
        o.put("id", p.id());
        o.put("name", p.title());
        o.put("startSec", p.start() / 1000);
        o.put("endSec", p.stop() / 1000);
        return o;
    }

    /** CatchupHelper {id, name, videoUrl, startDate, endDate, channelId, catchUpId} (the older per-channel list). */
    static ObjectNode catchupHelperJson(JsonNode cu, Prog p, String videoUrl) {
        ObjectNode o = obj();
        o.put("id", p.id());
        o.put("name", p.title());
        o.put("videoUrl", videoUrl);
        o.put("startDate", MINUTES.format(Instant.ofEpochMilli(p.start())));
        o.put("endDate", MINUTES.format(Instant.ofEpochMilli(p.stop())));
        o.put("channelId", cu.path("channelId").asLong());
        o.put("catchUpId", cu.path("id").asInt());
        return o;
    }

    // ----- VOD -----

    JsonNode vod(long id) {
        return byId(data.path("vods"), id);
    }

    /** VODs of a category (0 = all; a parent category includes its sub-categories) or matching a search text. */
    List<JsonNode> vods(long categoryId, String q) {
        List<Long> cats = categoryId == 0 ? null : withSubCategories(data.path("vodCategories"), categoryId);
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode v : data.path("vods")) {
            boolean inCategory = cats == null;
            for (JsonNode c : v.path("categoryIds")) inCategory |= cats != null && cats.contains(c.asLong());
            boolean found = q == null || v.path("name").asText().toLowerCase().contains(q.toLowerCase())
                    || v.path("description").asText().toLowerCase().contains(q.toLowerCase());
            if (inCategory && found) out.add(v);
        }
        return out;
    }

    /** Vod JSON (Vod fields; trailerPresent is Vod.trailersEnabled, imageUrl keeps the {{size}} placeholder). */
    static ObjectNode vodJson(JsonNode v, int views, boolean watched, String host, long now) {
        ObjectNode o = obj();
        o.put("id", v.path("id").asLong());
        o.put("name", v.path("name").asText());
        o.put("description", v.path("description").asText());
        o.put("directors", v.path("directors").asText());
        o.put("stars", v.path("stars").asText());
        o.put("year", v.path("year").asInt());
        o.put("resolution", v.path("resolution").asText("SD"));
        o.put("ageRatings", v.path("ageRatings").asText());
        o.put("length", v.path("lengthMin").asInt() + " min");
        o.put("price", new BigDecimal(v.path("price").asText("0")));
        o.put("imageUrl", host + "/images/vod/" + v.path("id").asLong() + "/{{size}}.png");
        o.put("enabled", true);
        o.put("views", views);
        o.put("trailerPresent", v.path("trailer").asBoolean());
        o.put("networks", v.path("networks").asText());
        o.put("watched", watched);
        o.put("added", MINUTES.format(Instant.ofEpochMilli(now + v.path("addedMin").asLong() * MIN)));
        o.put("orderType", "Default");
        return o;
    }

    // ----- HLS -----

    /** Live: a sliding window of the last three segments, numbered by the current time. */
    static String livePlaylist(long now) {
        long seq = now / 1000 / SEGMENT_SEC - 3;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SEC
                + "\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
        for (long i = seq; i < seq + 3; i++) b.append("#EXTINF:").append(SEGMENT_SEC).append(".0,\n/hls/segments/").append(i).append(".ts\n");
        return b.toString();
    }

    /** Recorded media of a known length (VOD, trailer, catch-up, record: ended) or from a past time until now (rewind: event). */
    static String recordedPlaylist(long seconds, boolean ended) {
        long n = Math.max(1, (seconds + SEGMENT_SEC - 1) / SEGMENT_SEC);
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SEC
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:" + (ended ? "VOD" : "EVENT") + "\n");
        for (long i = 0; i < n; i++) b.append("#EXTINF:").append(SEGMENT_SEC).append(".0,\n/hls/segments/").append(i).append(".ts\n");
        if (ended) b.append("#EXT-X-ENDLIST\n");
        return b.toString();
    }

    /**
     * A segment: seven MPEG-TS packets: the program tables (PAT, then the PMT of one program whose only stream is
     * ID3 timed metadata) and null packets. A player finds the program and its (empty) metadata track, so it gets
     * ready and plays without any decoder (no audio or video to decode; the decoding device is not rebuilt).
     */
    static byte[] segment() {
        byte[] b = new byte[188 * 7];
        for (int p = 0; p < 7; p++) {
            int o = p * 188;
            b[o] = 0x47;
            b[o + 1] = 0x1F;
            b[o + 2] = (byte) 0xFF;
            b[o + 3] = 0x10;
            for (int i = 4; i < 188; i++) b[o + i] = (byte) 0xFF;
        }
        // PAT (PID 0): program 1 -> PMT PID 0x1000
        tableSection(b, 0, 0x0000, new int[]{0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00});
        // PMT (PID 0x1000): program 1, PCR PID 0x100, one stream: ID3 (type 0x15) on PID 0x100
        tableSection(b, 188, 0x1000, new int[]{0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
                0x15, 0xE1, 0x00, 0xF0, 0x00});
        return b;
    }

    /** A PSI table section in the packet at o: payload start, pointer field 0, the section, its CRC-32 (MPEG-2). */
    private static void tableSection(byte[] b, int o, int pid, int[] section) {
        b[o + 1] = (byte) (0x40 | (pid >> 8));
        b[o + 2] = (byte) pid;
        b[o + 4] = 0;
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < section.length; i++) {
            b[o + 5 + i] = (byte) section[i];
            crc ^= section[i] << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        for (int i = 0; i < 4; i++) b[o + 5 + section.length + i] = (byte) (crc >>> (24 - 8 * i));
    }
}
