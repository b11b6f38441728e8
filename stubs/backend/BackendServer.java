// Stand-in for the app's backend and the ad library's servers (placeholder hosts such as
// api.service-one.example, which cannot be had): a small HTTP server on this machine. GET answers
// come from the data files beside this class (stubs/backend/data); what is posted is kept so a run
// can read it back. dns/resolve answers DNS-over-HTTPS JSON queries by resolving on this machine.
// The app reaches it through its own setting, AdConfig2.setCustomApiUrl.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    /** The folder of the answers: path /a/b is answered from a-b.json (in the app's envelope) or a-b.raw (as it is). */
    public static final Path DATA = Paths.get(System.getProperty("user.dir"), "stubs", "backend", "data");

    private final HttpServer server;
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();
    private final Map<String, List<String>> queries = new ConcurrentHashMap<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the loopback interface; port 0 picks a free one. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(http);
        http.createContext("/", backend::handle);
        http.start();
        return backend;
    }

    /** The base URL to give the app, ending with a slash. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The bodies posted to a path, oldest first. */
    public List<String> posted(String path) {
        List<String> bodies = posted.get(path);
        return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
    }

    /** The query strings of the requests to a path, oldest first ("" for none). */
    public List<String> queries(String path) {
        List<String> list = queries.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Answers a path with these bytes as they are, ahead of the data files (a run's own input). */
    public void answer(String path, byte[] body) {
        answers.put(path, body);
    }

    public void answer(String path, String body) {
        answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            posted.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(read(exchange.getRequestBody()));
        }
        String query = exchange.getRequestURI().getRawQuery();
        queries.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(query == null ? "" : query);
        if (answers.containsKey(path)) {
            send(exchange, 200, answers.get(path));
            return;
        }
        if ("/dns/resolve".equals(path)) {
            send(exchange, 200, resolve(query));
            return;
        }
        String name = path.replaceAll("^/+|/+$", "").replace('/', '-');
        Path envelope = DATA.resolve(name + ".json");
        Path raw = DATA.resolve(name + ".raw");
        String body;
        if (!name.isEmpty() && Files.exists(raw)) {
            body = Files.readString(raw);
        } else if (!name.isEmpty() && Files.exists(envelope)) {
            body = "{\"code\":0,\"msg\":\"ok\",\"data\":" + Files.readString(envelope) + "}";
        } else if ("POST".equals(exchange.getRequestMethod())) {
            body = "{\"code\":0,\"msg\":\"ok\",\"data\":null}";
        } else {
            send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        send(exchange, 200, body);
    }

    /** A DNS-over-HTTPS JSON answer to name=N&type=A: N's A records on this machine, none for an unknown name. */
    private static String resolve(String query) {
        String name = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=")) {
                name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        StringBuilder records = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(name)) {
                if (address instanceof Inet4Address) {
                    records.append(records.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
                            .append(".\",\"type\":1,\"TTL\":300,\"data\":\"").append(address.getHostAddress()).append("\"}");
                }
            }
        } catch (UnknownHostException e) {
            // An unknown name is answered without records.
        }
        return "{\"Status\":" + (records.length() == 0 ? 3 : 0) + ",\"Question\":[{\"name\":\"" + name + ".\",\"type\":1}]"
                + (records.length() == 0 ? "" : ",\"Answer\":[" + records + "]") + "}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
