/*
 * Counts the bytes that come through from the wrapped stream and records the time of the first
 * read call; the fields are protected so a subclass can update the same totals from its own read
 * methods.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * The CountingInputStream wraps an InputStream, keeping track
 * of the total number of bytes read from the stream.
 *
 * The CountingInputStream can also remember the date/time when
 * data was first read from the stream.
 */
public class CountingInputStream extends FilterInputStream
{
    protected long count;
    protected Date firstReadTime;

    public CountingInputStream(InputStream in)
    {
        super(in);
    }

    public long skip(long n) throws IOException
    {
        // Adds whatever the wrapped stream reports as skipped, which may be fewer bytes than were
        // requested.
        n = in.skip(n);
        count += n;
        return n;
    }

    public int read() throws IOException
    {
        int res;
        // End of stream (-1) adds nothing to the count.
        if ((res = in.read()) != -1)
            count++;
        // The time is taken after the first read returns, even when that read hit end of stream.
        if (firstReadTime == null)
            firstReadTime = new Date();
        return res;
    }

    public int read(byte[] buf) throws IOException
    {
        int res;
        // Reads straight from the wrapped stream, not through the three-argument overload, so each
        // byte is counted once.
        if ((res = in.read(buf)) != -1)
            count += res;
        if (firstReadTime == null)
            firstReadTime = new Date();
        return res;
    }

    public int read(byte[] arr, int off, int len) throws IOException
    {
        int res;
        if ((res = in.read(arr, off, len)) != -1)
            count += res;
        if (firstReadTime == null)
            firstReadTime = new Date();
        return res;
    }

    public final long getCount()
    {
        return count;
    }

    public final void resetCount()
    {
        count = 0;
    }

    public final Date getFirstReadTime()
    {
        return firstReadTime;
    }

    public final void resetFirstReadTime()
    {
        firstReadTime = null;
    }

    public final void resetCounters()
    {
        resetCount();
        resetFirstReadTime();
    }
}
