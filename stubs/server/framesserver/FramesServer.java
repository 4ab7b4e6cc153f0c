/*
 * Stand-in for the frames server (JDK only). It lists the image files of the folder that it is
 * given as the frame list that the app reads (GET /frames), and serves those files
 * (GET /files/<name>); each frame's preview, image and big image are its one file.
 *
 * Run: java stubs/server/framesserver/FramesServer.java <folder of images> [port, default 18080]
 */
package framesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

public class FramesServer {

    private static final String[] IMAGE_TYPES = {"png", "jpg", "jpeg", "webp", "gif", "bmp"};

    private final File folder;
    private final HttpServer server;

    public FramesServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/frames", this::listFrames);
        server.createContext("/files/", this::sendFile);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private File[] images() {
        File[] files = folder.listFiles(file -> file.isFile() && type(file.getName()) != null);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String type(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return Arrays.asList(IMAGE_TYPES).contains(extension) ? extension : null;
    }

    private void listFrames(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        StringBuilder json = new StringBuilder("{\"result\":\"ok\",\"frames\":[");
        File[] images = images();
        for (int i = 0; i < images.length; i++) {
            String fileName = images[i].getName();
            String url = base + encode(fileName);
            String name = fileName.substring(0, fileName.lastIndexOf('.'));
            json.append(i == 0 ? "" : ",")
                    .append("{\"id\":").append(i + 1)
                    .append(",\"name\":").append(quote(name))
                    .append(",\"priority\":").append(i + 1)
                    .append(",\"preview\":").append(quote(url))
                    .append(",\"image\":").append(quote(url))
                    .append(",\"bigImage\":").append(quote(url))
                    .append('}');
        }
        json.append("]}");
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(folder, name);
        if (type(name) == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/" + type(name), Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String encode(String fileName) {
        try {
            return new URI(null, null, fileName, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        new FramesServer(folder, port);
        System.out.println("Frames server: " + folder.getAbsolutePath() + " on port " + port);
    }
}
