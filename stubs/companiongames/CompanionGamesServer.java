package companiongames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the companion games server, which can't be had here. On loopback it answers
 * GET /&lt;packageName&gt; with that package's list of games from data/&lt;packageName&gt;.json, where
 * $SERVER stands for this server's own address, and GET /icons/&lt;name&gt;.png with an icon image.
 * Anything else is 404.
 * Run: java -cp target/classes companiongames.CompanionGamesServer [port] [folder of data/ and icons/]
 */
public class CompanionGamesServer implements HttpHandler {

    private final File mFolder;

    private CompanionGamesServer(File folder) {
        mFolder = folder;
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new CompanionGamesServer(folder));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        if (path.matches("/icons/[A-Za-z0-9_]+\\.png")) {
            body = read(new File(mFolder, path.substring(1)));
            type = "image/png";
        } else if (path.matches("/[A-Za-z0-9_.]+")) {
            body = read(new File(mFolder, "data" + path + ".json"));
            if (body != null) {
                String server = "http://" + exchange.getRequestHeaders().getFirst("Host");
                body = new String(body, StandardCharsets.UTF_8).replace("$SERVER", server).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (!"GET".equals(exchange.getRequestMethod()) || body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static byte[] read(File file) throws IOException {
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, new File(args.length > 1 ? args[1] : "stubs/companiongames"));
        System.out.println("Companion games server on http://localhost:" + port + "/");
    }
}
