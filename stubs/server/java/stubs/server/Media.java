package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/** The files the stand-in serves besides JSON, made on request: images, sound, video and downloads. */
final class Media {

    private Media() {
    }

    /** A solid PNG whose colour comes from the name; a name ending in "_WxH" sets the size (default 200x200). */
    static byte[] png(String name) throws IOException {
        int w = 200, h = 200;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d{1,4})x(\\d{1,4})$").matcher(name);
        if (m.find()) {
            w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
        }
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Half a second of an 8 kHz, 8-bit mono tone whose pitch comes from the name, as a WAV file. */
    static byte[] wav(String name) {
        int rate = 8000, n = rate / 2;
        double freq = 220 + (name.hashCode() & 0xff) * 2;
        byte[] b = new byte[44 + n];
        put(b, 0, "RIFF");
        le(b, 4, 36 + n, 4);
        put(b, 8, "WAVEfmt ");
        le(b, 16, 16, 4);
        le(b, 20, 1, 2);          // PCM
        le(b, 22, 1, 2);          // mono
        le(b, 24, rate, 4);
        le(b, 28, rate, 4);       // bytes per second
        le(b, 32, 1, 2);          // block align
        le(b, 34, 8, 2);          // bits per sample
        put(b, 36, "data");
        le(b, 40, n, 4);
        for (int i = 0; i < n; i++)
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate));
        return b;
    }

    /** A placeholder for a video: only an MP4 "ftyp" box, no tracks. */
    static byte[] mp4() {
        byte[] b = new byte[24];
        b[3] = 24;                // box size, big-endian
        put(b, 4, "ftypisom");
        b[14] = 2;                // minor version 0x200
        put(b, 16, "isommp41");
        return b;
    }

    /** A zip holding one text file that names the download. */
    static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write(("Download " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static void put(byte[] b, int at, String ascii) {
        byte[] s = ascii.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(s, 0, b, at, s.length);
    }

    private static void le(byte[] b, int at, int value, int size) {
        for (int i = 0; i < size; i++)
            b[at + i] = (byte) (value >>> (8 * i));
    }
}
