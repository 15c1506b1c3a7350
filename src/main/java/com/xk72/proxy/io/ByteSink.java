package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The ByteSink class provides convenience functions for writing
 * String objects, encoded with the platform default charset, to
 * an OutputStream.
 */
public final class ByteSink extends FilterOutputStream
{
	public ByteSink(OutputStream out)
	{
		super(out);
	}

	/**
	 * Uses the platform default charset, unlike ByteLineStream, which uses ISO-8859-1.
	 */
	public final void writeString(String data) throws IOException
	{
		out.write(data.getBytes());
	}

	public final void write(byte[] buf, int off, int len) throws IOException
	{
		// Forwards the whole range in one call instead of FilterOutputStream's byte-by-byte loop.
		out.write(buf, off, len);
	}
}
