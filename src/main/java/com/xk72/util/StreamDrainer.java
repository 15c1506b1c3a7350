package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end in the background and discards the bytes, so a child process never
 * blocks on a full output pipe.
 */
public final class StreamDrainer implements Runnable {

    private final InputStream in;

    private StreamDrainer(InputStream in) {
        this.in = in;
    }

    public static void drain(InputStream in) {
        // Runs on the shared background pool and holds one thread per stream until that stream
        // ends.
        BackgroundTasks.execute(new StreamDrainer(in));
    }

    public void run() {
        byte[] buf = new byte[4096];
        try {
            while (in.read(buf) != -1) {
                // discard
            }
        } catch (IOException e) {
            // the process has gone away
        } finally {
            try {
                // Closed in every case, also after a read error.
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
