/*
 * Copies one input stream to one output stream on a background task and records progress, idle
 * time and the first I/O error for other threads. start() sets the flags and hands run() to
 * BackgroundTasks. run() reads fixed-size chunks, writes and sometimes flushes each one, passes it
 * to the onData hook and stamps lastActivity. On end of input, an IOException or a stop() request,
 * run() marks the copy finished and wakes waiting threads. The wait and query methods only poll or
 * read the volatile fields, so they can be called from any thread.
 */
package com.xk72.proxy.io;

import com.xk72.util.BackgroundTasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamCopier implements Runnable {
	private static final Logger logger = Logger.getLogger("com.xk72.proxy.io.StreamCopier");

	/**
	 * Size of each read, and the flush threshold: a read returning fewer bytes than this causes a
	 * flush.
	 */
	private static final int BUFFER_SIZE = 28960;

	private final InputStream input;
	private final OutputStream output;
	/**
	 * Set by the copy thread to the exception that ended the loop; stays null when the loop ended
	 * at end of input or after stop().
	 */
	private volatile IOException error;
	private volatile int bytesCopied;
	private volatile boolean running;
	private volatile boolean finished;
	/**
	 * Millisecond timestamp set before the first read and after each chunk is handled; the idle
	 * helpers measure against it.
	 */
	private volatile long lastActivity;

	public StreamCopier(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	/**
	 * Clears finished before scheduling, so isActive() is already true when start() returns;
	 * synchronized with the final block of run().
	 */
	final public synchronized void start() {
		running = true;
		finished = false;
		BackgroundTasks.execute(this);
	}

	@Override
	public void run() {
        int r;

        try {
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest(this + " starting");
            }
			final byte[] b = new byte[BUFFER_SIZE];
			lastActivity = System.currentTimeMillis();
			bytesCopied = 0;
			// running is only checked between reads, so stop() takes effect after the current
			// blocking read returns; a result of -1 ends the loop normally.
			while (running && (r = input.read(b, 0, b.length)) >= 0) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest(this + " READ: " + r + ": " + new String(b, 0, r));
                }
				output.write(b, 0, r);
				bytesCopied += r;
				// Flushes when the read did not fill the buffer or nothing more is buffered, so
				// short messages go out at once; a single 100-byte read is flushed straight away.
				if ((r < BUFFER_SIZE) || (input.available() == 0)) {
					output.flush();
				}
				// Runs after the write, with the reused buffer, the count from this read and the
				// running total; a subclass must copy any bytes it keeps, because the next read
				// overwrites b.
				onData(b, r, bytesCopied);
				lastActivity = System.currentTimeMillis();
			}
		} catch (IOException ex) {
			// Stored rather than thrown because run() executes on a background task; callers read
			// it through getError() once isActive() is false.
			error = ex;
		} finally {
			// Flushes even after a failure; a second exception here is dropped so error keeps the
			// first one.
			try {
				output.flush();
			}
			catch (IOException ex) {}
		}

        // Updates the flags under the monitor before notifyAll(), so a thread waiting on
        // isActive() sees finished when it wakes.
        synchronized (this) {
            running = false;
            finished = true;
            notifyAll(); // Wake up any threads that are waiting for the copy to finish
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest(this + " ended");
            }
        }
	}

	final public void stop() {
		// Does not close either stream.
		running = false;
	}

    final private void waitForFinish() throws InterruptedException {
        synchronized (this) {
            while (isActive()) {
                wait();
            }
        }
    }

    /**
	 * Waits for a period of inactivity in the input.
	 */
	final public long waitForIdle(final long idleTimeMs) {
        long dt;
        try {
            // Try to sleep until we have been idle for 250 ms since the last activity
            while (running && (dt = idleTime()) < 250) {
                Thread.sleep(250 - dt);
            }
        } catch (InterruptedException e) {
        }

        // Returns the last activity stamp so a caller can later pass it to waitForIdleSince or
        // isIdleSince; an interrupt ends the wait early.
        return lastActivity;
	}

    /**
     * Waits until activity newer than lastActivity has been recorded, polling every 250 ms, and
     * then until 250 ms pass with no further chunk; returns as soon as running is false. With a
     * given stamp of 1000 and new data stamped at 1100, a check at 1200 sleeps 150 ms and then
     * returns.
     */
    final public void waitForIdleSince(final long idleTimeMs, long lastActivity) {
        try {
            // Try to sleep until we have been idle for 250 ms since the last activity
            while (running) {
                final long dt = idleTime();
                if (this.lastActivity < lastActivity) {
                    // still waiting
                    Thread.sleep(250);
                }
                else if (dt >= 250) {
                    return;
                }
                else {
                    Thread.sleep(250 - dt);
                }
            }
        } catch (InterruptedException e) {
        }
    }

    final private long idleTime() {
        return System.currentTimeMillis() - lastActivity;
    }

	final public boolean isIdleSince(final long lastActivity) {
		// True when no chunk has been handled after the given stamp.
		return this.lastActivity <= lastActivity;
	}

	protected void onData(byte[] b, int off, int bytesCopied) {
	}

    /**
     * Also true before start() is first called, because finished starts false.
     */
    final public boolean isActive() {
        return !finished;
	}

    final public IOException getError() {
		return error;
	}

    final public int getBytesCopied() {
		return bytesCopied;
	}

}
