package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The CountingOutputStream wraps an OutputStream, keeping
 * track of the total number of bytes written to the stream.
 *
 * The CountingOutputStream can also remember the date/time
 * when data was first written to the stream.
 */
public final class CountingOutputStream extends FilterOutputStream
{
    private long count;
    /**
     * 0 means nothing has been written yet; the time is taken once, on the first write.
     */
    private long firstWriteTime;

    public CountingOutputStream(OutputStream out)
    {
        super(out);
    }

    public final void write(byte[] data, int start, int length) throws IOException
    {
        // The count is updated only after the underlying write returns, so a write that throws is
        // not counted.
        out.write(data, start, length);
        count += length;
        if (firstWriteTime == 0)
            firstWriteTime = System.currentTimeMillis();
    }

    public final void write(byte[] data) throws IOException
    {
        // Counts the full array length.
        out.write(data);
        count += data.length;
        if (firstWriteTime == 0)
            firstWriteTime = System.currentTimeMillis();
    }

    public final void write(int b) throws IOException
    {
        out.write(b);
        // One byte per call, whatever the int's high bits are.
        count++;
        if (firstWriteTime == 0)
            firstWriteTime = System.currentTimeMillis();
    }

    public final long getCount()
    {
        return count;
    }

    private void resetCount()
    {
        count = 0;
    }

    private long getFirstWriteTime()
    {
        return firstWriteTime;
    }

    private void resetFirstWriteTime()
    {
        firstWriteTime = 0;
    }

    /**
     * Clears the count and the time together, so the next write records a new first-write time.
     */
    private void resetAll()
    {
        resetCount();
        resetFirstWriteTime();
    }
}
