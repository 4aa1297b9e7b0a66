package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local stand-in for the game's servers, on a free loopback port. Setting "dalrolio.server"
 * points the code's placeholder hosts here, so a request for https://host.example/path
 * arrives as /host.example/path. Every request is kept in {@link #received} to be read back;
 * each part's routes answer in the shapes the code reads, and any other path gets 404.
 */
public class StandInServer {
    /** One request as it arrived. */
    public static class Request {
        public final String method, path, query, body;
        /** The request headers, by name as the JDK server gives them (first letter upper case). */
        public final Map<String, List<String>> headers = new HashMap<>();
        /** The body as sent, for binary uploads. */
        public byte[] bytes;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    /** Answers one request: the status and the body to send. */
    public interface Route {
        Answer answer(Request request) throws Exception;
    }

    public static class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further response headers, such as Content-Range. */
        public final Map<String, String> headers = new HashMap<>();

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public final List<Request> received = new ArrayList<>();
    private final HttpServer http;
    public final String base;

    /**
     * The port of the previous server in this JVM. A later start takes it again when it is free,
     * so URLs that the code keeps across tests (in its singletons' HTTP clients) still reach the
     * stand-in.
     */
    private static int lastPort;

    private StandInServer() throws IOException {
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
        } catch (BindException e) {
            created = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        http = created;
        lastPort = http.getAddress().getPort();
        base = "http://127.0.0.1:" + lastPort;
    }

    /** Starts the server with every part's routes and points the code's hosts at it. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        BiRoutes.install(server);
        HostRoutes.install(server);
        PaymentRoutes.install(server);
        ChatCommonRoutes.install(server);
        ChatCoreRoutes.install(server);
        ChatSocialRoutes.install(server);
        ChatMediaRoutes.install(server);
        ChatExtraRoutes.install(server);
        ChatOfflineRoutes.install(server);
        System.setProperty("dalrolio.server", server.base);
        return server;
    }

    /** Serves requests whose path starts with prefix (for example "/bi-us.example/client/loading"). */
    public void route(String prefix, Route route) {
        http.createContext(prefix, exchange -> serve(exchange, route));
    }

    /** The requests kept so far whose path starts with prefix. */
    public List<Request> receivedAt(String prefix) {
        List<Request> found = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.startsWith(prefix)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty("dalrolio.server");
    }

    private void serve(HttpExchange exchange, Route route) throws IOException {
        byte[] bytes = read(exchange.getRequestBody());
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), new String(bytes, StandardCharsets.UTF_8));
        request.bytes = bytes;
        request.headers.putAll(exchange.getRequestHeaders());
        synchronized (received) {
            received.add(request);
        }
        Answer answer;
        try {
            answer = route.answer(request);
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        for (Map.Entry<String, String> header : answer.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
