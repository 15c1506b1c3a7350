/*
 * Reads lines through the wrapped line stream and keeps the byte count and first-read time of its
 * parent, counting each line together with its terminator.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.util.Date;

/**
 * The TimedInputStream wraps another ByteLineStream, having
 * the same effect as "CountingInputStream(ByteLineStream)".
 */
public final class TimedInputStream extends CountingInputStream implements LineReader
{
	public TimedInputStream(ByteLineStream in)
	{
		super(in);
	}

	public final String readLine() throws IOException
	{
		String data;
		if ((data = ((ByteLineStream) in).readRawLine()) != null)
		{
			// In ISO-8859-1 each char is one byte, so the length is the byte count; "ab\r\n" adds
			// 4.
			count += data.length();
			data = ByteLineStream.stripLineEnding(data);
		}
		if (firstReadTime == null)
			firstReadTime = new Date();
		return data;
	}

	public final String readRawLine() throws IOException
	{
		String s;
		if ((s = ((ByteLineStream) in).readRawLine()) != null)
			count += s.length();
		if (firstReadTime == null)
			firstReadTime = new Date();
		return s;
	}

	public final void unreadLine(String data) throws IOException
	{
		((ByteLineStream) in).unreadLine(data);
		// The count is lowered here so that the pushed-back bytes are counted again when they are
		// read back.
		count -= data.length();
	}
}
