// Stand-in for the drive server (https://m.files.example, with m.cloudbox.example and m.storage.example)
// that the app reaches through EfssRestApi and a few hand-built requests. It runs in process on
// 127.0.0.1 and keeps all its state in memory (see Store). Not the app's code: the app talks to it over
// HTTP only.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class DriveServer {

    /** A failed call: answered as the envelope with this result code. */
    static final class Fail extends RuntimeException {
        final int code;
        Object data;   // what the error answer carries besides its code (null for most)
        Fail(int code, String message) { super(message); this.code = code; }
        Fail(int code, String message, Object data) { this(code, message); this.data = data; }
    }

    /** An answer that is not the JSON envelope (file bytes, HTML). */
    static final class Raw {
        final int status; final String type; final byte[] bytes; final Map<String, String> headers = new LinkedHashMap<>();
        Raw(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }

    /** One request as the handlers see it. */
    static final class Call {
        String verb, path, body = "";
        byte[] bytes = new byte[0];
        final Map<String, String> q = new LinkedHashMap<>();
        final List<String> vars = new ArrayList<>();
        HttpExchange ex;
        Map<String, Object> user;   // the signed-in user, null on open calls
        Map<String, Object> session;

        String v(int i) { return vars.get(i); }
        String q(String name) { String s = q.get(name); return s == null ? "" : s; }
        String header(String name) { String s = ex.getRequestHeaders().getFirst(name); return s == null ? "" : s; }
        JsonElement json() { return body.isEmpty() ? JsonParser.parseString("{}") : JsonParser.parseString(body); }
        String uid() { return (String) user.get("userId"); }
    }

    interface Handler { Object handle(Call c) throws Exception; }

    private static final class Route {
        final String verb; final Pattern pattern; final boolean open; final Handler handler;
        Route(String verb, Pattern pattern, boolean open, Handler handler) {
            this.verb = verb; this.pattern = pattern; this.open = open; this.handler = handler;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private String url;

    /** Starts a new server with freshly seeded state on 127.0.0.1 and a free port. */
    public static DriveServer start() throws IOException { return start(0); }

    public static DriveServer start(int port) throws IOException {
        DriveServer s = new DriveServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "drive-server"); t.setDaemon(true); return t; }));
        s.http.createContext("/", s::serve);
        Thread starter = new Thread(s.http::start);   // the dispatcher thread inherits daemon, so a run can end
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
        s.store.baseUrl = s.url;
        s.store.mailedLink.put("incomLinkUrl", s.url + s.store.mailedLink.get("incomLinkUrl"));
        return s;
    }

    /** The base URL to hand to the app, e.g. through -Dserver.url. */
    public String url() { return url; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        DriveServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("drive server stand-in at " + s.url());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            s.stop();
        }
    }

    /** The SSO token the SSO system issues to its agent (stubs/sso/agent) for a user on a device. */
    public static String ssoToken(String loginId, String deviceId) { return hmac("sso-stand-in", loginId.toLowerCase() + "/" + deviceId); }

    /** Sends each answer at bytesPerSecond at most, as over a slow network (0: at once). */
    public void bandwidth(long bytesPerSecond) { bandwidth = bytesPerSecond; }
    private volatile long bandwidth;

    /** Sets how long a session lasts from its sign-in; calls on an older session answer 40002. */
    public void sessionLifetime(long millis) { synchronized (store) { store.sessionLifetime = millis; } }

    /** Puts a text file named name into the user's My files ("Folder/name": into that folder of it), as an upload from elsewhere would. */
    public void putFile(String loginId, String name, String text) {
        synchronized (store) {
            for (Map<String, Object> u : store.users.values()) {
                if (!loginId.equals(u.get("userLoginId"))) continue;
                Map<String, Object> folder = Store.g(u, "root");
                for (Map<String, Object> c : store.children(folder)) if (name.startsWith(c.get("objtNm") + "/")) folder = c;
                store.file(folder, name.substring(name.indexOf('/') + 1), text.getBytes(StandardCharsets.UTF_8), (String) u.get("userId"));
            }
        }
    }

    /** Files an upload of the object named name at the time when (ms), before every other event, as an older history holds it. */
    public void pastUpload(String name, long when) {
        synchronized (store) {
            for (Map<String, Object> o : store.objs.values())
                if (name.equals(o.get("objtNm"))) store.events.add(0, Store.m("objtId", o.get("objtId"), "userId", o.get("ownerId"),
                        "evtSectCd", "UPLOAD", "evtOccuDt", when, "fileVerSno", 1, "objtSectCd", o.get("objtSectCd")));
        }
    }

    /** Moves the object named name to the recycle bin, as a delete from another device does. */
    public void trash(String name) {
        synchronized (store) {
            for (Map<String, Object> o : store.objs.values()) if (name.equals(o.get("objtNm"))) o.putAll(Store.m("objtDelCd", "DTEMPORARY", "objtDelDt", Store.now()));
        }
    }

    /** Files a request of the given kind (creWG, chgWGDt, prtAccResi…) about name from a user to the request approver. */
    public void fileRequest(String loginId, String kind, String name) {
        synchronized (store) {
            for (Map<String, Object> u : store.users.values())
                if (loginId.equals(u.get("userLoginId")))
                    CommonApi.request(store, u, kind, "", store.config.get("EFL_AUT_REQ_APPROVER_USER_ID"), store.objs.values().stream()   // about my file of that name, if any
                            .filter(o -> name.equals(o.get("objtNm")) && u.get("userId").equals(o.get("ownerId"))).map(o -> (String) o.get("objtId")).toList()).put("objtNm", name);
        }
    }

    /** Sets a system config value (e.g. EFL_DRV_PERMANENT_DELETE_USE_YN), as the administrator's console does. */
    public void config(String key, String value) { store.config.put(key, value); }

    /** Offers version as the app's latest, with its package, as a new release does (by default the version the app carries). */
    public void latestVersion(String version) {
        synchronized (store) { store.latestVersion = version; store.apps.put("202", Store.apk("com.lansabex.brity.drive", version)); }
    }

    /** The last code the server "mailed" (password reset or two-factor sign-in), as a user would read it. */
    public String lastMailedCode() { return store.lastOtp; }

    /** The internal link of the object named name, as its owner's "copy link" makes it and a mail carries it. */
    public String linkOf(String name) {
        for (Map<String, Object> o : store.objs.values()) {
            if (name.equals(o.get("objtNm"))) { DriveApi.link(store, o); return (String) o.get("incomLinkUrl"); }
        }
        return null;
    }

    /** The file link mailed to alice, as a link's path carries it: the object id and the link's key. */
    public String[] lastMailedLink() {
        String url = String.valueOf(store.mailedLink.get("incomLinkUrl"));
        return new String[] {String.valueOf(store.mailedLink.get("objtId")), url.substring(url.lastIndexOf('/') + 1)};
    }

    /** The push key (sendRegistrationId) the device of the user with this login id holds, null when none. */
    public String pushKeyOf(String loginId) {
        for (Map<String, Object> u : store.users.values())
            if (loginId.equals(u.get("userLoginId")))
                for (Map<String, Object> d : Store.<List<Map<String, Object>>>g(u, "devices"))
                    if (d.get("pushKeyVal") != null) return (String) d.get("pushKeyVal");
        return null;
    }

    /** The last 1:1 inquiry mail the help center received: toEmail, title, content, files (attachment names). */
    public Map<String, Object> lastInquiry() { return store.mails.isEmpty() ? null : store.mails.get(store.mails.size() - 1); }

    private DriveServer() {
        AuthApi.register(this);
        DriveApi.register(this);
        CommonApi.register(this);
    }

    /** Registers a signed call; {x} in the path matches one segment. */
    void on(String verb, String path, Handler h) { add(verb, path, false, h); }

    /** Registers a call that needs no token (before sign-in). */
    void open(String verb, String path, Handler h) { add(verb, path, true, h); }

    private void add(String verb, String path, boolean open, Handler h) {
        String regex = path.replace(".", "\\.").replaceAll("\\{[^}]*}", "([^/]*)");
        routes.add(new Route(verb, Pattern.compile(regex), open, h));
    }

    private void serve(HttpExchange ex) throws IOException {
        Call c = new Call();
        c.ex = ex;
        c.verb = ex.getRequestMethod();
        c.path = ex.getRequestURI().getRawPath();
        c.bytes = ex.getRequestBody().readAllBytes();
        c.body = new String(c.bytes, StandardCharsets.UTF_8);
        String rawQuery = ex.getRequestURI().getRawQuery();
        StringBuilder signed = new StringBuilder(c.path);
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                String name = decode(eq < 0 ? part : part.substring(0, eq));
                String value = eq < 0 ? null : decode(part.substring(eq + 1));
                if (c.q.containsKey(name)) continue;
                c.q.put(name, value);
                if (!name.equals("hmac") && !name.equals("tuid")) signed.append(value);
            }
        }
        Object answer;
        try {
            answer = dispatch(c, signed.toString(), rawQuery);
        } catch (Fail f) {
            answer = envelope(f.code, f.getMessage(), f.data);
        } catch (Exception e) {
            e.printStackTrace();
            answer = envelope(500, String.valueOf(e), null);
        }
        int status = 200;   // a failed byte download also fails at the HTTP level, so no error text is saved as the file
        if (!(answer instanceof Raw) && c.path.matches(".*/(file-download|viewer-data|incomelink-viewer-data|html)/?.*")
                && !Integer.valueOf(200).equals(((Map<?, ?>) answer).get("resultCode")))
            status = ((Map<?, ?>) answer).get("resultCode").equals(40001) || ((Map<?, ?>) answer).get("resultCode").equals(40006) ? 403 : 404;
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(status, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            int step = bandwidth > 0 ? (int) Math.max(1, bandwidth / 10) : Math.max(1, raw.bytes.length);
            for (int at = 0; at < raw.bytes.length; at += step) {
                out.write(raw.bytes, at, Math.min(step, raw.bytes.length - at));
                if (bandwidth > 0) { out.flush(); LockSupport.parkNanos(100_000_000L); }   // a tenth of the second's bytes each 100 ms
            }
        }
    }

    private Object dispatch(Call c, String signed, String rawQuery) throws Exception {
        String path = c.path.length() > 1 && c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
        for (Route r : routes) {
            if (!r.verb.equals(c.verb)) continue;
            Matcher m = r.pattern.matcher(path);
            if (!m.matches()) continue;
            for (int i = 1; i <= m.groupCount(); i++) c.vars.add(decode(m.group(i)));
            synchronized (store) {
                try {
                    authenticate(c, signed, rawQuery);
                } catch (Fail f) {
                    if (!r.open) throw f;   // an open call goes ahead without a (valid) token
                }
                if (c.session != null && c.session.containsKey("otpPending") && !c.path.equals("/auth/v1/knox/otp") && !(r.open && c.path.startsWith("/auth/")))
                    throw new Fail(40001, "second factor not verified");   // until then only the OTP calls, or a new sign-in
                Object data = r.handler.handle(c);
                return data instanceof Raw ? data : envelope(200, "IOFFICE_SUCCESS", data);
            }
        }
        return new Raw(404, "application/json;charset=UTF-8",
                GSON.toJson(envelope(404, "no such call: " + c.verb + " " + c.path, null)).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Checks tuid and hmac the way RetrofitManager signs: HmacSHA256 keyed with the session's chip over
     * the encoded path, each query parameter's first value and (except for unsigned bodies) the body.
     * A request may carry several hmac headers (an explicit one and the interceptor's); one must match.
     */
    private void authenticate(Call c, String signed, String rawQuery) {
        String tuid = c.header("tuid");
        List<String> hmacs = new ArrayList<>();
        List<String> given = c.ex.getRequestHeaders().get("hmac");
        if (given != null) hmacs.addAll(given);
        if (tuid.isEmpty() && c.q.containsKey("tuid")) { // the terms page sends both in its query
            tuid = c.q.get("tuid");
            for (String part : rawQuery.split("&"))
                if (part.startsWith("hmac=")) hmacs.add(URLDecoder.decode(part.substring(5).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        Map<String, Object> session = store.sessions.get(tuid);
        if (session == null) throw new Fail(40001, "invalid token");
        String chip = (String) session.get("chip");
        boolean ok = false;
        for (String h : hmacs)
            ok |= h.equals(hmac(chip, signed)) || (!c.body.isEmpty() && h.equals(hmac(chip, signed + c.body)));
        if (!ok) throw new Fail(40001, "invalid token");
        if (Store.now() - (Long) session.get("since") > store.sessionLifetime) throw new Fail(40002, "token expired");
        if (!"Normal".equals(session.get("status")) && !c.path.startsWith("/auth/v1/auth/token"))
            throw new Fail(40006, "no authority");
        c.session = session;
        c.user = store.users.get(session.get("userId"));
    }

    static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** The message names the result the way the app's NetworkResult does (it compares some of them). */
    private static final Map<Integer, String> NAMES = Map.ofEntries(Map.entry(400, "IOFFICE_INVALID_PARAMETER"),
            Map.entry(403, "FORBIDDEN"), Map.entry(500, "INTERNAL_SERVER_ERROR"), Map.entry(10002, "AUTH_USER_INVALID_PW"), Map.entry(10005, "AUTH_USER_NONMATCH_PW"),
            Map.entry(10003, "NON_EXIST_ID"), Map.entry(10004, "ACCOUNT_LOCKED"), Map.entry(10009, "UNAUTHORIZED_DISABLE_STATUS"),
            Map.entry(10016, "AUTH_USER_EXPIRED_DATE"), Map.entry(10042, "OTP_NOT_MATCH"), Map.entry(10043, "OTP_EXPIRE"),
            Map.entry(10501, "USER_DUPLICATED_USER_LOGIN_ID"), Map.entry(10512, "USER_NOT_EXIST"), Map.entry(20101, "WRONG_CONTENT_LENGTH"),
            Map.entry(20611, "NOT_FOUND_DELETE_TARGET_EXCEPTION"), Map.entry(20905, "NAME_DUPLICATE"), Map.entry(40001, "AUTH_INVALID_TOKEN"),
            Map.entry(40002, "AUTH_TOKEN_EXPIRED"), Map.entry(40006, "AUTH_NO_AUTHORITY"));

    static Map<String, Object> envelope(int code, String message, Object data) {
        return Store.m("message", NAMES.getOrDefault(code, message), "data", data, "resultCode", code);
    }
}
