/*
 * Encodes each write as one HTTP chunk, a hex length line, the data and CRLF, sent straight to the
 * wrapped stream with no buffering; close appends the zero-size last chunk once, then closes the
 * target.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The ChunkedOutputStream wraps an OutputStream, performing
 * "chunked" encoding on all data written to the stream.
 */
public final class ChunkedOutputStream extends FilterOutputStream
{
	private static final byte[] CRLF = "\r\n".getBytes();
	private static final byte[] LAST_CHUNK = "0\r\n\r\n".getBytes();

	private boolean finished = false;

	public ChunkedOutputStream(OutputStream out)
	{
		super(out);
	}

	public final void write(int b) throws IOException
	{
		// A single byte becomes a whole chunk of its own: "1", CRLF, the byte, CRLF.
		write(new byte[]{(byte) b});
	}

	public final void write(byte[] data) throws IOException
	{
		write(data, 0, data.length);
	}

	public final void write(byte[] data, int start, int length) throws IOException
	{
		// An empty write is dropped because a zero-length chunk would mark the end of the body.
		if (length == 0)
		{
			return;
		}
		// Example: a 26-byte write gets the header "1a".
		String hexLen = Long.toHexString(length);
		out.write(hexLen.getBytes());
		out.write(CRLF);
		out.write(data, start, length);
		out.write(CRLF);
	}

	private void writeString(String s) throws IOException
	{
		write(s.getBytes());
	}

	public final void flush() throws IOException
	{
		super.flush();
	}

	private void writeLastChunk() throws IOException
	{
		if (!finished)
		{
			out.write(LAST_CHUNK);
			finished = true;
		}
	}

	public final void close() throws IOException
	{
		writeLastChunk();

		super.close();
	}

	private OutputStream getTarget()
	{
		return out;
	}
}
