package com.fenterio.commerce;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A cardholder signature the app captured, to be attached to a transaction: a JPG image or a
 * SIG_BIN_2 vector recording.
 */
public class ECLSignatureData {
    public enum Format {
        JPG,
        SIG_BIN_2
    }

    private static final float[] JPG_QUALITIES = {0.9f, 0.75f, 0.6f, 0.45f, 0.3f, 0.15f};

    private final byte[] data;
    private final Format format;

    public ECLSignatureData(byte[] data, Format format) {
        this.data = data == null ? null : data.clone();
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * The signature as base64 text of at most maxSizeKb kilobytes (1024 characters each). A JPG
     * that is too large is re-encoded at lower quality, then at half size, until it fits. Returns
     * null when there is no data, or when it cannot be brought under the limit (a SIG_BIN_2
     * recording is never re-encoded).
     */
    public String getCompressedSignatureData(int maxSizeKb) {
        if (data == null || data.length == 0) {
            return null;
        }
        final long maxChars = maxSizeKb * 1024L;
        String encoded = Base64.getEncoder().encodeToString(data);
        if (encoded.length() <= maxChars) {
            return encoded;
        }
        if (format != Format.JPG) {
            return null;
        }
        try {
            final BufferedImage original = ImageIO.read(new ByteArrayInputStream(data));
            BufferedImage image = original == null ? null : scaled(original, original.getWidth(), original.getHeight());
            while (image != null) {
                for (float quality : JPG_QUALITIES) {
                    encoded = Base64.getEncoder().encodeToString(encodeJpg(image, quality));
                    if (encoded.length() <= maxChars) {
                        return encoded;
                    }
                }
                image = image.getWidth() > 1 || image.getHeight() > 1 ? scaled(image, image.getWidth() / 2, image.getHeight() / 2) : null;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static byte[] encodeJpg(BufferedImage image, float quality) throws IOException {
        final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
        if (!writers.hasNext()) {
            throw new IOException("no JPG writer");
        }
        final ImageWriter writer = writers.next();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            final ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    /** An RGB copy of the given size; JPG cannot carry an alpha channel. */
    private static BufferedImage scaled(BufferedImage image, int width, int height) {
        final BufferedImage copy = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        final Graphics2D graphics = copy.createGraphics();
        graphics.drawImage(image, 0, 0, copy.getWidth(), copy.getHeight(), Color.WHITE, null);
        graphics.dispose();
        return copy;
    }
}
