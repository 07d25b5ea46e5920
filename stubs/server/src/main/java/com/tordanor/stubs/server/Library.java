/*
 * Library (recordings) of the Tordanor server stand-in (see TordanorServer): the records of the data file and those
 * the app creates, answered through the app's FilterRequest {page, size, sort [{property, direction}], filter
 * {channelIds, *TimeFilter {timeSec, operator}, streamType, searchStr, statuses {STATUS: same conditions}}} as a
 * Content<LibraryRecord> page. Times of records are in seconds, as LibraryRecord holds them.
 */
package com.tordanor.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class Library {
    /** Seconds a created record stays PENDING after its programme ended (or after it was asked for, if later). */
    static final long PENDING_SEC = 30;

    static final class Rec {
        long id, accountId, channelId, start, stop, added;
        String name;
        String status;      // fixed status of a data-file record; null for a created one (status follows the clock)
        Long lastRetry;
    }

    private final List<Rec> recs = new ArrayList<>();
    private long nextId = 1;

    private static final long DAY_MS = 24 * 3600 * 1000L;

    /** The data file's records: each of its programme's last airing on its channel that starts by atMin minutes from now. */
    Library(JsonNode data, Media media, long nowSec) {
        for (JsonNode r : data.path("libraryRecords")) {
            Rec x = new Rec();
            x.id = r.path("id").asLong();
            x.accountId = r.path("accountId").asLong();
            x.channelId = r.path("channelId").asLong();
            x.status = r.path("status").asText();
            long at = (nowSec + r.path("atMin").asLong() * 60) * 1000;
            Media.Prog p = null;
            for (Media.Prog q : media.schedule(media.channel(x.channelId), at - DAY_MS, at + 1)) {
                if (q.start() <= at && q.title().equals(r.path("programme").asText(q.title()))) p = q;
            }
            x.name = p.title();
            x.start = p.start() / 1000;
            x.stop = p.stop() / 1000;
            x.added = nowSec + r.path("addedMin").asLong() * 60;
            x.lastRetry = r.has("lastRetryMin") ? nowSec + r.path("lastRetryMin").asLong() * 60 : x.added;   // last asked for: when added, unless retried since
            recs.add(x);
            nextId = Math.max(nextId, x.id + 1);
        }
    }

    static String status(Rec r, long nowSec) {
        if (r.status != null) return r.status;
        if (nowSec < r.stop) return "SCHEDULED";
        return nowSec < Math.max(r.stop, r.added) + PENDING_SEC ? "PENDING" : "READY";
    }

    Rec find(long accountId, long id) {
        for (Rec r : recs) {
            if (r.id == id && r.accountId == accountId) return r;
        }
        return null;
    }

    /** Records a programme; asking again for the same channel and start retries the same record (stamps its last retry). */
    Rec create(long accountId, long channelId, String name, long start, long stop, long nowSec) {
        for (Rec r : recs) {
            if (r.accountId == accountId && r.channelId == channelId && r.start == start) {
                r.lastRetry = nowSec;
                return r;
            }
        }
        Rec r = new Rec();
        r.id = nextId++;
        r.accountId = accountId;
        r.channelId = channelId;
        r.name = name;
        r.start = start;
        r.stop = stop;
        r.added = nowSec;
        r.lastRetry = nowSec;
        recs.add(r);
        return r;
    }

    int delete(long accountId, List<Long> ids) {
        int n = 0;
        for (Iterator<Rec> it = recs.iterator(); it.hasNext(); ) {
            Rec r = it.next();
            if (r.accountId == accountId && ids.contains(r.id)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** LibraryRecord {id, name, status, start, stop, addedTime, lastRetryTime, channel}. */
    static ObjectNode json(Rec r, long nowSec, ObjectNode channel) {
        ObjectNode o = Media.obj();
        o.put("id", r.id);
        o.put("name", r.name);
        o.put("status", status(r, nowSec));
        o.put("start", r.start);
        o.put("stop", r.stop);
        o.put("addedTime", r.added);
        if (r.lastRetry == null) o.putNull("lastRetryTime");
        else o.put("lastRetryTime", r.lastRetry);
        o.set("channel", channel);
        return o;
    }

    /** The account's records that pass the request's filter, sorted, as the asked page (0-based). */
    List<Rec> select(long accountId, JsonNode request, long nowSec) {
        JsonNode filter = request.path("filter");
        List<Rec> out = new ArrayList<>();
        for (Rec r : recs) {
            if (r.accountId != accountId || !matches(r, filter, nowSec)) continue;
            JsonNode statuses = filter.path("statuses");
            if (statuses.isObject() && statuses.size() > 0) {
                JsonNode byStatus = statuses.get(status(r, nowSec));
                if (byStatus == null || byStatus.isNull() || !matches(r, byStatus, nowSec)) continue;
            }
            out.add(r);
        }
        Comparator<Rec> order = null;
        for (JsonNode s : request.path("sort")) {
            Comparator<Rec> c = switch (s.path("property").asText("id")) {
                case "name" -> Comparator.comparing((Rec r) -> r.name.toLowerCase());
                case "addedTime" -> Comparator.comparingLong((Rec r) -> r.added);
                case "start" -> Comparator.comparingLong((Rec r) -> r.start);
                case "stop" -> Comparator.comparingLong((Rec r) -> r.stop);
                default -> Comparator.comparingLong((Rec r) -> r.id);
            };
            if ("DESC".equalsIgnoreCase(s.path("direction").asText())) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        out.sort(order == null ? Comparator.comparingLong((Rec r) -> r.id) : order.thenComparingLong(r -> r.id));
        return out;
    }

    private static boolean matches(Rec r, JsonNode f, long nowSec) {
        if (f == null || !f.isObject()) return true;
        JsonNode channels = f.path("channelIds");
        if (channels.isArray() && channels.size() > 0 && !Media.hasId(channels, r.channelId)) return false;
        String streamType = f.path("streamType").asText(null);
        if (streamType != null && !streamType.equalsIgnoreCase("TV")) return false;   // all records are of TV channels
        String search = f.path("searchStr").asText(null);
        if (search != null && !search.isEmpty() && !r.name.toLowerCase().contains(search.toLowerCase())) return false;
        return time(r.start, f.path("startTimeFilter")) && time(r.stop, f.path("stopTimeFilter"))
                && time(r.added, f.path("addedTimeFilter")) && time(r.lastRetry, f.path("lastRetryTimeFilter"));
    }

    private static boolean time(Long value, JsonNode f) {
        if (!f.isObject() || !f.hasNonNull("timeSec")) return true;
        if (value == null) return false;
        long t = f.path("timeSec").asLong();
        return switch (f.path("operator").asText("GTE").toUpperCase()) {
            case "GT" -> value > t;
            case "LT" -> value < t;
            case "LTE" -> value <= t;
            default -> value >= t;
        };
    }

    /** Content<T> {content, number, totalElements, totalPages, numberOfElements}. */
    static ObjectNode content(ArrayNode all, int page, int size) {
        int total = all.size();
        size = size <= 0 ? 20 : size;
        page = Math.max(0, page);
        ArrayNode part = Media.arr();
        for (int i = page * size; i < Math.min(total, (page + 1) * size); i++) part.add(all.get(i));
        ObjectNode o = Media.obj();
        o.set("content", part);
        o.put("number", page);
        o.put("totalElements", total);
        o.put("totalPages", (total + size - 1) / size);
        o.put("numberOfElements", part.size());
        return o;
    }
}
