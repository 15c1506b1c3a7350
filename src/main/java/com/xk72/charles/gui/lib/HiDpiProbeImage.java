package com.xk72.charles.gui.lib;

import apple.awt.CImage.HiDPIScaledImage;

import java.awt.image.BufferedImage;

/**
 * Reports the drawing scale through a shared one-element array.
 */
final class HiDpiProbeImage extends HiDPIScaledImage {
    private boolean[] hiDpiResult;

    HiDpiProbeImage(int i, int j, int k, boolean[] hiDpiResult) {
        // set before super, which draws the image
        this.hiDpiResult = hiDpiResult;
        super(1, 1, 2);
    }

    // records whether the image is drawn at a scale above 1
    public final void drawIntoImage(BufferedImage image, float f) {
        // True only for scales above 1.0, for example 2.0.
        hiDpiResult[0] = f > 1.0F;
    }


}
