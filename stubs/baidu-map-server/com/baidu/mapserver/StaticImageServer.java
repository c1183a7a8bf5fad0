// Stand-in for the Baidu static-map image service (a map server that can't be had); test class path only.
package com.baidu.mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers staticimage?width=..&height=..&paths=lng,lat;..&pathStyles=color,weight,.. with a PNG of that
 * size: no tiles, the points drawn as one line fitted into the image as the map stand-in's MapView fits
 * its polylines. Clients reach it as their HTTP proxy.
 */
public class StaticImageServer {

    /** Starts the service on 127.0.0.1, on a port the system picks. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", StaticImageServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] png = null;
        try {
            if (exchange.getRequestURI().getPath().equals("/staticimage")) {
                png = draw(query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (RuntimeException e) {
            // a missing or malformed parameter: no image
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(png != null ? 200 : 400, png != null ? png.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (png != null) {
                out.write(png);
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] draw(Map<String, String> q) {
        int width = Integer.parseInt(q.get("width")), height = Integer.parseInt(q.get("height"));
        String[] points = q.get("paths").split(";");
        double[] lng = new double[points.length], lat = new double[points.length];
        double minLng = 180, maxLng = -180, minLat = 90, maxLat = -90;
        for (int i = 0; i < points.length; i++) {
            String[] p = points[i].split(",");
            lng[i] = Double.parseDouble(p[0]);
            lat[i] = Double.parseDouble(p[1]);
            minLng = Math.min(minLng, lng[i]);
            maxLng = Math.max(maxLng, lng[i]);
            minLat = Math.min(minLat, lat[i]);
            maxLat = Math.max(maxLat, lat[i]);
        }
        // Only the colour and width of pathStyles are read, and any further field such as opacity
        // is ignored, whereas the Baidu service also applies the opacity.
        String[] style = q.containsKey("pathStyles") ? q.get("pathStyles").split(",") : new String[] {"0x0000ff", "3"};

        double midLat = (minLat + maxLat) / 2, midLng = (minLng + maxLng) / 2;
        double k = Math.cos(Math.toRadians(midLat));
        double spanX = Math.max((maxLng - minLng) * k, 1e-9), spanY = Math.max(maxLat - minLat, 1e-9);
        // The line is always scaled to fill 90% of the tighter image side around its own midpoint,
        // and any center or zoom parameter is ignored, whereas the Baidu service places the map by
        // them.
        double scale = 0.9 * Math.min(width / spanX, height / spanY);
        Path2D.Double line = new Path2D.Double();
        for (int i = 0; i < points.length; i++) {
            double x = width / 2.0 + (lng[i] - midLng) * k * scale, y = height / 2.0 - (lat[i] - midLat) * scale;
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEDEAE2));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(Integer.decode(style[0])));
        g.setStroke(new BasicStroke(Float.parseFloat(style[1]), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(line);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
