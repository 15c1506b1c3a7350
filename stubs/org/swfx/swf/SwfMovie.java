// Stands in for the SWF reader's movie (see m): the tags of a movie, with those of its sprites
// below them. Font tags are read as g (DefineFont) and h (DefineFont2, DefineFont3).
package org.swfx.swf;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SwfMovie {
    private final b movie = new b(-1, 0);

    /**
     * Reads the movie's header and tags.
     */
    public void a(InputStream in) throws IOException {
        m header = new m();
        header.b(in);
        if (header.g() == null)
            throw new IOException("The frames of an LZMA compressed SWF cannot be read");
        read(header.g(), 0, header.g().length, movie);
    }

    public b a() {
        return movie;
    }

    private static void read(byte[] data, int at, int end, b parent) throws IOException {
        while (at + 2 <= end) {
            int header = (data[at] & 0xff) | (data[at + 1] & 0xff) << 8;
            at += 2;
            int code = header >> 6;
            int length = header & 0x3f;
            if (length == 0x3f) {
                if (at + 4 > end)
                    throw new EOFException();
                length = (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | (data[at + 3] & 0xff) << 24;
                at += 4;
            }
            if (length < 0 || at + length > end)
                throw new EOFException();
            if (code == 0)
                return;
            byte[] tag = java.util.Arrays.copyOfRange(data, at, at + length);
            b read;
            if (code == 10)
                read = new g(length, tag);
            else if (code == 48 || code == 75)
                read = new h(code, length, tag);
            else
                read = new b(code, length);
            if (code == 39)
                SwfMovie.read(tag, 4, tag.length, read);
            parent.a().add(read);
            at += length;
        }
    }
}
