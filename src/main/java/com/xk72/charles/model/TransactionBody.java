/*
 * Stores a message body in a byte array up to 100 KB and moves it to a temporary file beyond that.
 * Data arrives all at once through the array constructor, or piece by piece through write. write
 * buffers into a ByteArrayOutputStream until the running size would pass the threshold, then
 * copies the buffer to a file and keeps writing there. flushToBuffer ends the writing phase.
 * getBytes and getInputStream read from whichever of stream, file or array holds the data, caching
 * file contents behind a soft reference, while clear and finalize close the stream and delete the
 * file.
 */
package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

final class TransactionBody {

	private static final Logger LOG = Logger.getLogger("com.xk72.charles.model.TransactionBody");

	/**
	 * 102,400 bytes; a larger body lives in a temporary file instead of on the heap.
	 */
	private static final int MAX_MEMORY_SIZE = 100 * 1024;
	private static final int BYTES_PER_MB = 1024 * 1024;

	/**
	 * Open sink while writing: a ByteArrayOutputStream while the body is small, a FileOutputStream
	 * after spilling, and null after flushToBuffer or clear.
	 */
	private OutputStream stream;
	private File file;
	private byte[] bytes;
	/**
	 * Bytes accepted so far by write, capped by limit.
	 */
	private int size;
	/**
	 * Maximum body size in bytes; write drops anything beyond it.
	 */
	private int limit;
	/**
	 * File contents read by getBytes, held softly so the collector can reclaim them under memory
	 * pressure; any write discards the copy.
	 */
	private SoftReference<byte[]> cachedBytes;
	/**
	 * Directory shared by all bodies' temporary files, created on first need.
	 */
	private static File tempDir;

	{
		// The recording limit is configured in megabytes, so 5 becomes 5,242,880 bytes; with no
		// context it is 0. The initializer runs before the constructor body, which turns 0 or a
		// negative value into no limit.
		this.limit = CharlesContext.getInstance() != null
		             ? CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getLimit() *
		               BYTES_PER_MB
		             : 0;
	}

	public TransactionBody() {
		if (this.limit <= 0) {
			this.limit = Integer.MAX_VALUE;
		}
	}

	/**
	 * Keeps a small array as given, without copying; larger data goes to a temp file, and if that
	 * write throws the error is only logged and the body has no content.
	 */
	public TransactionBody(byte[] data) {
		this();
		if (data.length > MAX_MEMORY_SIZE) {
			try {
				this.file = writeTempFile(data);
			} catch (IOException e) {
				logError(e);
			}
		} else {
			this.bytes = data;
		}
	}

	/**
	 * Uses the same threshold as the constructor, so callers can tell beforehand whether a body
	 * will stay on the heap.
	 */
	public static boolean fitsInMemory(byte[] data) {
		return data.length <= MAX_MEMORY_SIZE;
	}

	public synchronized final void write(byte[] buf, int length) {
		if (this.stream == null) {
			this.stream = new ByteArrayOutputStream();
		}
		// Spills once, on the first write that would push the total past the threshold: size
		// 100,000 plus 5,000 gives 105,000 > 102,400. The buffered bytes are copied to the file
		// and later writes go straight to it.
		if (this.file == null && this.size + length > MAX_MEMORY_SIZE) {
			try {
				this.file = createTempFile();
				this.stream = spillToFile((ByteArrayOutputStream)this.stream, this.file);
			} catch (IOException e) {
				logError(e);
			}
		}
		try {
			// Truncates at the recording limit: with limit 5,242,880 and size 5,242,000, a 2,000
			// byte write keeps only 880 bytes, and once full, later writes store nothing.
			int effectiveLength = Math.min(length, this.limit - this.size);
			this.stream.write(buf, 0, effectiveLength);
			this.size += effectiveLength;
			// Drops the cached file copy so readers see the new bytes.
			this.cachedBytes = null;
		} catch (IOException e) {
			logError(e);
		}
	}

	/**
	 * Finishes writing; an in-memory body becomes the byte array, while a file-backed stream is
	 * closed and the file stays.
	 */
	public synchronized final void flushToBuffer() {
		if (this.stream != null) {
			if (this.stream instanceof ByteArrayOutputStream) {
				this.bytes = ((ByteArrayOutputStream)this.stream).toByteArray();
			} else {
				try {
					this.stream.close();
				} catch (IOException e) {
					logError(e);
				}
			}
			// With the stream gone, reads use the byte array or the file.
			this.stream = null;
		}
	}

	public synchronized final boolean hasContent() {
		// An open stream counts as content even if nothing was written; a file counts only while
		// it is still readable.
		return this.stream != null || this.bytes != null || (this.file != null && this.file.canRead());
	}

	public synchronized final boolean isInMemory() {
		return this.file == null;
	}

	/**
	 * Flushes first so a file stream's buffered bytes reach the disk before the file is opened. An
	 * in-memory body still being written returns a snapshot copy. A file body prefers the soft
	 * cache, otherwise opening a new stream the caller must close, and a missing file gives null.
	 */
	public synchronized final InputStream getInputStream() {
		flushStream();
		if (this.stream != null && this.stream instanceof ByteArrayOutputStream) {
			return new ByteArrayInputStream(((ByteArrayOutputStream)this.stream).toByteArray());
		} else if (this.file != null) {
			byte[] data;
			if (this.cachedBytes != null && (data = this.cachedBytes.get()) != null) {
				return new ByteArrayInputStream(data);
			} else {
				try {
					return new FileInputStream(this.file);
				} catch (FileNotFoundException e) {
					return null;
				}
			}
		} else if (this.bytes != null) {
			return new ByteArrayInputStream(this.bytes);
		}
		return null;
	}

	/**
	 * Checks sources in the same order as getInputStream, but reads a file fully once and caches
	 * the array softly, so repeated calls can return the same array. An in-memory body returns its
	 * stored array itself; null means no content or a failed read.
	 */
	public synchronized final byte[] getBytes() {
		flushStream();
		if (this.stream != null && this.stream instanceof ByteArrayOutputStream) {
			return ((ByteArrayOutputStream)this.stream).toByteArray();
		} else if (this.file != null) {
			byte[] data;
			if (this.cachedBytes != null && (data = this.cachedBytes.get()) != null) {
				return data;
			} else {
				try {
					data = readFileBytes(this.file);
				} catch (IOException e) {
					logError(e);
					return null;
				}
				this.cachedBytes = new SoftReference<byte[]>(data);
				return data;
			}
		} else { return this.bytes; }
	}

	private synchronized void flushStream() {
		if (this.stream != null) {
			try {
				this.stream.flush();
			} catch (IOException e) {
				logError(e);
			}
		}
	}

	private static void logError(IOException e) {
		LOG.log(Level.WARNING, e.toString(), e);
	}

	/**
	 * Close errors are ignored since the body is being discarded; the temp file is deleted and
	 * every reference dropped, so hasContent then returns false.
	 */
	public synchronized final void clear() {
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (IOException e) {
			}
		}
		if (this.file != null) {
			this.file.delete();
		}
		this.stream = null;
		this.bytes = null;
		this.file = null;
		this.cachedBytes = null;
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		clear();
	}

	private static File createTempDir() throws IOException {
		if (tempDir == null) {
			// createTempFile reserves a unique name, which is then deleted and recreated as a
			// directory.
			File tempDirFile = File.createTempFile("charles", null);
			tempDirFile.delete();
			tempDirFile.mkdir();
			tempDirFile.deleteOnExit();
			tempDir = tempDirFile;
		}
		return tempDir;
	}

	private static File createTempFile() throws IOException {
		if (tempDir == null) {
			File tempDirFile = File.createTempFile("charles", null);
			tempDirFile.delete();
			tempDirFile.mkdir();
			tempDirFile.deleteOnExit();
			tempDir = tempDirFile;
		}
		File tempFile = File.createTempFile("charles_body", null, tempDir);
		// The JVM deletes deleteOnExit entries in reverse order of registration, so each file goes
		// before the directory that was registered earlier.
		tempFile.deleteOnExit();
		return tempFile;
	}

	private static File writeTempFile(byte[] data) throws IOException {
		File tempFile = createTempFile();
		FileOutputStream tempStream = new FileOutputStream(tempFile);
		tempStream.write(data);
		tempStream.close();
		return tempFile;
	}

	/**
	 * Returns the file stream still open so write can keep appending; flushToBuffer or clear
	 * closes it.
	 */
	private static OutputStream spillToFile(ByteArrayOutputStream memBuffer, File tempFile)
			throws IOException {
		FileOutputStream stream = new FileOutputStream(tempFile);
		stream.write(memBuffer.toByteArray());
		return stream;
	}

	private static byte[] readFileBytes(File file) throws IOException {
		// We don't support multi-gigabyte message bodies
		int length = (int) file.length();
		byte[] bytes = new byte[length];
		FileInputStream istream = new FileInputStream(file);
		int remaining = length;
		int offset = 0;
		// One read may return fewer bytes than asked, so reading repeats until the array is full.
		while (remaining > 0) {
			int readBytes = istream.read(bytes, offset, remaining);
			remaining -= readBytes;
			offset += readBytes;
		}
		istream.close();
		return bytes;
	}

}
