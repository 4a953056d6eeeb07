/*
 * Stand-in support, not part of the product: the loopback HTTP part that the stand-in servers
 * (GameServer, cn.solvario.server.AccountServer, the UnionPay BillingServer) share: start on a
 * free loopback port, stop, read a request's form fields and send a reply.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

/** One stand-in server's HTTP server on loopback. */
public final class Loopback {

    private HttpServer server;

    /** Starts on a free loopback port, every path handed to the handler; returns the port. */
    public synchronized int start(HttpHandler handler) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server.getAddress().getPort();
    }

    /** Stops without holding the owner's lock, so a request still being served can finish. */
    public void stop() {
        HttpServer stopping;
        synchronized (this) {
            stopping = server;
            server = null;
        }
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The form fields of the request's query and body, keys and values URL-decoded. */
    public static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        return form(exchange.getRequestURI().getRawQuery(), body, s -> URLDecoder.decode(s, StandardCharsets.UTF_8));
    }

    /** The fields of a query and a form body (a field of the body wins), each key and value decoded. */
    public static Map<String, String> form(String query, String body, UnaryOperator<String> decode) {
        Map<String, String> params = new HashMap<String, String>();
        for (String part : new String[] { query, body }) {
            if (part == null || part.length() == 0) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode.apply(key), decode.apply(value));
            }
        }
        return params;
    }

    /** Sends a 200 reply of the content type. */
    public static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Sends a 200 reply of the content type, the text in UTF-8. */
    public static void send(HttpExchange exchange, String type, String text) throws IOException {
        send(exchange, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
