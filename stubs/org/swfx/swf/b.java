// Stands in for the SWF reader's tag (see m): its code, its length and, for a movie or a sprite,
// the tags it holds.
package org.swfx.swf;

import java.util.ArrayList;
import java.util.List;

public class b {
    final int code;
    final int length;
    private final List<b> tags = new ArrayList<b>();

    b(int code, int length) {
        this.code = code;
        this.length = length;
    }

    public List<b> a() {
        return tags;
    }

    public int b() {
        return length;
    }

    @Override
    public String toString() {
        return "Tag " + code + " (" + length + " bytes)";
    }
}
