/*
 * Stand-in for the IPTV panel server, which can't be had: it answers get.php with the
 * m3u_plus playlist of a channel list file, for the one account it is started with, and
 * refuses other credentials.
 *
 * Run: java stubs/panel/panel/PanelServer.java PORT USERNAME PASSWORD CHANNEL_FILE
 * Each line of the channel file is GROUP|NAME|LOGO|STREAM_URL (GROUP and LOGO may be empty);
 * blank lines and lines starting with # are skipped.
 */

package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2],
                Files.readAllLines(Paths.get(args[3]), StandardCharsets.UTF_8));
        System.out.println("Panel server on http://127.0.0.1:" + server.getAddress().getPort()
                + " for " + args[1]);
    }

    /** Starts the server on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, String username, String password, List<String> channelLines)
            throws IOException {
        String playlist = playlist(channelLines);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/get.php", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (username.equals(query.get("username")) && password.equals(query.get("password"))) {
                respond(exchange, 200, playlist);
            } else {
                respond(exchange, 401, "Invalid username or password\n");
            }
        });
        server.start();
        return server;
    }

    static String playlist(List<String> channelLines) {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        for (String line : channelLines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            String group = fields[0].trim(), name = fields[1].trim(), logo = fields[2].trim();
            m3u.append("#EXTINF:-1 tvg-name=\"").append(name).append('"');
            if (!logo.isEmpty()) {
                m3u.append(" tvg-logo=\"").append(logo).append('"');
            }
            if (!group.isEmpty()) {
                m3u.append(" group-title=\"").append(group).append('"');
            }
            m3u.append(',').append(name).append('\n').append(fields[3].trim()).append('\n');
        }
        return m3u.toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "audio/x-mpegurl; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
