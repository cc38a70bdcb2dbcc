// Stand-in for the app's backend (not reachable here): one small HTTP server on loopback that answers
// /mobile/<code>.do and the downloads from its own data set (DataSet). The app's JVM reaches it as an
// HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so the hosts in the code stay as they are.
// The https:// sources reach it through a CONNECT tunnel (-Dhttps.proxyHost=127.0.0.1, https.proxyPort set by
// start) to a TLS listener whose certificate (standin.p12, for the https hosts) only the test JVM trusts.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests come either through the proxy (absolute URI, Host header names the app's host) or
 * straight to the port (curl http://127.0.0.1:port/mobile/1000.do). Routes are looked up by host
 * and path prefix; the app's own hosts and loopback share the "backend" routes. A host with no
 * routes gets 502, so nothing leaves the machine.
 */
public final class StandInServer {

    /** Hosts that NetManager names for the app's backend (BASE_URL_HTTPS_DEV1/REAL, getServerUrl, getServerAddresses). */
    public static final String[] BACKEND_HOSTS = {
            "api.partner.example", "web.service.example", "app.service.example", "127.0.0.1", "localhost"};
    public static final String BACKEND = "backend";

    /** One answer per request; computed from the call and the data set. */
    public interface Handler {
        Answer handle(Call call) throws Exception;
    }

    private static StandInServer running;

    public final DataSet data;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final ExecutorService pool;
    /** host group -> (path prefix -> handler); the longest matching prefix wins. */
    private final Map<String, Map<String, Handler>> routes = new LinkedHashMap<>();
    private final Map<String, String> hostGroups = new LinkedHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();

    private StandInServer(int port, DataSet data) throws IOException {
        this.data = data;
        for (String host : BACKEND_HOSTS) hostGroups.put(host, BACKEND);

        MobileApi mobile = new MobileApi(data);
        route(BACKEND, "/mobile/", mobile::handle);
        Downloads downloads = new Downloads(data);
        route(BACKEND, Downloads.PREFIX, downloads::handle);
        PublicApis publicApis = new PublicApis(data);
        route("openapi.seoul.go.kr", "/", publicApis::seoulTimetable);
        route("m.bus.go.kr", "/mBus/bus/getStationByPos.bms", publicApis::busStopsByPos);
        route("hc.railportal.kr", "/", publicApis::pathImage);
        route("openapi.kric.go.kr", "/openapi/renbevan/stationTimetable", publicApis::railPortalTimetable);
        route("apis.data.go.kr", "/1613000/SubwayInfoService/getSubwaySttnAcctoSchdulList", publicApis::subwayInfoTimetable);
        route("swopenapi.seoul.go.kr", "/api/subway/", publicApis::seoulPositions);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();

        try (InputStream in = new java.io.FileInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.setExecutor(pool);
        https.createContext("/", this::serve);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptTunnels);
    }

    /** The stand-in's key and certificate (for openapi.kric.go.kr and apis.data.go.kr), also the test JVM's trust store. */
    static final String KEY_STORE = "stubs/server/standin.p12";

    /** CONNECT host:443 -> 200, then the bytes go both ways to the TLS listener (the host is read from the request inside). */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> {
                    try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        int last = 0, b;
                        while ((b = in.read()) >= 0 && !(b == '\n' && last == '\n')) if (b != '\r') last = b;
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        pool.execute(() -> pipe(target, c));
                        pipe(c, target);
                    } catch (IOException ignored) {
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and builds the downloads once. */
    public static synchronized StandInServer start(int port) throws IOException {
        if (running != null) running.stop();
        DataSet data = new DataSet();
        running = new StandInServer(port, data);
        System.setProperty("http.proxyPort", String.valueOf(running.port()));   // the app's JVM reaches it as its proxy
        System.setProperty("https.proxyPort", String.valueOf(running.tunnel.getLocalPort()));
        return running;
    }

    /** The server started last, or null. */
    public static synchronized StandInServer current() {
        return running;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        synchronized (StandInServer.class) {
            if (running == this) running = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Adds a route: later endpoints of other hosts go here, e.g. route("m.bus.go.kr", "/mBus/", handler). */
    public void route(String hostOrGroup, String pathPrefix, Handler handler) {
        routes.computeIfAbsent(hostOrGroup, k -> new LinkedHashMap<>()).put(pathPrefix, handler);
    }

    /** Every request received so far, oldest first (tests read what the app sent). */
    public List<Call> calls() {
        return Collections.unmodifiableList(calls);
    }

    /** The requests sent to /mobile/<code>.do, oldest first. */
    public List<Call> calls(String code) {
        List<Call> list = new ArrayList<>();
        for (Call c : calls) if (code.equals(c.code())) list.add(c);
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        Call call = null;
        try {
            call = Call.of(exchange);
            calls.add(call);
            Handler handler = find(call);
            answer = handler == null
                    ? Answer.text(call.host.isEmpty() || hostGroups.containsKey(call.host) ? 404 : 502,
                            "no stand-in for " + call.host + call.path)
                    : handler.handle(call);
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.text(500, "stand-in error: " + e);
        }
        if (call != null) call.status = answer.status;
        byte[] body = answer.body;
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        // A fixed length: DownloadTask sizes its buffer from Content-Length.
        exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0 && !"HEAD".equals(exchange.getRequestMethod())) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Handler find(Call call) {
        String group = hostGroups.getOrDefault(call.host, call.host);
        Map<String, Handler> table = routes.get(group);
        if (table == null) return null;
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> e : table.entrySet()) {
            if (call.path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                best = e.getValue();
                bestLength = e.getKey().length();
            }
        }
        return best;
    }

    /** One request as the handlers see it. */
    public static final class Call {
        public final String method;
        /** Host name without port, lower case; "" when the request named none. */
        public final String host;
        /** "host[:port]" as the client wrote it, used to build URLs that point back here. */
        public final String authority;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, List<String>> headers;
        public volatile int status;

        private Call(String method, String authority, String path, Map<String, String> params, byte[] body,
                     Map<String, List<String>> headers) {
            this.method = method;
            this.authority = authority;
            int colon = authority.lastIndexOf(':');
            this.host = (colon > 0 && authority.indexOf(']') < colon ? authority.substring(0, colon) : authority)
                    .toLowerCase(Locale.ROOT);
            this.path = path;
            this.params = params;
            this.body = body;
            this.headers = headers;
        }

        static Call of(HttpExchange exchange) throws IOException {
            URI uri = exchange.getRequestURI();
            String authority = uri.getRawAuthority();
            if (authority == null) authority = exchange.getRequestHeaders().getFirst("Host");
            if (authority == null) authority = "";
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            return new Call(exchange.getRequestMethod(), authority, uri.getPath() == null ? "/" : uri.getPath(),
                    params, body, new LinkedHashMap<>(exchange.getRequestHeaders()));
        }

        /** A request parameter (query or form), or "" when absent. */
        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public boolean has(String name) {
            return params.containsKey(name);
        }

        /** The API code of /mobile/<code>.do ("1000", "train/congestion"), or null for other paths. */
        public String code() {
            if (!path.startsWith("/mobile/") || !path.endsWith(".do")) return null;
            return path.substring("/mobile/".length(), path.length() - ".do".length());
        }

        /** "http://<host the client used>", so the URLs handed out come back here the same way. */
        public String baseUrl() {
            return "http://" + authority;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + authority + path + " " + params;
        }

        private static void parseForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Status, content type and body of one answer. */
    public static final class Answer {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(Object value) {
            return json(200, value);
        }

        public static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Answer text(int status, String text) {
            return new Answer(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer bytes(String contentType, byte[] body) {
            return new Answer(200, contentType, body);
        }
    }

    /** java server.StandInServer [port]: runs until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18231;
        StandInServer server = start(port);
        System.out.println("stand-in backend on 127.0.0.1:" + server.port()
                + "  (app JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port() + ")");
        Thread.currentThread().join();
    }
}
