// Stand-in for the novel site that NovelSiteProvider searches, which can't be had here: a small
// working site over the JDK's HTTP server. usage: java stubs/NovelSite.java <port> <data file>
// The data file holds a novel a line: its name, a tab, its path. GET /search?q=QUERY answers the
// novels whose name holds QUERY (case ignored) as a JSON array of {"name", "url"}; GET of a path
// shows that novel, and GET / lists them all.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class NovelSite {
    public static void main(String[] args) throws IOException {
        List<String[]> novels = Files.readAllLines(Path.of(args[1])).stream()
            .filter(line -> !line.isBlank()).map(line -> line.split("\t")).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/search", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            String query = raw == null || !raw.startsWith("q=") ? ""
                : URLDecoder.decode(raw.substring(2), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            String found = novels.stream().filter(n -> n[0].toLowerCase(Locale.ROOT).contains(query))
                .map(n -> "{\"name\":\"" + json(n[0]) + "\",\"url\":\"" + json(n[1]) + "\"}")
                .collect(Collectors.joining(",", "[", "]"));
            send(exchange, 200, "application/json", found);
        });
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = novels.stream().filter(n -> path.equals("/") || n[1].equals(path))
                .map(n -> "<p><a href=\"" + n[1] + "\">" + n[0] + "</a></p>").collect(Collectors.joining());
            send(exchange, body.isEmpty() ? 404 : 200, "text/html", "<html><body>" + body + "</body></html>");
        });
        server.start();
        System.out.println("NovelSite on port " + args[0]);
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
