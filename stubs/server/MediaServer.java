package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the servers the app talks to (the song list, the videos and pictures, the ad
 * server): serves the files of one folder by URL path on 127.0.0.1, and becomes the JVM's HTTP
 * proxy so the addresses in the code stay as written. http://media.example/babymusic/music_list.txt
 * is the folder's babymusic/music_list.txt; a missing file answers 404.
 */
public final class MediaServer implements HttpHandler {
    private final File folder;
    private final HttpServer server;

    public MediaServer(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
        try {
            if (!file.getPath().startsWith(folder.getPath() + File.separator) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            InputStream in = new FileInputStream(file);
            OutputStream out = exchange.getResponseBody();
            try {
                in.transferTo(out);
            } finally {
                in.close();
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    public void stop() {
        server.stop(0);
    }
}
