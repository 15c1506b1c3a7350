/*
 * Image observer that records when loading finishes, fails or aborts, then wakes one thread
 * waiting on this observer's monitor.
 */
package com.xk72.lib;

import java.awt.Image;
import java.awt.image.ImageObserver;

public final class ImageLoadObserver implements ImageObserver {
    private boolean updated;

    public synchronized boolean imageUpdate(Image image, int flags, int x, int y, int w, int h) {
        // keep observing until ALLBITS, ERROR or ABORT is reported
        if (((flags & 32) == 0) && ((flags & 64) == 0) && ((flags & 128) == 0))
            return true;
        updated = true;
        // Wakes a thread blocked in wait() on this object. Returning false tells the image
        // producer to stop sending updates.
        notify();
        return false;
    }

    public boolean isDone() {
        return updated;
    }
}
