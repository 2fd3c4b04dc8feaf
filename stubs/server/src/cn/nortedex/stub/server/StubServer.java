// Stand-in for the app's API server: answers /broker-api/<path> on any host name, and /admin/<path>.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * State lives in memory, seeded from stubs/server/seed.json. Each area registers its endpoints by
 * path (the part after the last "/broker-api/", or "admin/..."); every reply is the envelope {code, message,
 * ...}. Requests are served one at a time, so endpoints need no locking.
 * <p>
 * The port is also an HTTP proxy: a CONNECT (any host) is tunnelled to the HTTPS side, whose certificate
 * (stubs/server/tls.p12, self-signed, password "stand-in") names the app's host names; other requests go
 * to the plain HTTP side. Clients trust it with javax.net.ssl.trustStore = that file.
 */
public class StubServer {

    /** Answers one call: the keys to add to the envelope (none: null); code "2000" is added. */
    public interface Endpoint {
        JSONObject answer(Call call);
    }

    /** Thrown by an endpoint to answer with another code and a message. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Map<String, Endpoint> endpoints = new HashMap<>();
    /** JSESSIONID -> cellphone of the broker logged in. */
    final Map<String, String> sessions = new HashMap<>();
    final JSONObject state;
    /** The calls that came through the proxy in clear text (not tunnelled to the HTTPS side). */
    public final List<String> cleartext = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket front;
    private final java.util.concurrent.ExecutorService oneAtATime = Executors.newSingleThreadExecutor();

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in API server on 127.0.0.1:" + server.port());
    }

    /** Starts on the port (0: a free one), seeded from stubs/server/seed.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, new File("stubs/server/seed.json"));
    }

    StubServer(int port, File seed) throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        new AccountApi(this);
        new HomeApi(this);
        new OrderApi(this);
        new PostTicketApi(this);
        new FinanceApi(this);
        new SettingApi(this);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", handler);
        http.setExecutor(oneAtATime);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", handler);
        https.setExecutor(oneAtATime);
        https.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                forward(client);
                            }
                        });
                    } catch (IOException closed) {
                        // stopped
                    }
                }
            }
        });
    }

    public int port() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        https.stop(0);
        oneAtATime.shutdown();
    }

    private static SSLContext tls() throws IOException {
        try {
            char[] password = "stand-in".toCharArray();
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream("stubs/server/tls.p12")) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    /** One connection to the port: a CONNECT goes to the HTTPS side, anything else to the HTTP side. */
    private void forward(final Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            // The request head, up to its blank line; last holds the last four bytes read.
            for (int b, last = 0; last != 0x0d0a0d0a && (b = in.read()) != -1; last = last << 8 | b) head.write(b);
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            final Socket side = new Socket("127.0.0.1", (connect ? https : http).getAddress().getPort());
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                side.getOutputStream().write(head.toByteArray());
            }
            daemon(new Runnable() {
                @Override
                public void run() {
                    copy(side, client);
                }
            });
            copy(client, side);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** The current time as the app reads datetimes: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** An image the app loads (cover, avatar) by its path "images/...": an 8x8 PNG of one colour per path. */
    static byte[] placeholderPng(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, path.hashCode() & 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Pushes the real server would send, oldest first, handed out by admin/pushes (HomeApi). */
    final com.alibaba.fastjson.JSONArray pushes = new com.alibaba.fastjson.JSONArray();

    /**
     * Queues a push to a broker as the push SDK delivers it: a notification (text: its alert) or, with
     * custom, a custom message (text: its message); extras are the app's PushModel keys.
     */
    void push(String brokerSid, boolean custom, String text, JSONObject extras) {
        pushes.add(new JSONObject(true).fluentPut("brokerSid", brokerSid)
                .fluentPut("action", custom ? "cn.jpush.android.intent.MESSAGE_RECEIVED" : "cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .fluentPut("text", text).fluentPut("extras", extras.toJSONString()));
    }

    /** The element of the state's array (orders, postings, shows, ...) with this sid, or null. */
    JSONObject find(String array, String sid) {
        for (Object o : state.getJSONArray(array))
            if (((JSONObject) o).getString("sid").equals(sid)) return (JSONObject) o;
        return null;
    }

    /** The elements of the state's array that belong to the broker (their brokerSid), in order. */
    List<JSONObject> mine(String array, String brokerSid) {
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : state.getJSONArray(array))
            if (brokerSid.equals(((JSONObject) o).getString("brokerSid"))) mine.add((JSONObject) o);
        return mine;
    }

    /** The page start..start+pageSize of the list (from 0, 20 a page, where the call names none). */
    static List<JSONObject> page(Call call, List<JSONObject> list) {
        int start = Math.min(list.size(), Integer.parseInt(call.param("start") != null ? call.param("start") : "0"));
        int size = Integer.parseInt(call.param("pageSize") != null ? call.param("pageSize") : "20");
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + size)));
    }

    /** The broker account with this cellphone, or null. */
    JSONObject account(String cellphone) {
        for (Object o : state.getJSONArray("brokers")) {
            JSONObject account = (JSONObject) o;
            if (account.getString("cellphone").equals(cellphone)) return account;
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Through a proxy the request line carries the absolute URL; its path is what counts.
        String path = exchange.getRequestURI().getPath();
        int at = path.lastIndexOf("/broker-api/");
        String key = at >= 0 ? path.substring(at + "/broker-api/".length()) : path.substring(1);
        System.out.println(exchange.getRequestMethod() + " " + key);
        if (exchange.getRequestURI().getHost() != null) cleartext.add(key);
        if (key.startsWith("images/")) {
            byte[] png = placeholderPng(key);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            OutputStream out = exchange.getResponseBody();
            out.write(png);
            out.close();
            return;
        }
        Call call = new Call(exchange);
        Endpoint endpoint = endpoints.get(key);
        int status = 200;
        String type = "application/json;charset=UTF-8";
        String body;
        if (endpoint == null) {
            status = 404;
            type = "text/plain;charset=UTF-8";
            body = "No such path: " + key;
        } else {
            JSONObject reply = new JSONObject(true);
            try {
                JSONObject extra = endpoint.answer(call);
                reply.put("code", "2000");
                reply.put("message", "成功");
                if (extra != null) reply.putAll(extra);
            } catch (Fail f) {
                reply.put("code", f.code);
                reply.put("message", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.put("code", "5000");
                reply.put("message", e.toString());
            }
            body = JSON.toJSONString(reply);
        }
        if (call.newSessionId != null)
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + call.newSessionId + "; Path=/");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (call.file != null) {
            bytes = call.file;
            type = call.fileType;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One request: its query and form parameters, and its session. */
    public class Call {
        private final Map<String, String> params = new HashMap<>();
        private String sessionId;
        private String newSessionId;
        private final HttpExchange exchange;
        private byte[] file;
        private String fileType;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            parse(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            parse(new String(buf.toByteArray(), StandardCharsets.UTF_8));
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String header : cookies) {
                    for (String cookie : header.split(";")) {
                        if (cookie.trim().startsWith("JSESSIONID=")) sessionId = cookie.trim().substring(11);
                    }
                }
            }
        }

        private void parse(String form) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The account of the session's broker: 5001 without a valid session, 5002 when frozen. */
        public JSONObject broker() {
            String cellphone = sessionId == null ? null : sessions.get(sessionId);
            if (cellphone == null) throw new Fail("5001", "登录已失效，请重新登录");
            JSONObject account = account(cellphone);
            if (account.getString("frozen") != null) throw new Fail("5002", account.getString("frozen"));
            return account;
        }

        /** Starts a session for the broker; the reply sets its JSESSIONID cookie. */
        public void startSession(String cellphone) {
            newSessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sessions.put(newSessionId, cellphone);
        }

        /** The request's JSESSIONID; without one a new id (no broker logged in) that the reply sets. */
        public String sessionId() {
            if (sessionId == null && newSessionId == null)
                newSessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            return sessionId != null ? sessionId : newSessionId;
        }

        /** Answers with this body instead of the envelope. */
        public void sendFile(byte[] body, String type) {
            file = body;
            fileType = type;
        }

        public void endSession() {
            if (sessionId != null) sessions.remove(sessionId);
        }
    }
}
