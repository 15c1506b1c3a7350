/*
 * Wraps raw image bytes as a Transferable that offers only the image flavor and builds an AWT
 * Image each time its data is requested.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.lib.ImageLoadObserver;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class ImageTransferable implements Transferable {
  private final byte[] imageBytes;

  public ImageTransferable(final byte[] imageBytes) {
    this.imageBytes = imageBytes;
  }

  /**
   * The flavor argument is not checked: every call decodes the bytes again and, if prepareImage
   * reports the image is not yet loaded, blocks on the observer for at most ten seconds, returning
   * the image whether or not loading finished.
   */
  public final Object getTransferData(DataFlavor flavor) {
    Image image = Toolkit.getDefaultToolkit().createImage(this.imageBytes);
    ImageLoadObserver t = new ImageLoadObserver();
    if (!Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, t)) {
      // wait up to ten seconds for the image to finish loading
      synchronized (t) {
        // Checking isDone after taking the lock skips the wait when loading has already completed.
        if (!t.isDone()) {
          try {
            t.wait(10000);
          } catch (java.lang.InterruptedException ignored) {}
        }
      }
    }
    return image;
  }

  public final DataFlavor[] getTransferDataFlavors() {
    return new DataFlavor[]{DataFlavor.imageFlavor};
  }

  public final boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(DataFlavor.imageFlavor);
  }
}
