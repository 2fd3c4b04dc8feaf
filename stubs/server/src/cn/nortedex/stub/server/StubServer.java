// Stand-in for the app's API server: answers /broker-api/<path> on any host name, and /admin/<path>.
package cn.nortedex.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * State lives in memory, seeded from stubs/server/seed.json. Each area registers its endpoints by
 * path (the part after "/broker-api/", or "admin/..."); every reply is the envelope {code, message,
 * ...}. Requests are served one at a time, so endpoints need no locking.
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
    private final HttpServer http;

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
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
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
        int at = path.indexOf("/broker-api/");
        String key = at >= 0 ? path.substring(at + "/broker-api/".length()) : path.substring(1);
        System.out.println(exchange.getRequestMethod() + " " + key);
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

        Call(HttpExchange exchange) throws IOException {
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

        public void endSession() {
            if (sessionId != null) sessions.remove(sessionId);
        }
    }
}
