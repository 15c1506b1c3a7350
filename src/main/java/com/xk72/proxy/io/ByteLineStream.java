package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;

/**
 * The ByteLineStream class reads lines from a pushback input
 * stream as ISO-8859-1 encoded String objects.
 */
public final class ByteLineStream extends PushbackInputStream implements LineReader
{
	private static String charset = "ISO-8859-1";

	/** Scratchpad buffer used by the line reading methods. */
	private byte[] lineBuf;
	/** Used internally to store data in the mark() method. */
	private byte[] markBuf = null;
	/** Used internally to store current byte offset in markBuf. */
	private int markPos = -1;

	public ByteLineStream(InputStream in)
	{
		// 8192 bytes of pushback; unreadLine and reset must fit in what is left of that space.
		super(in, 8192);
	}

	/**
	 * Returns true if pushed-back data is buffered, indicating
	 * that a subsequent read will not lead to blocking.
	 */
	public final boolean hasBufferedData()
	{
		// pos and buf are PushbackInputStream's fields; pos equals buf.length when nothing is
		// pushed back.
		return pos != buf.length;
	}

	/**
	 * Blocks until the next byte arrives and pushes it back onto the stream; at EOF nothing is
	 * pushed back.
	 */
	public final void waitForData() throws IOException
	{
		int b = read();
		if (b != -1)
			unread(b);
	}

	/**
	 * Reads a single line from the input stream, without its line
	 * ending.  LF and CRLF terminate a line; a lone CR is kept as data.
	 *
	 * Returns null at EOF.
	 */
	public final String readLine() throws IOException
	{
		int b;

		// This local hides the inherited pushback field pos; here it indexes lineBuf.
		int pos = 0;

		if (lineBuf == null)
			lineBuf = new byte[128];

		if ((b = read()) == -1)
			return null;

		while (b != -1)
		{
			// End of line?
			if (b == '\r')
			{
				int next;
				// A CR not followed by LF stays in the line, and the byte read after it is pushed
				// back.
				if ((next = read()) == '\n')
					break;
				unreadByte(next);
			}
			else if (b == '\n')
				break;

			// Append byte to line buffer
			appendByte(pos++, b);

			// Read next byte
			b = read();
		}

		// ISO-8859-1 maps every byte to one char, so no byte is lost or merged.
		return new String(lineBuf, 0, pos, "ISO-8859-1");
	}

	/**
	 * Reads a single raw line from the input stream.  LF and CRLF
	 * terminate a line; a lone CR is kept as data.  The terminating
	 * sequence is included in the returned line.
	 * A return value of null, instead of an empty string, is used to
	 * signify EOF.
	 */
	public final String readRawLine() throws IOException
	{
		int b;

		int pos = 0;

		if (lineBuf == null)
			lineBuf = new byte[128];

		if ((b = read()) == -1)
			return null;

		while (b != -1)
		{
			appendByte(pos++, b);

			// End of line?
			if (b == '\r')
			{
				// A lone CR is kept as data; the byte after it is pushed back and read again as
				// the next byte.
				if ((b = read()) == '\n')
				{
					// Negates effect of subsequent read()
					appendByte(pos++, b);
					break;
				}
				else
					unreadByte(b);
			}
			else if (b == '\n')
				break;

			// Read next byte
			b = read();
		}
		return new String(lineBuf, 0, pos, "ISO-8859-1");
	}

	/**
	 * Reads a raw line, including its terminating sequence, into
	 * a given buffer, reading at most about len bytes.
	 *
	 * The number of bytes written to the buffer is returned,
	 * or -1 at EOF.
	 */
	public final int readLineInto(byte[] buf, int off, int len) throws IOException
	{
		int b;
		int pos = 0;

		if ((b = read()) == -1)
			return -1;

		// A line longer than len comes back in pieces; a piece with no line ending means the line
		// continues.
		while (b != -1 && pos < len)
		{
			buf[off + (pos++)] = (byte) b;

			// End of line?
			if (b == '\r')
			{
				if ((b = read()) == '\n')
				{
					buf[off + (pos++)] = (byte) b;
					break;
				}
				else
					unreadByte(b);
			}
			else if (b == '\n')
				break;

			// Read next byte
			b = read();
		}

		return pos;
	}

	/**
	 * Reads and discards lines from the stream until the first non-blank
	 * line is encountered, which is then pushed back onto the stream.
	 */
	public final void skipBlankLines() throws IOException
	{
		String line;

		// At EOF the blank lines already read are consumed and nothing is pushed back.
		if ((line = readRawLine()) == null)
			return;

		// read through blankline(s)
		while (stripLineEnding(line).length() == 0)
		{
			if ((line = readRawLine()) == null)
				return;
		}

		// Push back first non-blank line
		unreadLine(line);
	}

	/**
	 * Removes CRLF/CR/LF line ending from a given String.
	 * If the String ends in something other than a line ending,
	 * it is returned unchanged.
	 */
	public static String stripLineEnding(String line)
	{
		// CRLF is checked first, so "abc" plus CRLF loses both bytes, while "abc" plus a lone CR
		// or LF loses one.
		if (line.endsWith("\r\n"))
			return line.substring(0, line.length() - 2);
		else if (line.endsWith("\r") || line.endsWith("\n"))
			return line.substring(0, line.length() - 1);

		return line;
	}

	/** Grows (if necessary), then inserts a byte into the linebuffer. */
	private void appendByte(int pos, int b)
	{
		// Grows in steps of 128 bytes, so the 129th byte makes the buffer 256 bytes.
		if (pos >= lineBuf.length)
		{
			byte[] oldBuf = lineBuf;
			lineBuf = new byte[oldBuf.length + 128];
			System.arraycopy(oldBuf, 0, lineBuf, 0, oldBuf.length);
		}

		lineBuf[pos] = (byte) b;
	}

	/** Pushes back a byte just read, unless it is EOF, and drops it from the mark buffer. */
	private void unreadByte(int b) throws IOException
	{
		if (b == -1)
			return;
		unread(b);
		if (markPos > 0)
			markPos--;
	}

	/** Converts a String to an ISO-8859-1 encoded array of bytes. */
	public static byte[] toIsoBytes(String data)
	{
		try
		{
			return data.getBytes("ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			// ISO-8859-1 must be supported by every Java platform, so this branch is not expected
			// to run.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Recodes a given String, assuming it's currently stored
	 * in ISO-8859-1 format, to a String stored using another character
	 * encoding.
	 */
	public static String recodeString(String s, String encoding) throws UnsupportedEncodingException
	{
		// Undoes an ISO-8859-1 decode: the bytes C3 A9 read as "Ã©" become "é" when recoded as
		// UTF-8.
		return new String(toIsoBytes(s), encoding);
	}

	/** Pushes a given line back onto the stream, converting to bytes in the process. */
	public final void unreadLine(String data) throws IOException
	{
		// Throws IOException if the bytes exceed the remaining pushback space.
		unread(toIsoBytes(data));
	}

	/** Reads exactly b.length bytes from this input stream into the byte array. */
	private void readFully(byte b[]) throws IOException
	{
		readFully(b, 0, b.length);
	}


	/**
	 * Reads exactly len bytes from the input stream into the
	 * byte array.
	 */
	private void readFully(byte b[], int off, int len) throws IOException
	{
		if (len < 0)
			throw new IndexOutOfBoundsException();
		int n = 0;
		while (n < len)
		{
			int count = read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
	}

	/** Converts a byte array containing ISO-8859-1 encoded data into a String. */
	public static String toIsoString(byte[] buf)
	{
		try
		{
			return new String(buf, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Marks the current position in this input stream. A subsequent
	 * call to the reset method repositions this stream at the last marked
	 * position so that subsequent reads re-read the same bytes.
	 *
	 * The readlimit arguments tells this input stream to allow that many
	 * bytes to be read before the mark position gets invalidated.
	 */
	public final synchronized void mark(int readlimit)
	{
		// A large enough earlier buffer is reused; only markPos is reset.
		if (markBuf == null || markBuf.length < readlimit)
			markBuf = new byte[readlimit];
		markPos = 0;
	}

	/**
	 * Repositions this stream to the position at the time the mark
	 * method was last called on this input stream.
	 * Any bytes that were read subsequent to the mark() call will
	 * be re-read.
	 */
	public final synchronized void reset() throws IOException
	{
		// markPos is also -1 after more than readlimit bytes have been read since mark().
		if (markPos < 0)
			throw new IOException("No valid mark point established.");

		// Unread putative mark-buffered data
		unread(markBuf, 0, markPos);
		// A second reset fails until mark() is called again.
		markPos = -1;
	}

	/**
	 * Skips over and discards n bytes of data from this input
	 * stream.
	 */
	public final long skip(long n) throws IOException
	{
		if (n <= 0)
		{
			return 0;
		}
		long remaining = n;
		int nr;

		// Skipping goes through read(), so skipped bytes are recorded for reset as well.
		byte[] localSkipBuffer = new byte[1024];

		while (remaining > 0)
		{
			nr = read(localSkipBuffer, 0, (int) Math.min(1024, remaining));
			if (nr < 0)
			{
				break;
			}
			remaining -= nr;
		}

		return n - remaining;
	}

	/** Reads into an array of bytes. */
	public final int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	/** Reads into an array of bytes. */
	public final int read(byte[] b, int off, int len) throws IOException
	{
		int numRead;
		// Pushed-back bytes are returned on their own, so a read never waits for more after them.
		// Bytes are recorded only while a mark is active and still has room in markBuf.
		if ((numRead = super.read(b, off, pos < buf.length ? Math.min(len, buf.length - pos) : len)) > 0 && reserveMark(numRead))
		{
			System.arraycopy(b, off, markBuf, markPos, numRead);
			markPos += numRead;
		}
		return numRead;
	}

	/** Reads a single byte. */
	public final int read() throws IOException
	{
		int b;
		if ((b = super.read()) >= 0 && reserveMark(1))
			markBuf[markPos++] = (byte) b;
		return b;
	}

	/** Reserves a portion of the mark-buffer's available space. */
	private boolean reserveMark(int len)
	{
		if (markPos < 0)
			return false;

		// The mark buffer never grows; with readlimit 10 and markPos 8, a 4-byte read invalidates
		// the mark.
		if (markPos + len > markBuf.length)
		{
			markPos = -1;
			return false;
		}

		return true;
	}
}
