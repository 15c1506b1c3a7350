/*
 * Passes every write and flush straight to the target stream, including whole arrays in one call,
 * but close only flushes and leaves the target open.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ForwardingOutputStream extends FilterOutputStream
{
	public ForwardingOutputStream(OutputStream deferTo)
	{
		super(deferTo);
	}

	public final void write(int b) throws IOException
	{
		out.write(b);
	}

	public final void write(byte[] b) throws IOException
	{
		out.write(b);
	}

	public final void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}

	public final void flush() throws IOException
	{
		out.flush();
	}

	public final void close() throws IOException
	{
		flush();
	}
}
