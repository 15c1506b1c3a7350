package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The ChunkedInputStream decodes data received in "chunked"
 * transfer encoding.
 */
public final class ChunkedInputStream extends FilterInputStream
{
    private byte[] singleByte = new byte[1];
    /**
     * -1 means the next read must first parse a chunk-size line; once a chunk is fully consumed
     * the value goes back to -1.
     */
    private long chunkRemaining = -1;
    private boolean finished = false;

    public ChunkedInputStream(InputStream in)
    {
        super(in);
    }

    public final synchronized int read() throws IOException
    {
        int num;
        // A single-byte read goes through the block read, so chunk boundaries are handled in one
        // place.
        if ((num = read(singleByte, 0, 1)) == 1)
            return singleByte[0] & 0xff;
        return -1;
    }

    public final synchronized int read(byte[] data, int offset, int count) throws IOException
    {
        if (finished)
            return -1;

        // Start a new chunk?
        if (chunkRemaining == -1)
        {
            try
            {
                chunkRemaining = readChunkSize(in);
            }
            catch (ParseException e)
            {
                throw new IOException(e.toString());
            }
            catch (EOFException e)
            {
                // EOF where a size line should start ends the body quietly instead of raising an
                // error.
                finished = true;
                return -1;
            }
        }

        // A size of 0 skips this block and ends the stream; any trailer lines and the final blank
        // line are consumed from the underlying stream.
        if (chunkRemaining > 0)
        {
            // Read a block from the curent chunk
            if (count > chunkRemaining)
                count = (int) chunkRemaining;
            // count is clamped so one read never runs past the chunk data into its CRLF; with 5
            // bytes left and count 8192, at most 5 bytes are read.
            int num;
            if ((num = in.read(data, offset, count)) == -1)
                throw new EOFException("Premature EOF encountered");
            // A short read leaves chunkRemaining positive, and the next call continues the same
            // chunk.
            chunkRemaining -= num;
            if (chunkRemaining == 0)
            {
                // end of current chunk


                // skip trailing CRLF
                in.read();
                // Neither byte is checked against CR or LF.
                in.read();

                chunkRemaining = -1;

            }
            return num;
        }

        // Consume any trailer lines up to and including the final blank line
        int b, lineLen;
        do
        {
            lineLen = 0;
            while ((b = in.read()) >= 0 && b != '\n')
                if (b != '\r')
                    lineLen++;
        }
        while (b >= 0 && lineLen > 0);

        finished = true;
        return -1;
    }

    /** Read the size of a chunk from the data stream. */
    private static long readChunkSize(InputStream in) throws ParseException, IOException
    {
        int b;
        // Sixteen hex digits fill a long; a seventeenth digit stops the loop with no line ending,
        // so the line is rejected.
        byte[] lenBuf = new byte[16];
        int lenLen = 0;

        // Read leading spaces
        while ((b = in.read()) > 0 && (b == ' ' || b == '\t'))
        {
            // Do nothing except absorb
        }
        if (b < 0)
        {
            throw new EOFException("Premature EOF while reading chunk length");
        }

        lenBuf[lenLen++] = (byte) b;
        // Now read until:
        // - Run out of buffer space
        // - Reach EOF
        // - Find a space or tab
        // - Find a semicolon
        // - Find CR
        // - Find LF
        while ((b = in.read()) > 0 && b != '\r' && b != '\n' && b != ' ' && b != '\t' && b != ';' && lenLen < lenBuf.length)
            lenBuf[lenLen++] = (byte) b;

        // Skip trailing spaces and tabs
        while ((b == ' ' || b == '\t') && (b = in.read()) > 0);

        // If we found a semicolon, read up to a line ending
        if (b == ';')
        {
            while ((b = in.read()) > 0 && b != '\r' && b != '\n');
        }
        if (b < 0)
        {
            throw new EOFException("Premature EOF while reading chunk length");
        }

        // Chunk length should be followed by LF or CRLF
        if (b == '\n' || (b == '\r' && in.read() == '\n'))
        {
            try
            {
                // Parsed as hex, so "1a" gives 26.
                return Long.parseLong(new String(lenBuf, 0, lenLen, "8859_1").trim(), 16);
            }
            catch (NumberFormatException e)
            {
                throw new ParseException("Didn't find valid chunk length: " + new String(lenBuf, 0, lenLen, "8859_1"));
            }
        }
        // No valid line ending after the chunk length
        throw new ParseException("Didn't find valid chunk length: " + new String(lenBuf, 0, lenLen, "8859_1"));
    }

    public final synchronized long skip(long nchars) throws IOException
    {
        // Skips at most to the end of the current chunk; the buffer is at most 8192 bytes.
        byte[] buf = new byte[(int) Math.min(nchars, 8192)];
        int num;
        if ((num = read(buf, 0, buf.length)) > 0)
            return num;
        return 0;
    }

    public final synchronized int available() throws IOException
    {
        if (finished)
            return 0;

        if (chunkRemaining != -1)
            return (int) chunkRemaining + in.available();

        return in.available();
    }
}
