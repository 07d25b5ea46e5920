/*
 * Small working replacement of the Tordanor IPTV middleware (BuildConfig.SERVER_URL, core/network/Api.java) and of
 * the services the app also calls (openweathermap-like weather, speed-test download, update descriptor), for runs
 * and tests on this machine only. Loopback HTTP (JDK HttpServer); answers are computed from the request and
 * src/main/resources/tordanor-server-data.json; state (sessions, devices, profiles, records, watched) lives in the
 * instance. Run alone: see stubs/server/README.md.
 */
package com.tordanor.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static com.tordanor.stubs.server.Media.arr;
import static com.tordanor.stubs.server.Media.obj;

public final class TordanorServer {
    /** Name of the session cookie set at sign-in and required by the api/ calls. */
    public static final String SESSION_COOKIE = "JSESSIONID";
    static final ObjectMapper JSON = new ObjectMapper();
    /** Colours of the images (channel logos, VOD covers), told apart by the id in their path. */
    private static final int[] IMAGE_COLOURS = {0xE53935, 0x8E24AA, 0x3949AB, 0x1E88E5, 0x00897B, 0x43A047, 0xFB8C00, 0x6D4C41};

    private final JsonNode data;
    private final Media media;
    private final Library library;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private static final class Device {
        long accountId;
        String type, model;
        Long profileId;
    }

    private static final class Session {
        long accountId;
        String deviceKey;
        boolean announcementsRead;
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();          // "MAC|serial" -> device
    private final Map<String, Long> awaitingSecurityCode = new HashMap<>();     // "MAC|serial" -> account
    private final Map<Long, List<ObjectNode>> profiles = new HashMap<>();       // account -> [{id, name}]
    private final Set<Long> toaAccepted = new HashSet<>();
    private final Map<Long, Set<Long>> watched = new HashMap<>();               // account -> VOD ids
    private final Map<Long, Integer> views = new HashMap<>();                   // VOD id -> views
    private final Set<String> rewinds = new HashSet<>();
    private long nextProfileId = 1;
    private volatile boolean nextUpdatePublished;

    private record Req(String method, String[] seg, Map<String, String> query, byte[] body, String host,
                       String remote, Session session) {
        String q(String name) {
            return query.get(name);
        }
    }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {
    }

    private TordanorServer(int port) throws IOException {
        try (InputStream in = TordanorServer.class.getResourceAsStream("/tordanor-server-data.json")) {
            data = JSON.readTree(in);
        }
        long now = System.currentTimeMillis();
        media = new Media(data);
        library = new Library(data, media, now / 1000);
        for (JsonNode a : data.path("accounts")) {
            List<ObjectNode> list = new ArrayList<>();
            for (JsonNode p : a.path("profiles")) {
                list.add(profileJson(p.path("id").asLong(), p.path("name").asText()));
                nextProfileId = Math.max(nextProfileId, p.path("id").asLong() + 1);
            }
            profiles.put(a.path("id").asLong(), list);
        }
        for (JsonNode d : data.path("devices")) {
            Device x = new Device();
            x.accountId = d.path("accountId").asLong();
            x.type = d.path("type").asText();
            x.model = d.path("model").asText();
            x.profileId = d.hasNonNull("activeProfileId") ? d.path("activeProfileId").asLong() : null;
            devices.put(deviceKey(d.path("macAddress").asText(), d.path("serialNumber").asText()), x);
        }
        for (JsonNode v : data.path("vods")) views.put(v.path("id").asLong(), v.path("views").asInt());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static TordanorServer start(int port) {
        try {
            TordanorServer s = new TordanorServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL, e.g. http://127.0.0.1:8090 (the app's server url; its api base is this + "/"). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** From now on the update descriptor offers the data file's "next" version instead of the published one. */
    public void publishNextUpdate() {
        nextUpdatePublished = true;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = 8090;
        boolean next = false;
        for (String a : args) {
            if (a.equals("--publish-next-update")) next = true;
            else port = Integer.parseInt(a);
        }
        TordanorServer s = start(port);
        if (next) s.publishNextUpdate();
        System.out.println("Tordanor server stand-in at " + s.url() + " (Ctrl-C stops it)");
        new CountDownLatch(1).await();
    }

    // ===================================================================================== HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // the request target as sent: the app's base url may end in "//", which URI would read as an authority
            String path = ex.getRequestURI().toString().split("\\?", 2)[0];
            String[] seg = Arrays.stream(path.split("/")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                    query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String host = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host")
                    : "127.0.0.1:" + http.getAddress().getPort());
            synchronized (this) {
                Session session = sessions.get(sessionId(ex.getRequestHeaders().get("Cookie")));
                r = route(new Req(ex.getRequestMethod().toUpperCase(), seg, query, body, host,
                        ex.getRemoteAddress().getAddress().getHostAddress(), session));
            }
        } catch (IllegalArgumentException | java.time.DateTimeException e) {
            r = error(400, null, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            r = error(500, null, e.toString());
        }
        try {
            r.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
            boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
            ex.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
            if (!head && r.body.length > 0) ex.getResponseBody().write(r.body);
        } finally {
            ex.close();
        }
    }

    private static String sessionId(List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String h : cookieHeaders) {
            for (String c : h.split("[;,]")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].trim().equals(SESSION_COOKIE)) return kv[1].trim().replace("\"", "");
            }
        }
        return null;
    }

    /** Matches method and path ("*" = any one segment); gives the "*" segments, or null. */
    private static String[] m(Req q, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!q.method.equals(method) || p.length != q.seg.length) return null;
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) vars.add(q.seg[i]);
            else if (!p[i].equals(q.seg[i])) return null;
        }
        return vars.toArray(new String[0]);
    }

    /**
     * images/channel/{id}.png (a logo, 120x90 as the app's small logo) or images/vod/{id}/{width}x{height}.png (a cover of the
     * size the app asks for): a PNG of one solid colour, picked by the id.
     */
    private static Reply image(String[] seg) {
        Matcher size = Pattern.compile("(\\d+)x(\\d+)\\.png").matcher(seg[seg.length - 1]);
        int width = size.matches() ? Integer.parseInt(size.group(1)) : 120;
        int height = size.matches() ? Integer.parseInt(size.group(2)) : 90;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, IMAGE_COLOURS[Integer.parseInt(seg[2].replace(".png", "")) % IMAGE_COLOURS.length]);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return reply(200, "image/png", png.toByteArray());
    }

    private static Reply reply(int status, String type, byte[] body) {
        return new Reply(status, type, body, new LinkedHashMap<>());
    }

    private static Reply json(int status, JsonNode node) {
        try {
            return reply(status, "application/json;charset=UTF-8", JSON.writeValueAsBytes(node));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Reply ok(JsonNode node) {
        return json(200, node);
    }

    private static Reply text(int status, String type, String s) {
        return reply(status, type, s.getBytes(StandardCharsets.UTF_8));
    }

    /** BaseResponseData {status, errorCode, message, payload}. */
    private static ObjectNode base(String status, String errorCode, String message, JsonNode payload) {
        ObjectNode o = obj();
        o.put("status", status);
        o.put("errorCode", errorCode);
        o.put("message", message);
        o.set("payload", payload);
        return o;
    }

    private static Reply okBase(JsonNode payload) {
        return ok(base("OK", null, null, payload));
    }

    private static Reply error(int status, String errorCode, String message) {
        return json(status, base("ERROR", errorCode, message, null));
    }

    private static Reply notFound(String what) {
        return error(404, null, what + " not found");
    }

    private JsonNode body(Req q) {
        try {
            return q.body.length == 0 ? obj() : JSON.readTree(q.body);
        } catch (IOException e) {
            throw new IllegalArgumentException("body is not JSON");
        }
    }

    private static String str(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() || v.asText().isEmpty() ? null : v.asText();
    }

    /** A field the request carries, empty or not (a typed credential). */
    private static String sent(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static long num(String s, long dflt) {
        return s == null || s.isEmpty() ? dflt : Long.parseLong(s.trim());
    }

    private static ObjectNode playbackUrl(String url) {
        ObjectNode o = obj();
        o.put("playbackUrl", url);
        return o;
    }

    // ===================================================================================== routes

    private Reply route(Req q) {
        long now = System.currentTimeMillis();
        String[] a;
        // ----- open: sign-in, log-out, service info, media files, weather, speed test, update -----
        if ((a = m(q, "POST", "*/auth")) != null && (a[0].equals("android") || a[0].equals("stb"))) return auth(q, a[0], now);
        if (m(q, "POST", "logout") != null) {
            if (q.session != null) {
                sessions.values().remove(q.session);
                devices.remove(q.session.deviceKey);   // the device is released: its next start is a guest's
            }
            Reply r = ok(base("OK", null, null, null));
            r.headers.put("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
            return r;
        }
        if (q.seg.length == 0 && (q.method.equals("GET") || q.method.equals("HEAD"))) {
            return text(200, "text/plain", "Tordanor server stand-in\n");   // the guest screens' connection check
        }
        if (m(q, "GET", "api/info/version") != null) return ok(data.path("apiVersion"));
        if (m(q, "GET", "api/info/status/503") != null) return error(503, null, "Service unavailable (asked for)");
        if (q.seg.length > 0 && q.seg[0].equals("hls") && q.method.equals("GET")) return hls(q, now);
        if ((a = m(q, "GET", "rewind/continue/*")) != null) {
            return rewinds.contains(a[0]) ? ok(base("OK", null, null, null)) : notFound("Rewind " + a[0]);
        }
        if (q.seg.length > 1 && q.seg[0].equals("images") && q.method.equals("GET")) return image(q.seg);
        if (m(q, "GET", "data/2.5/weather") != null) return weather(q);
        if (m(q, "GET", "speedtest/latency.txt") != null) return text(200, "text/plain", data.path("speedTest").path("latencyBody").asText("pong"));
        if (m(q, "GET", "speedtest/random.txt") != null) {
            byte[] b = new byte[data.path("speedTest").path("downloadBytes").asInt(1_000_000)];
            for (int i = 0; i < b.length; i++) b[i] = (byte) ('0' + i % 10);
            return reply(200, "text/plain", b);
        }
        if (q.method.equals("GET") && q.seg.length > 0 && q.seg[q.seg.length - 1].equals("output.json")) return updateDescriptor();
        if (q.method.equals("GET") && q.seg.length > 0 && q.seg[q.seg.length - 1].endsWith(".apk")) {
            JsonNode u = data.path("update");
            String apk = q.seg[q.seg.length - 1];
            if (!apk.equals(u.path("published").path("apk").asText()) && !apk.equals(u.path("next").path("apk").asText())) return notFound(apk);
            return reply(200, "application/vnd.android.package-archive", new byte[u.path("apkSizeBytes").asInt(8192)]);
        }
        if (q.seg.length == 0 || !q.seg[0].equals("api")) return notFound("Path /" + String.join("/", q.seg));

        // ----- api: session required -----
        Session s = q.session;
        if (s == null) return error(401, null, "No session: sign in first");
        Reply r = api(q, s, now);
        if (!s.announcementsRead && !announcements(s.accountId).isEmpty()) r.headers.put("X-Announcement", "true");
        return r;
    }

    private Reply api(Req q, Session s, long now) {
        String[] a;
        JsonNode account = account(s.accountId);
        Device device = devices.get(s.deviceKey);
        long nowSec = now / 1000;

        // ----- account, terms, announcements, misc -----
        if (m(q, "GET", "api/account") != null) return ok(accountJson(account, device, s.deviceKey, q, now));
        if (m(q, "GET", "api/account/toa") != null) {
            ArrayNode list = arr();
            if (toaPending(account)) list.add(announcementJson(account.path("toa")));
            return ok(announcementList(account, list));
        }
        if (m(q, "POST", "api/account/toa") != null) {
            if (!toaPending(account)) return error(409, null, "No terms to accept");
            toaAccepted.add(s.accountId);
            return ok(base("OK", null, null, null));
        }
        if (m(q, "GET", "api/device/announcements") != null) {
            s.announcementsRead = true;
            ArrayNode list = arr();
            for (JsonNode n : announcements(s.accountId)) list.add(announcementJson(n));
            return ok(announcementList(account, list));
        }
        if (m(q, "GET", "api/media/screensaver") != null) return ok(base("OK", null, null, null));
        if (m(q, "POST", "api/v2/stats") != null) {
            JsonNode list = body(q);
            if (!list.isArray()) throw new IllegalArgumentException("statistics are a list of {id, type, start, end}");
            for (JsonNode st : list) {
                if (!st.path("id").canConvertToLong() || str(st, "type") == null || st.path("end").asLong() < st.path("start").asLong()) {
                    throw new IllegalArgumentException("statistic " + st);
                }
            }
            list.forEach(stats.computeIfAbsent(s.accountId, k -> new ArrayList<>())::add);
            return reply(200, null, new byte[0]);
        }
        if (m(q, "GET", "api/v2/stats") != null) {   // not asked by the app: what the account's devices reported, for tests
            return ok(JSON.valueToTree(stats.getOrDefault(s.accountId, List.of())));
        }
        if (m(q, "POST", "api/log") != null || m(q, "POST", "api/device/menu") != null) {
            return reply(200, null, new byte[0]);
        }
        if (m(q, "POST", "api/debug/authcode") != null) return ok(base("OK", null, null, null));
        if (m(q, "GET", "api/info/hash") != null) {
            ObjectNode o = obj();
            o.put("hash", Integer.toHexString((s.deviceKey + s.accountId).hashCode()));
            return ok(o);
        }

        // ----- profiles -----
        List<ObjectNode> ps = profiles.get(s.accountId);
        if (m(q, "GET", "api/v3/profiles") != null) return okBase(JSON.valueToTree(ps));
        if (m(q, "GET", "api/v3/profiles/active") != null) {
            ObjectNode p = profile(ps, activeProfile(account, device));
            return p == null ? notFound("Active profile") : okBase(p);
        }
        if (m(q, "POST", "api/v3/profiles") != null) {
            String name = str(body(q), "name");
            if (name == null) return error(400, null, "Profile name is required");
            ObjectNode p = profileJson(nextProfileId++, name);
            ps.add(p);
            if (device.profileId == null) device.profileId = p.path("id").asLong();
            ObjectNode id = obj();
            id.put("id", p.path("id").asLong());
            return okBase(id);
        }
        if ((a = m(q, "GET", "api/v3/profiles/*")) != null) {
            ObjectNode p = profile(ps, num(a[0], -1));
            return p == null ? notFound("Profile " + a[0]) : okBase(p);
        }
        if ((a = m(q, "PUT", "api/v3/profiles/*")) != null) {
            ObjectNode p = profile(ps, num(a[0], -1));
            String name = str(body(q), "name");
            if (p == null) return notFound("Profile " + a[0]);
            if (name == null) return error(400, null, "Profile name is required");
            p.put("name", name);
            return okBase(p);
        }
        if ((a = m(q, "DELETE", "api/v3/profiles/*")) != null) {
            ObjectNode p = profile(ps, num(a[0], -1));
            if (p == null) return notFound("Profile " + a[0]);
            ps.remove(p);
            for (Device d : devices.values()) if (p.path("id").asLong() == (d.profileId == null ? -1 : d.profileId)) d.profileId = null;
            return okBase(null);
        }
        if ((a = m(q, "PATCH", "api/v3/profiles/*/active")) != null) {
            ObjectNode p = profile(ps, num(a[0], -1));
            if (p == null) return notFound("Profile " + a[0]);
            device.profileId = p.path("id").asLong();
            return okBase(p);
        }
        if ((a = m(q, "PATCH", "api/v3/profiles/*/default")) != null) {
            ObjectNode p = profile(ps, num(a[0], -1));
            if (p == null) return notFound("Profile " + a[0]);
            ps.remove(p);
            ps.add(0, p);   // the first profile is the account's default
            return okBase(p);
        }

        // ----- TV and radio -----
        if (m(q, "GET", "api/media/tv/categories") != null) return ok(Media.categories(data.path("tvCategories"), null));
        if (m(q, "GET", "api/media/radio/categories") != null) return ok(Media.categories(data.path("radioCategories"), null));
        if (m(q, "GET", "api/media/channels") != null) {
            ArrayNode out = arr();
            for (JsonNode c : media.channels(q.query.getOrDefault("type", "TV"), num(q.q("categoryId"), 0))) {
                if (q.query.containsKey("idsOnly")) out.addObject().put("id", c.path("id").asLong());
                else out.add(media.channelJson(c, q.host));
            }
            return ok(out);
        }
        if ((a = m(q, "GET", "api/v3/channels/tv/*/url")) != null) {
            JsonNode c = media.channel(num(a[0], -1));
            return c == null ? notFound("Channel " + a[0]) : okBase(playbackUrl(q.host + "/hls/live/" + a[0] + "/index.m3u8"));
        }
        if ((a = m(q, "POST", "api/media/channels/*/rewind")) != null) {
            JsonNode c = media.channel(num(a[0], -1));
            if (c == null) return notFound("Channel " + a[0]);
            if (!c.path("liveRewind").asBoolean()) return error(400, null, "Channel " + a[0] + " has no live rewind");
            long from = Math.min(body(q).path("startTime").asLong(nowSec), nowSec);
            String id = UUID.randomUUID().toString();
            rewinds.add(id);
            ObjectNode o = obj();
            o.put("playUrl", q.host + "/hls/rewind/" + a[0] + "/" + from + "/index.m3u8");
            o.put("continueUrl", q.host + "/rewind/continue/" + id);
            o.put("fromSec", from);
            return ok(o);
        }
        if (m(q, "POST", "api/media/tv/epg") != null) return epg(body(q));

        // ----- catch-ups and recording -----
        if (m(q, "GET", "api/v3/channels/tv/catchups") != null) {
            ArrayNode out = arr();
            for (JsonNode cu : data.path("catchups")) out.add(media.catchupJson(cu, q.host));
            return okBase(out);
        }
        if ((a = m(q, "GET", "api/v3/channels/tv/*/catchups/*/programmes")) != null) {
            JsonNode cu = catchup(a[0], a[1]);
            if (cu == null) return notFound("Catch-up " + a[1] + " of channel " + a[0]);
            ArrayNode out = arr();
            for (Media.Prog p : media.catchupProgrammes(cu, now)) out.add(Media.catchupProgrammeJson(p));
            return okBase(out);
        }
        if ((a = m(q, "GET", "api/v3/channels/tv/*/catchups/*/programmes/*/url")) != null) {
            JsonNode cu = catchup(a[0], a[1]);
            Media.Prog p = cu == null ? null : media.catchupProgramme(cu, num(a[2], -1), now);
            if (p == null) return notFound("Programme " + a[2]);
            return okBase(playbackUrl(recordedUrl(q, "catchup-" + a[1] + "-" + p.id(), (p.stop() - p.start()) / 1000)));
        }
        if ((a = m(q, "POST", "api/v3/channels/tv/*/catchups/*/programmes/*/record")) != null) {
            JsonNode cu = catchup(a[0], a[1]);
            Media.Prog p = cu == null ? null : media.catchupProgramme(cu, num(a[2], -1), now);
            if (p == null) return notFound("Programme " + a[2]);
            Library.Rec r = library.create(s.accountId, num(a[0], -1), p.title(), p.start() / 1000, p.stop() / 1000, nowSec);
            ObjectNode id = obj();
            id.put("id", r.id);
            return okBase(id);
        }
        if ((a = m(q, "POST", "api/v3/channels/tv/*/record")) != null) {
            JsonNode c = media.channel(num(a[0], -1));
            if (c == null || !c.path("type").asText().equals("TV")) return notFound("Channel " + a[0]);
            long start = num(q.q("start"), -1), stop = num(q.q("stop"), -1);
            if (start < 0 || stop <= start) return error(400, null, "start and stop (seconds) are required, start before stop");
            List<Media.Prog> at = media.schedule(c, start * 1000, start * 1000 + 1);
            String name = at.isEmpty() ? c.path("name").asText() : at.get(0).title();
            Library.Rec r = library.create(s.accountId, c.path("id").asLong(), name, start, stop, nowSec);
            ObjectNode id = obj();
            id.put("id", r.id);
            return okBase(id);
        }
        if (m(q, "GET", "api/media/tv/catchups") != null) {
            ArrayNode out = arr();
            for (JsonNode cu : data.path("catchups")) out.add(media.channelJson(media.channel(cu.path("channelId").asLong()), q.host));
            return ok(out);
        }
        if ((a = m(q, "GET", "api/media/tv/*/catchups")) != null) {
            JsonNode cu = media.catchupOfChannel(num(a[0], -1));
            if (cu == null) return notFound("Catch-up of channel " + a[0]);
            ArrayNode out = arr();
            for (Media.Prog p : media.catchupProgrammes(cu, now)) {
                out.add(Media.catchupHelperJson(cu, p, recordedUrl(q, "catchup-" + cu.path("id").asLong() + "-" + p.id(), (p.stop() - p.start()) / 1000)));
            }
            return ok(out);
        }

        // ----- VOD -----
        if (m(q, "GET", "api/media/vods/categories") != null) return ok(Media.categories(data.path("vodCategories"), null));
        if (m(q, "GET", "api/media/vods") != null) {
            List<JsonNode> vods = media.vods(num(q.q("categoryId"), 0), q.q("q"));
            ArrayNode out = arr();
            for (JsonNode v : vods) {
                if (q.query.containsKey("idsOnly")) out.addObject().put("id", v.path("id").asLong());
                else out.add(vodJson(v, s, q.host, now));
            }
            if (q.query.containsKey("idsOnly")) return ok(out);
            return ok(Library.content(out, (int) num(q.q("page"), 0), (int) num(q.q("count"), 20)));
        }
        if (m(q, "GET", "api/media/vods/most_watched") != null) {
            List<JsonNode> vods = new ArrayList<>(media.vods(num(q.q("categoryId"), 0), null));
            vods.sort((x, y) -> views.get(y.path("id").asLong()) - views.get(x.path("id").asLong()));
            long count = num(q.q("count"), 0);
            ArrayNode out = arr();
            for (JsonNode v : vods.subList(0, (int) Math.min(vods.size(), count <= 0 ? 10 : count))) out.add(vodJson(v, s, q.host, now));
            return ok(out);
        }
        if ((a = m(q, "GET", "api/v3/vods/*/url")) != null) {
            JsonNode v = media.vod(num(a[0], -1));
            return v == null ? notFound("VOD " + a[0]) : okBase(playbackUrl(recordedUrl(q, "vod-" + a[0], v.path("lengthMin").asLong() * 60)));
        }
        if ((a = m(q, "GET", "api/v3/vods/*/trailer/url")) != null) {
            JsonNode v = media.vod(num(a[0], -1));
            if (v == null || !v.path("trailer").asBoolean()) return notFound("Trailer of VOD " + a[0]);
            return okBase(playbackUrl(recordedUrl(q, "trailer-" + a[0], 120)));
        }
        if ((a = m(q, "POST", "api/media/vods/*/watched")) != null) {
            long id = num(a[0], -1);
            if (media.vod(id) == null) return notFound("VOD " + a[0]);
            if (watched.computeIfAbsent(s.accountId, k -> new HashSet<>()).add(id)) views.merge(id, 1, Integer::sum);
            return ok(JSON.getNodeFactory().textNode("OK"));
        }

        // ----- library -----
        if (m(q, "POST", "api/v3/library/records") != null) {
            JsonNode f = body(q);
            ArrayNode all = arr();
            for (Library.Rec r : library.select(s.accountId, f, nowSec)) all.add(recordJson(r, q, nowSec));
            return okBase(Library.content(all, f.path("page").asInt(0), f.path("size").asInt(20)));
        }
        if ((a = m(q, "GET", "api/v3/library/records/*")) != null) {
            Library.Rec r = library.find(s.accountId, num(a[0], -1));
            return r == null ? notFound("Record " + a[0]) : okBase(recordJson(r, q, nowSec));
        }
        if ((a = m(q, "GET", "api/v3/library/records/*/url")) != null) {
            Library.Rec r = library.find(s.accountId, num(a[0], -1));
            if (r == null) return notFound("Record " + a[0]);
            if (!Library.status(r, nowSec).equals("READY")) return error(409, null, "Record " + a[0] + " is not ready");
            return okBase(playbackUrl(recordedUrl(q, "record-" + r.id, r.stop - r.start)));
        }
        if ((a = m(q, "DELETE", "api/v3/library/records/*")) != null) {
            return library.delete(s.accountId, List.of(num(a[0], -1))) == 0 ? notFound("Record " + a[0]) : okBase(null);
        }
        if (m(q, "DELETE", "api/v3/library/records") != null) {
            List<Long> ids = new ArrayList<>();
            for (String id : q.query.getOrDefault("ids", "").split(",")) if (!id.isBlank()) ids.add(num(id, -1));
            if (ids.isEmpty()) return error(400, null, "ids are required");
            library.delete(s.accountId, ids);
            return okBase(null);
        }
        return notFound("Path /" + String.join("/", q.seg) + " (" + q.method + ")");
    }

    // ===================================================================================== sign-in

    private static String deviceKey(String mac, String serial) {
        return mac.toUpperCase() + "|" + serial;
    }

    private JsonNode account(long id) {
        return Media.byId(data.path("accounts"), id);
    }

    /** 200 with BaseResponseData {status: ERROR, errorCode}: what LogInUtil and the guest screens read. */
    private static Reply loginError(String code, String message) {
        return ok(base("ERROR", code, message, null));
    }

    /**
     * Sign-in. Device = MAC address + serial number. EC12 unknown device without credentials; EC11 unknown provider
     * id; EC10 wrong link code / user name and password / (with the security code) none waited for; EC03 the device
     * belongs to another subscriber; EC13 right credentials on a new device of an account with a security code: send
     * that code next; EC15 wrong security code.
     */
    private Reply auth(Req q, String type, long now) {
        JsonNode b = body(q);
        String mac = str(b, "macAddress"), serial = str(b, "serialNumber");
        if (mac == null || serial == null) return error(400, null, "macAddress and serialNumber are required");
        String key = deviceKey(mac, serial);
        String pid = str(b, "providerId");
        if (pid != null && Media.byIdText(data.path("providers"), pid) == null) return loginError("EC11", "Unknown provider " + pid);
        String link = sent(b, "linkCode"), user = sent(b, "userName"), pass = sent(b, "password"), code = str(b, "securityCode");
        Device d = devices.get(key);
        JsonNode acc;
        if (code != null) {
            Long waiting = awaitingSecurityCode.get(key);
            if (waiting == null) return loginError(d == null ? "EC12" : "EC10", "No security code is awaited from this device");
            acc = account(waiting);
            if (!code.equals(str(acc, "securityCode"))) return loginError("EC15", "Wrong security code");
            awaitingSecurityCode.remove(key);
            if (d == null) d = register(key, acc, type, b);
        } else if (link != null || user != null || pass != null) {
            acc = null;
            for (JsonNode x : data.path("accounts")) {
                boolean provider = pid == null || pid.equals(x.path("providerId").asText());
                boolean byLink = link != null && link.equals(str(x, "linkCode"));
                boolean byUser = user != null && user.equals(str(x, "userName")) && pass != null && pass.equals(str(x, "password"));
                if (provider && (byLink || byUser)) acc = x;
            }
            if (acc == null) return loginError("EC10", link != null ? "Wrong link code" : "Wrong user name or password");
            if (d != null && d.accountId != acc.path("id").asLong()) return loginError("EC03", "Device already assigned to another subscriber");
            if (d == null && str(acc, "securityCode") != null) {
                awaitingSecurityCode.put(key, acc.path("id").asLong());
                return loginError("EC13", "Enter the security code of the account");
            }
            if (d == null) d = register(key, acc, type, b);
        } else {
            if (d == null) return loginError("EC12", "Device is not registered");
            acc = account(d.accountId);
        }
        Session s = new Session();
        s.accountId = acc.path("id").asLong();
        s.deviceKey = key;
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, s);
        ObjectNode payload = accountJson(acc, d, key, q, now);
        payload.put("sessionId", sid);
        Reply r = ok(base("OK", null, null, payload));
        r.headers.put("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return r;
    }

    private Device register(String key, JsonNode acc, String type, JsonNode loginData) {
        Device d = new Device();
        d.accountId = acc.path("id").asLong();
        d.type = type;
        d.model = str(loginData, "model");
        devices.put(key, d);
        return d;
    }

    private boolean toaPending(JsonNode account) {
        return account.path("toa").isObject() && !toaAccepted.contains(account.path("id").asLong());
    }

    /** Login payload (LoginPayLoadType) and UserAccount: the same names; package flags as the payload's strings. */
    private ObjectNode accountJson(JsonNode acc, Device d, String key, Req q, long now) {
        long id = acc.path("id").asLong();
        ObjectNode o = obj();
        for (String f : new String[]{"offset", "timezone", "location", "menuTheme", "packageName", "themeVideoType",
                "startPage", "accountNumber", "subscriberName", "subscriberPin"}) {
            o.put(f, str(acc, f));
        }
        o.put("screensaver", acc.path("screensaver").asLong());
        o.put("toa", toaPending(acc) ? acc.path("toa").path("id").asText() : null);
        o.putNull("logoUrl");
        o.putNull("backgroundUrl");
        o.putNull("backgroundColor");
        o.putNull("subTheme");
        o.putNull("customVideoUrl");
        o.put("expirationTime", Media.MINUTES.format(Instant.ofEpochMilli(now + acc.path("expiresInDays").asLong() * Media.DAY)));
        long count = devices.values().stream().filter(x -> x.accountId == id).count();
        o.put("devices", count + "/" + acc.path("maxDevices").asInt());
        o.put("deviceIdentifier", key.substring(0, key.indexOf('|')));
        o.put("deviceModel", d.model);
        o.put("deviceFirmware", d.type);
        o.put("deviceExternalIP", q.remote);
        o.put("deviceISP", "loopback");
        o.put("deviceThemes", "Dark,Light");
        o.put("version", data.path("apiVersion").path("build").asText());
        o.put("apiVersion", data.path("apiVersion").path("version").asText());
        o.put("timeDelta", "0");
        for (String f : new String[]{"tvEnabled", "epgEnabled", "radioEnabled", "catchupEnabled", "vodEnabled"}) {
            o.put(f, String.valueOf(acc.path(f).asBoolean()));
        }
        o.put("libEnabled", acc.path("libEnabled").asBoolean());
        Long profile = activeProfile(acc, d);
        if (profile == null) o.putNull("profileId");
        else o.put("profileId", profile);
        return o;
    }

    // ===================================================================================== helpers of the routes

    private static ObjectNode profileJson(long id, String name) {
        ObjectNode o = obj();
        o.put("id", id);
        o.put("name", name);
        return o;
    }

    private static ObjectNode profile(List<ObjectNode> ps, long id) {
        for (ObjectNode p : ps) if (p.path("id").asLong() == id) return p;
        return null;
    }

    /** The device's active profile, else the account's default (first) one, else none (the app then creates one). */
    private Long activeProfile(JsonNode acc, Device d) {
        List<ObjectNode> ps = profiles.get(acc.path("id").asLong());
        if (d != null && d.profileId != null && profile(ps, d.profileId) != null) return d.profileId;
        return ps.isEmpty() ? null : ps.get(0).path("id").asLong();
    }

    private List<JsonNode> announcements(long accountId) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode n : data.path("announcements")) if (Media.hasId(n.path("accountIds"), accountId)) out.add(n);
        return out;
    }

    /** Announcement {id, title, message}. */
    private static ObjectNode announcementJson(JsonNode n) {
        ObjectNode o = obj();
        o.put("id", n.path("id").asLong());
        o.put("title", n.path("title").asText());
        o.put("message", n.path("message").asText());
        return o;
    }

    /** AnnouncementList {announcements, tokens}: tokens fill the {{name}} placeholders of the messages. */
    private static ObjectNode announcementList(JsonNode account, ArrayNode list) {
        ObjectNode o = obj();
        o.set("announcements", list);
        ObjectNode t = o.putObject("tokens");
        t.put("subscriberName", account.path("subscriberName").asText());
        t.put("accountNumber", account.path("accountNumber").asText());
        return o;
    }

    private JsonNode catchup(String channelId, String catchupId) {
        JsonNode cu = media.catchup(num(catchupId, -1));
        return cu != null && cu.path("channelId").asLong() == num(channelId, -1) ? cu : null;
    }

    private static String recordedUrl(Req q, String name, long seconds) {
        return q.host + "/hls/vod/" + name + "/" + seconds + "/index.m3u8";
    }

    private ObjectNode vodJson(JsonNode v, Session s, String host, long now) {
        long id = v.path("id").asLong();
        return Media.vodJson(v, views.get(id), watched.getOrDefault(s.accountId, Set.of()).contains(id), host, now);
    }

    private ObjectNode recordJson(Library.Rec r, Req q, long nowSec) {
        JsonNode c = media.channel(r.channelId);
        return Library.json(r, nowSec, c == null ? null : media.channelJson(c, q.host));
    }

    /** ForEpg {fromDate, toDate, channel epg ids (the body's list)} -> {epgId: [Programme]}; at most 8 days. */
    private Reply epg(JsonNode b) {
        long from = time(b.path("fromDate")), to = time(b.path("toDate"));
        if (to <= from) return error(400, null, "toDate must be after fromDate");
        to = Math.min(to, from + 8 * Media.DAY);
        List<String> ids = new ArrayList<>();
        b.fields().forEachRemaining(e -> {
            if (e.getValue().isArray()) e.getValue().forEach(x -> ids.add(x.asText()));
        });
        ObjectNode out = obj();
        for (JsonNode c : data.path("channels")) {
            if (!ids.contains(c.path("epgId").asText())) continue;
            ArrayNode list = out.putArray(c.path("epgId").asText());
            for (Media.Prog p : media.schedule(c, from, to)) list.add(Media.programmeJson(p));
        }
        return ok(out);
    }

    /** "yyyy-MM-dd'T'HH:mm:ss'Z'" (EpgReq; UTC) or epoch milliseconds. */
    private static long time(JsonNode n) {
        if (n.isNumber()) return n.asLong();
        String s = n.asText();
        if (s.isEmpty()) throw new IllegalArgumentException("fromDate and toDate are required");
        return Instant.parse(s.endsWith("Z") ? s : s + "Z").toEpochMilli();
    }

    private Reply hls(Req q, long now) {
        String[] a;
        if (m(q, "GET", "hls/segments/*") != null) return reply(200, "video/mp2t", Media.segment());
        String type = "application/vnd.apple.mpegurl";
        if ((a = m(q, "GET", "hls/live/*/index.m3u8")) != null) {
            return media.channel(num(a[0], -1)) == null ? notFound("Channel " + a[0]) : text(200, type, Media.livePlaylist(now));
        }
        if ((a = m(q, "GET", "hls/rewind/*/*/index.m3u8")) != null) {
            long seconds = Math.min(3 * 3600, Math.max(1, now / 1000 - num(a[1], 0)));
            return text(200, type, Media.recordedPlaylist(seconds, false));
        }
        if ((a = m(q, "GET", "hls/vod/*/*/index.m3u8")) != null) return text(200, type, Media.recordedPlaylist(num(a[1], 0), true));
        return notFound("Playlist /" + String.join("/", q.seg));
    }

    /** openweathermap-like current weather (data/2.5/weather?lat&lon, units metric|imperial|standard): main.temp, weather[0].description. */
    private Reply weather(Req q) {
        // The appid query parameter is never read, so a request with no key or any key gets an
        // answer here, unlike OpenWeatherMap, which answers 401 without a valid key. The place is
        // also not looked up: the answer is the data file's entry nearest to lat/lon by squared
        // degree distance, and a missing lat or lon counts as 0.
        JsonNode best = null;
        double bestD = Double.MAX_VALUE;
        for (JsonNode w : data.path("weather")) {
            double d = Math.pow(w.path("lat").asDouble() - Double.parseDouble(q.query.getOrDefault("lat", "0")), 2)
                    + Math.pow(w.path("lon").asDouble() - Double.parseDouble(q.query.getOrDefault("lon", "0")), 2);
            if (d < bestD) {
                bestD = d;
                best = w;
            }
        }
        if (best == null) return notFound("Weather");
        String units = q.query.getOrDefault("units", "standard");
        // Only weather[0] and main.temp are written, unlike OpenWeatherMap, whose answer also
        // carries fields such as coord, wind, sys and name; a client reading those finds them
        // missing here.
        ObjectNode o = obj();
        o.putArray("weather").add(best.path("condition"));
        o.putObject("main").put("temp", temp(best.path("tempC").asDouble(), units));
        return ok(o);
    }

    private static double temp(double celsius, String units) {
        double t = switch (units) {
            case "metric" -> celsius;
            case "imperial" -> celsius * 9 / 5 + 32;
            default -> celsius + 273.15;
        };
        return Math.round(t * 100) / 100.0;
    }

    /** Android build output.json: [{apkInfo {versionCode, versionName}, path}]. */
    private Reply updateDescriptor() {
        JsonNode u = data.path("update").path(nextUpdatePublished ? "next" : "published");
        ObjectNode o = obj();
        ObjectNode info = o.putObject("apkInfo");
        info.put("versionCode", u.path("versionCode").asInt());
        info.put("versionName", u.path("versionName").asText());
        o.put("path", u.path("apk").asText());
        return ok(arr().add(o));
    }

    private final Map<Long, List<JsonNode>> stats = new HashMap<>();                // account -> watch statistics received
}
