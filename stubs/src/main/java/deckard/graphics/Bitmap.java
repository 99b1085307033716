// Stands in for the host platform's bitmap (a decoded image).
package deckard.graphics;

import java.awt.image.BufferedImage;

public class Bitmap {

    private final BufferedImage image;

    Bitmap(BufferedImage image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
