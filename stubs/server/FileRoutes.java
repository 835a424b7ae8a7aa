package server;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Files that pages download (the Filesystem plugin's downloadFile): {@code GET /files/{name}?size=N}
 * answers N bytes (1024 unless given) of text computed from the name, one numbered line after
 * another, with the content type its extension gives. Any other path answers 404.
 */
public final class FileRoutes {

    static void register(StandInServer server) {
        server.route("GET /files/*", FileRoutes::file);
    }

    private static void file(StandInServer.Request request) {
        String name = request.path().substring("/files/".length());
        String size = request.param("size");
        byte[] bytes = new byte[size == null ? 1024 : Integer.parseInt(size)];
        StringBuilder text = new StringBuilder();
        for (int line = 1; text.length() < bytes.length; line++) {
            text.append(name).append(" line ").append(line).append('\n');
        }
        System.arraycopy(text.toString().getBytes(StandardCharsets.UTF_8), 0, bytes, 0, bytes.length);
        String type = URLConnection.guessContentTypeFromName(name);
        request.reply(200, type == null ? "application/octet-stream" : type, bytes);
    }
}
