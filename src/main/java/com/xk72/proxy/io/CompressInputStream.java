package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the "compress" content coding: the LZW format of the Unix compress tool (magic
 * 0x1f 0x9d, then a byte holding the largest code width and the block mode flag). Codes start 9
 * bits wide and are packed from the low bit up. The encoder writes codes in groups of eight, so
 * when the width grows, or a CLEAR code resets the table, the rest of the current group is
 * padding and is skipped.
 */
public final class CompressInputStream extends FilterInputStream {

    private static final int CLEAR = 256;

    private boolean started;
    private boolean blockMode;
    private int maxBits;
    private int nBits;
    private int maxCode;
    private int maxMaxCode;
    private int freeEnt;
    private int oldCode = -1;
    private int finChar;
    private int codesInGroup;
    private int[] prefix;
    private byte[] suffix;
    private byte[] stack;
    private int stackTop;
    private long bitBuf;
    private int bitCount;

    public CompressInputStream(InputStream in) {
        super(in);
    }

    private void start() throws IOException {
        started = true;
        // Both magic bytes are checked, and end of stream (-1) fails the same test.
        if (in.read() != 0x1f || in.read() != 0x9d) {
            throw new IOException("Not in compress format");
        }
        int flags = in.read();
        maxBits = flags & 0x1f;
        blockMode = (flags & 0x80) != 0;
        // A flags byte of -1 is end of stream. Widths run from 9 to 16 bits: flags 0x90 gives
        // maxBits 16 with block mode, a table of 65536 codes.
        if (flags < 0 || maxBits < 9 || maxBits > 16) {
            throw new IOException("Unsupported compress code width: " + maxBits);
        }
        maxMaxCode = 1 << maxBits;
        nBits = 9;
        maxCode = (1 << nBits) - 1;
        // With block mode, 256 is kept for CLEAR and the first new entry is 257.
        freeEnt = blockMode ? CLEAR + 1 : CLEAR;
        prefix = new int[maxMaxCode];
        suffix = new byte[maxMaxCode];
        // Codes 0 to 255 stand for their own byte, so suffix alone gives their string.
        for (int i = 0; i < 256; i++) {
            suffix[i] = (byte) i;
        }
        stack = new byte[maxMaxCode];
        // The stack fills from its end down, so stackTop == stack.length means empty. A string is
        // never longer than the table has codes.
        stackTop = stack.length;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (!started) {
            start();
        }
        if (len == 0) {
            return 0;
        }
        // Decodes only when every byte of the previous string has been handed out.
        if (stackTop == stack.length && !decodeNext()) {
            return -1;
        }
        int n = Math.min(len, stack.length - stackTop);
        System.arraycopy(stack, stackTop, b, off, n);
        stackTop += n;
        return n;
    }

    public long skip(long n) throws IOException {
        byte[] buf = new byte[(int) Math.min(n, 4096)];
        long skipped = 0;
        int r;
        while (skipped < n && (r = read(buf, 0, (int) Math.min(buf.length, n - skipped))) != -1) {
            skipped += r;
        }
        return skipped;
    }

    public int available() {
        return stack == null ? 0 : stack.length - stackTop;
    }

    public boolean markSupported() {
        return false;
    }

    /**
     * Puts the string of the next code on the stack; false at the end of the data.
     */
    private boolean decodeNext() throws IOException {
        while (true) {
            // The table has outgrown the width: once freeEnt passes 511 with 9 bits, 10-bit codes
            // follow. At the largest width maxCode becomes maxMaxCode, which freeEnt never
            // exceeds, so the width stops growing.
            if (freeEnt > maxCode) {
                skipGroup();
                nBits++;
                maxCode = nBits == maxBits ? maxMaxCode : (1 << nBits) - 1;
            }
            int code = readCode();
            if (code == -1) {
                return false;
            }
            // The first code has no previous string, so it must be a plain byte.
            if (oldCode == -1) {
                if (code >= 256) {
                    throw new IOException("Corrupt compress data");
                }
                finChar = oldCode = code;
                stack[--stackTop] = (byte) code;
                return true;
            }
            if (code == CLEAR && blockMode) {
                // The entry made by the next code lands in slot 256, which as CLEAR is never read
                // as a string, so new codes again start at 257.
                freeEnt = CLEAR;
                skipGroup();
                nBits = 9;
                maxCode = (1 << nBits) - 1;
                continue;
            }
            int inCode = code;
            // A code equal to freeEnt is defined by this very step; any larger one cannot have
            // been sent.
            if (code >= freeEnt) {
                // The code being defined right now: its string is the previous one plus its own
                // first character.
                if (code > freeEnt) {
                    throw new IOException("Corrupt compress data");
                }
                stack[--stackTop] = (byte) finChar;
                code = oldCode;
            }
            // Walking the prefixes gives the string's bytes last first, which the stack puts back
            // in order.
            while (code >= 256) {
                stack[--stackTop] = suffix[code];
                code = prefix[code];
            }
            finChar = suffix[code] & 0xff;
            stack[--stackTop] = (byte) finChar;
            // Once the table is full no entries are added, and codes keep their width until a
            // CLEAR.
            if (freeEnt < maxMaxCode) {
                prefix[freeEnt] = oldCode;
                suffix[freeEnt] = (byte) finChar;
                freeEnt++;
            }
            oldCode = inCode;
            return true;
        }
    }

    private int readCode() throws IOException {
        while (bitCount < nBits) {
            int b = in.read();
            if (b == -1) {
                return -1;
            }
            // Bytes join above the bits still held: a 9-bit code takes all of the first byte and
            // the low bit of the second, leaving 7 bits toward the next code.
            bitBuf |= (long) b << bitCount;
            bitCount += 8;
        }
        int code = (int) (bitBuf & ((1 << nBits) - 1));
        bitBuf >>>= nBits;
        bitCount -= nBits;
        codesInGroup++;
        return code;
    }

    private void skipGroup() throws IOException {
        // The codes still owed to the current group of eight: after 5 codes, 3 are skipped; after
        // 8, none.
        int codes = (8 - codesInGroup % 8) % 8;
        for (int i = 0; i < codes && readCode() != -1; i++) {
            // padding
        }
        codesInGroup = 0;
    }
}
