/*
 * Detects whether the default screen draws at double scale and, if so, picks "@2x" image
 * resources. isHiDpi first reads a private "scale" field on the screen device by reflection. If
 * that fails, it draws a HiDpiProbeImage and checks the scale it reports. The answer is stored in
 * a static field, and later calls reuse it. getScaledImage looks up the @2x variant through
 * toHiDpiPath and falls back to the plain path when that resource is absent or the screen is not
 * HiDPI.
 */
package com.xk72.charles.gui.lib;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.URL;

public class HiDpiUtil {

    /**
     * Null until the first isHiDpi call finishes; after that it holds the cached answer.
     */
    private static Boolean hiDpiCache;

    public static boolean isHiDpi() {
        if (hiDpiCache != null) return hiDpiCache;
        if (detectScaleField()) return hiDpiCache = true;
        if (probeHiDpiImage()) return hiDpiCache = true;
        return hiDpiCache = false;
    }

    private static boolean detectScaleField() {
        try {
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsConfiguration conf = env.getDefaultScreenDevice().getDefaultConfiguration();
            GraphicsDevice dev = conf.getDevice();
            // A missing field throws NoSuchFieldException, which the catch below turns into false.
            Field scaleField = dev.getClass().getDeclaredField("scale");
            if (scaleField == null) return false;
            scaleField.setAccessible(true);
            Object scale = scaleField.get(dev);
            // Only an Integer scale of exactly 2 counts; any other value or type gives false.
            if (scale instanceof Integer && ((Integer)scale).intValue() == 2) return true;
        } catch (Throwable t) {
        }
        return false;
    }

    private static boolean probeHiDpiImage() {
        try {
            boolean[] hidpi = new boolean[1];
            // The probe sets hidpi[0] when it is drawn at a scale above 1; any error here yields
            // false.
            new HiDpiProbeImage(1, 1, BufferedImage.TYPE_INT_ARGB, hidpi);
            if (hidpi[0]) return true;
        } catch (Throwable t) {
        }
        return false;
    }

    public static String toHiDpiPath(String filename) {
        int slash = filename.lastIndexOf('/');
        int dot = filename.lastIndexOf(".");
        if (dot != -1 && dot > slash) return filename.substring(0, dot) + "@2x" + filename.substring(dot);
        return filename + "@2x";
    }

    public static Image getScaledImage(String imagePath) {
        if (isHiDpi()) {
            String hidpiPath = HiDpiUtil.toHiDpiPath(imagePath);
            URL hidpiUrl = HiDpiUtil.class.getResource(hidpiPath);
            if (hidpiUrl != null) {
                return Toolkit.getDefaultToolkit().getImage(hidpiUrl);
            }
        }
        URL stdUrl = HiDpiUtil.class.getResource(imagePath);
        // A relative path resolves against this class's package.
        return Toolkit.getDefaultToolkit().getImage(stdUrl);
    }
}
