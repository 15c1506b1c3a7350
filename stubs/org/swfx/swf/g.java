// Stands in for the SWF reader's DefineFont tag (see m): the number of glyphs it defines.
package org.swfx.swf;

public class g extends b {
    private final int glyphs;

    g(int length, byte[] data) {
        super(10, length);
        // the offset table of two-byte offsets starts after the font id; its first offset is its size
        glyphs = data.length >= 4 ? ((data[2] & 0xff) | (data[3] & 0xff) << 8) / 2 : 0;
    }

    public int c() {
        return glyphs;
    }
}
