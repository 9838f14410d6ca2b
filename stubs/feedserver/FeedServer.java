package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stands in for the feed server at http://feeds.example, which can't be had here. It serves the
 * files of a folder by request path, and answers each path listed in the folder's
 * redirects.properties with a 302 whose Location is the path given there. The app's URLs stay as
 * they are: useAsProxy points the JVM's http.proxyHost and http.proxyPort at this server.
 */
public class FeedServer {

    private final HttpServer server;

    public FeedServer(final File folder) throws IOException {
        final Properties redirects = new Properties();
        File redirectFile = new File(folder, "redirects.properties");
        if (redirectFile.isFile()) {
            try (Reader reader = new FileReader(redirectFile)) {
                redirects.load(reader);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path);
            if (redirects.containsKey(path)) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                exchange.getResponseHeaders().set("Location", "http://" + host + redirects.getProperty(path));
                exchange.sendResponseHeaders(302, -1);
            } else if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
