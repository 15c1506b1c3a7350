package com.xk72.charles.gui.frames;

/**
 * Marker interface implemented by some internal frames.
 */
public interface FrameMarker {
}
