// Stands in for the host platform's bitmap factory (image decoding).
package deckard.graphics;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BitmapFactory {

    public BitmapFactory() {
    }

    /**
     * Decodes any format ImageIO reads (PNG, JPEG, GIF, BMP); null for bytes it cannot decode.
     */
    public Bitmap createBitmap(byte[] data) {
        try {
            BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            return image == null ? null : new Bitmap(image);
        } catch (IOException e) {
            return null;
        }
    }
}
