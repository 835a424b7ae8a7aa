package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The images that push messages name (a message's "image"): each a 64-pixel PNG drawn on request
 * in the colour its name ends with, GET /images/{name}-{rrggbb}.png.
 */
final class ImageRoutes {

    private static final Pattern NAME = Pattern.compile("/images/[\\w-]*?([0-9a-fA-F]{6})\\.png");

    static void register(StandInServer server) {
        server.route("GET /images/*", ImageRoutes::image);
    }

    private static void image(StandInServer.Request request) throws IOException {
        Matcher name = NAME.matcher(request.path());
        if (!name.matches()) throw new IllegalArgumentException("an image name ends with its colour: name-rrggbb.png");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D canvas = image.createGraphics();
        canvas.setColor(new Color(Integer.parseInt(name.group(1), 16)));
        canvas.fillRect(0, 0, 64, 64);
        canvas.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        request.reply(200, "image/png", png.toByteArray());
    }
}
