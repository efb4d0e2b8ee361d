// Stands in for the licence server (apiapi/api.php, always refuses) and the update server (data/version.txt).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * java stubs/server/StubServers.java PORT VERSIONFILE
 */
public class StubServers {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String versionFile = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/apiapi/api.php")) {
                String body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
                Matcher m = Pattern.compile("\"task\"\\s*:\\s*(\\d+)").matcher(body);
                // aktivace (task 0) nedostane heslo, ostatní úlohy chybu
                if (m.find() && m.group(1).equals("0"))
                    send(ex, 200, "{\"error\":false,\"password\":null}");
                else
                    send(ex, 200, "{\"error\":true,\"errorMessage\":\"licence refused\"}");
            } else if (path.equals("/data/version.txt")) {
                send(ex, 200, new String(Files.readAllBytes(Paths.get(versionFile)), StandardCharsets.UTF_8).trim());
            } else {
                send(ex, 404, "");
            }
        });
        server.start();
        System.out.println("listening on " + port);
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
