// Stands in for apple.awt.CImage of the macOS Java runtime, which exists only there. Only the
// nested HiDPIScaledImage is used: an image that draws itself at the screen's scale.
package apple.awt;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;

public class CImage {

    /**
     * An image whose content is drawn by the subclass, once, at the default screen's scale (2 on
     * a HiDPI screen).
     */
    public abstract static class HiDPIScaledImage extends BufferedImage {

        public HiDPIScaledImage(int width, int height, int imageType) {
            super(width, height, imageType);
            double scale = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration().getDefaultTransform().getScaleX();
            drawIntoImage(this, (float) scale);
        }

        public abstract void drawIntoImage(BufferedImage image, float scale);
    }
}
