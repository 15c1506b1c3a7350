// Stands in for the SWF (Flash movie) reader the SWF viewer used (org.swfx.swf), which no Maven
// registry serves. m is the movie header: signature (FWS, CWS zlib-compressed, ZWS LZMA), version,
// length, frame size, frame rate and frame count. The frame data of ZWS movies is not read.
package org.swfx.swf;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.InflaterInputStream;

public class m {
    private int version;
    private boolean compressed;
    private long length;
    private j frameSize = new j(0, 0);
    private float frameRate;
    private int frameCount;
    private byte[] rest;

    /**
     * True when the stream starts with a SWF signature.
     */
    public static boolean a(InputStream in) throws IOException {
        byte[] signature = new byte[3];
        return in.read(signature) == 3 && (signature[0] == 'F' || signature[0] == 'C' || signature[0] == 'Z') && signature[1] == 'W' && signature[2] == 'S';
    }

    /**
     * Reads the header; the movie's tags follow it (see c).
     */
    public void b(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int first = data.readUnsignedByte();
        if ((first != 'F' && first != 'C' && first != 'Z') || data.readUnsignedByte() != 'W' || data.readUnsignedByte() != 'S')
            throw new IOException("Not a SWF file");
        compressed = first != 'F';
        version = data.readUnsignedByte();
        length = readU32(data);
        if (first == 'Z')
            return;
        InputStream body = first == 'C' ? new InflaterInputStream(in) : in;
        rest = body.readAllBytes();
        Bits bits = new Bits(rest, 0);
        int size = bits.read(5);
        int xMin = bits.readSigned(size);
        int xMax = bits.readSigned(size);
        int yMin = bits.readSigned(size);
        int yMax = bits.readSigned(size);
        frameSize = new j(xMax - xMin, yMax - yMin);
        int at = bits.byteOffset();
        if (at + 4 > rest.length)
            throw new EOFException();
        frameRate = (rest[at] & 0xff) / 256f + (rest[at + 1] & 0xff);
        frameCount = (rest[at + 2] & 0xff) | (rest[at + 3] & 0xff) << 8;
        rest = Arrays.copyOfRange(rest, at + 4, rest.length);
    }

    public int a() {
        return version;
    }

    /**
     * The length of the uncompressed movie, as its header gives it.
     */
    public long b() {
        return length;
    }

    public j c() {
        return frameSize;
    }

    public float d() {
        return frameRate;
    }

    public int e() {
        return frameCount;
    }

    public boolean f() {
        return compressed;
    }

    /**
     * The tags after the header, or null for a movie whose frame data cannot be read.
     */
    byte[] g() {
        return rest;
    }

    static long readU32(DataInputStream in) throws IOException {
        return (in.readUnsignedByte() | in.readUnsignedByte() << 8 | in.readUnsignedByte() << 16 | (long) in.readUnsignedByte() << 24);
    }

    /**
     * Reads fields of bits, highest bit first.
     */
    static final class Bits {
        private final byte[] data;
        private int bit;

        Bits(byte[] data, int offset) {
            this.data = data;
            this.bit = offset * 8;
        }

        int read(int count) throws EOFException {
            int value = 0;
            for (int i = 0; i < count; i++, bit++) {
                if (bit / 8 >= data.length)
                    throw new EOFException();
                value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
            }
            return value;
        }

        int readSigned(int count) throws EOFException {
            int value = read(count);
            return count > 0 && (value & (1 << (count - 1))) != 0 ? value - (1 << count) : value;
        }

        int byteOffset() {
            return (bit + 7) / 8;
        }
    }
}
