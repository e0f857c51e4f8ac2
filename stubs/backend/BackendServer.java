// Stand-in for the app's backend, which can't be had here: a small HTTP server on loopback (the
// JDK's own) that serves the splash and exit app lists it is given and takes the device-token posts.
// GET <...>/app_link/vendor_splash/<id> and <...>/app_link/vendor_exit/<id> answer the list held
// for that name (404 when none is held); a POST anywhere else takes the form fields app_id and
// device_token, keeps the token and answers {"status":true}, or {"status":false} without one.
// Start: java backend.BackendServer <port> <splash.json|-> <exit.json|->
package backend;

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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer implements HttpHandler {
    private final String splashJson, exitJson;
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /** Either list may be null: the server then answers 404 for it. */
    public BackendServer(String splashJson, String exitJson) {
        this.splashJson = splashJson;
        this.exitJson = exitJson;
    }

    /** Listens on 127.0.0.1 at the given port (0 for a free one) and gives the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The device tokens posted so far, oldest first. */
    public List<String> tokens() {
        return tokens;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            String list = path.contains("/app_link/vendor_splash/") ? splashJson
                : path.contains("/app_link/vendor_exit/") ? exitJson : null;
            answer(exchange, list == null ? 404 : 200, list == null ? "{\"error\":\"not found\"}" : list);
        } else if ("POST".equals(exchange.getRequestMethod())) {
            String token = formField(read(exchange.getRequestBody()), "device_token");
            if (token != null && !token.isEmpty()) tokens.add(token);
            answer(exchange, 200, "{\"status\":" + (token != null && !token.isEmpty()) + "}");
        } else {
            answer(exchange, 405, "{\"error\":\"method not allowed\"}");
        }
    }

    private static String formField(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String file(String path) throws IOException {
        return "-".equals(path) ? null : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        String url = new BackendServer(file(args[1]), file(args[2])).start(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in at " + url + " (api_splash, api_exit) and " + url + "/token (api)");
    }
}
