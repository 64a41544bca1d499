// Stand-in for the game's account server, used by runs and tests: request parsing, sign and PNG helpers.
package server;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpUtil {

    /** A file part of a multipart body. */
    static class Upload {
        byte[] bytes;
        String type;
    }

    private HttpUtil() {
    }

    /** Adds the pairs of {@code a=1&b=2} text (URL-encoded, UTF-8) to params. */
    static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart/form-data body on its boundary: text fields go to params, files to files. */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Upload> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + bm.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = find(head, "(?i)[; ]name=\"([^\"]*)\"");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.toLowerCase().contains("filename=")) {
                Upload u = new Upload();
                u.bytes = bytes;
                u.type = find(head, "(?i)Content-Type:\\s*([^\\r\\n]+)");
                files.put(name, u);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1).trim() : null;
    }

    /** Values of every param but sign, sorted by key, joined with nothing, then the secret; MD5 hex. */
    static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) sb.append(e.getValue());
        }
        sb.append(secret);
        return md5(sb.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A QR-like PNG: a 25x25 grid of black and white cells drawn from the MD5 of the value. */
    static byte[] qrPng(String value, int width, int height) throws IOException {
        int w = Math.max(25, Math.min(width, 1024)), h = Math.max(25, Math.min(height, 1024));
        Random cells = new Random(md5(value).hashCode());
        boolean[] on = new boolean[25 * 25];
        for (int i = 0; i < on.length; i++) on[i] = cells.nextBoolean();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, on[y * 25 / h * 25 + x * 25 / w] ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
