package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The LimitedInputStream wraps another InputStream, imposing
 * a limit on the number of bytes that can be read from the
 * stream.
 *
 * Reads beyond the limit report end of stream; no exception
 * is thrown.
 */
public final class LimitedInputStream extends FilterInputStream
{
	private final long limit;
	/**
	 * Counts only bytes actually returned or skipped, never the amounts requested.
	 */
	private long position;

	public LimitedInputStream(InputStream in, long limit)
	{
		super(in);
		this.limit = limit;
		this.position = 0;
	}

	public final int read() throws IOException
	{
		if (position < limit)
		{
			int val = in.read();
			if (val != -1)
			{
				position++;
				return val;
			}
		}
		return -1;
	}

	public final int read(byte[] data) throws IOException
	{
		return read(data, 0, data.length);
	}

	public final int read(byte[] data, int offset, int length) throws IOException
	{
		// With limit 100, position 90 and length 20, length becomes 10; at position 100 the read
		// returns -1.
		if (position + length >= limit)
		{
			length = (int) (limit - position);
			if (length <= 0)
				return -1;
		}

		int numRead = in.read(data, offset, length);
		if (numRead > 0)
			position += numRead;
		return numRead;
	}

	public final long skip(long length) throws IOException
	{
		// At the limit, length becomes 0, so nothing is skipped.
		if (position + length >= limit)
			length = limit - position;
		long skipped = in.skip(length);
		position += skipped;
		return skipped;
	}

	public final int available() throws IOException
	{
		int avail = in.available();
		// Clamped the same way, so the result never reports bytes past the limit.
		if (position + avail >= limit)
			avail = (int) (limit - position);
		return avail;
	}

	private long getPosition()
	{
		return position;
	}
}
