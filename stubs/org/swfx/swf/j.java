// Stands in for the SWF reader's rectangle (see m): a width and height in twips.
package org.swfx.swf;

public class j {
    private final long width;
    private final long height;

    j(long width, long height) {
        this.width = width;
        this.height = height;
    }

    public long b() {
        return width;
    }

    public long c() {
        return height;
    }
}
