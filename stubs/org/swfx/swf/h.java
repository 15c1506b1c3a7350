// Stands in for the SWF reader's DefineFont2 and DefineFont3 tags (see m): the font's name, style,
// flags, glyph count, characters and kerning records.
package org.swfx.swf;

import java.io.EOFException;
import java.nio.charset.StandardCharsets;

public class h extends b {
    private final int id;
    private final int flags;
    private final String name;
    private final int glyphs;
    private final char[] chars;
    private int[][] kerning;

    h(int code, int length, byte[] data) throws EOFException {
        super(code, length);
        if (data.length < 5)
            throw new EOFException();
        id = u16(data, 0);
        flags = data[2] & 0xff;
        int nameLength = data[4] & 0xff;
        if (5 + nameLength + 2 > data.length)
            throw new EOFException();
        name = new String(data, 5, nameLength, StandardCharsets.UTF_8).replace("\0", "");
        int at = 5 + nameLength;
        glyphs = u16(data, at);
        int offsets = at + 2;
        boolean wideOffsets = (flags & 0x08) != 0;
        boolean wideCodes = (flags & 0x04) != 0;
        int codes = offsets + (wideOffsets ? u32(data, offsets + glyphs * 4) : u16(data, offsets + glyphs * 2));
        chars = new char[glyphs];
        for (int i = 0; i < glyphs; i++)
            chars[i] = (char) (wideCodes ? u16(data, codes + i * 2) : data[codes + i] & 0xff);
        if ((flags & 0x80) != 0) {
            // ascent, descent, leading and advances, then a bounds rectangle a glyph
            at = codes + glyphs * (wideCodes ? 2 : 1) + 6 + glyphs * 2;
            for (int i = 0; i < glyphs; i++) {
                m.Bits bits = new m.Bits(data, at);
                int size = bits.read(5);
                bits.read(size * 4);
                at = bits.byteOffset();
            }
            kerning = new int[u16(data, at)][];
            at += 2;
            for (int i = 0; i < kerning.length; i++) {
                kerning[i] = wideCodes ? new int[]{u16(data, at), u16(data, at + 2), (short) u16(data, at + 4)} : new int[]{data[at] & 0xff, data[at + 1] & 0xff, (short) u16(data, at + 2)};
                at += wideCodes ? 6 : 4;
            }
        }
    }

    private static int u16(byte[] data, int at) throws EOFException {
        if (at + 2 > data.length)
            throw new EOFException();
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
    }

    private static int u32(byte[] data, int at) throws EOFException {
        return u16(data, at) | u16(data, at + 2) << 16;
    }

    public String c() {
        return "Font " + id;
    }

    public String d() {
        String style = ((flags & 0x01) != 0 ? "Bold " : "") + ((flags & 0x02) != 0 ? "Italic" : "");
        return style.length() > 0 ? style.trim() : "Plain";
    }

    public String e() {
        StringBuilder names = new StringBuilder();
        String[] flagNames = {null, null, "Wide Codes", "Wide Offsets", "ANSI", "Small Text", "Shift-JIS", "Layout"};
        for (int bit = 2; bit < 8; bit++) {
            if ((flags & (1 << bit)) != 0)
                names.append(names.length() > 0 ? ", " : "").append(flagNames[bit]);
        }
        return names.toString();
    }

    public String f() {
        return name;
    }

    public int g() {
        return glyphs;
    }

    public char[] h() {
        return chars;
    }

    /**
     * Kerning records (first code, second code, adjustment); null without a layout.
     */
    public int[][] i() {
        return kerning;
    }
}
