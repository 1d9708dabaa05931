/*
 * Replacement server (stand-in, not part of the app). It serves one folder of files over HTTP on
 * this machine, in place of the outside servers that cannot be had here:
 *   files/<name>       the NIFCLOUD mobile backend file store (read by the NCMBFile stand-in),
 *   forecast.json      the weather forecast API (read by WeatherAsyncTaskLoader); its days are
 *                      served from today on,
 *   office/<name>.html the city's ward office pages (read by InfoAsyncTaskLoader).
 * Folder: system property "replacement.dir" (default "stubs/www", relative to the working
 * directory). Port: system property "replacement.port" (default 8089). Bound to the loopback
 * address only.
 */
package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    private static ReplacementServer running = null;

    private final HttpServer server;

    private ReplacementServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server, or returns the one already running in this JVM. When the port is taken
     * by another process (such as a server started by hand), that one is used and nothing is
     * started here.
     */
    public static synchronized ReplacementServer start() {
        if (running != null) {
            return running;
        }
        int port = Integer.parseInt(System.getProperty("replacement.port", "8089"));
        final Path root = Paths.get(System.getProperty("replacement.dir", "stubs/www"))
                .toAbsolutePath().normalize();
        HttpServer httpServer = null;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (BindException e) {
            System.err.println("ReplacementServer: port " + port + " is in use, using that server");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (httpServer != null) {
            httpServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(root, exchange);
                }
            });
            httpServer.start();
        }
        running = new ReplacementServer(httpServer);
        return running;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
        synchronized (ReplacementServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    private static void serve(Path root, HttpExchange exchange) throws IOException {
        try {
            Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root)
                    || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            if (file.getFileName().toString().equals("forecast.json")) {
                body = forecastFromToday(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    /**
     * A forecast server answers with the days from the day of the request: the i-th "time" becomes
     * local midnight of today + i, in seconds. Icons and temperatures stay as the file has them.
     */
    private static String forecastFromToday(String json) {
        Matcher time = Pattern.compile("\"time\"\\s*:\\s*\\d+").matcher(json);
        StringBuffer out = new StringBuffer();
        LocalDate today = LocalDate.now();
        for (int i = 0; time.find(); i++) {
            long midnight = today.plusDays(i).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            time.appendReplacement(out, "\"time\": " + midnight);
        }
        time.appendTail(out);
        return out.toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=UTF-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("ReplacementServer: serving " + System.getProperty("replacement.dir", "stubs/www")
                + " on http://localhost:" + System.getProperty("replacement.port", "8089") + "/");
        Thread.currentThread().join();
    }
}
