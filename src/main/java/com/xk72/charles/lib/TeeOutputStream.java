/*
 * Duplicates every write, flush and close across two streams, always acting on the first stream
 * before the second.
 */
package com.xk72.charles.lib;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two streams, the first one first.
 */
public class TeeOutputStream extends OutputStream {
   private final OutputStream first;
   private final OutputStream second;

   public TeeOutputStream(final OutputStream first, final OutputStream second) {
      this.first = first;
      this.second = second;
   }

   @Override
   public void write(final int b) throws IOException {
      // If the first write throws, the second stream never receives that data.
      first.write(b);
      second.write(b);
   }

   @Override
   public void write(final byte[] b, final int off, final int len) throws IOException {
      first.write(b, off, len);
      second.write(b, off, len);
   }

   @Override
   public void flush() throws IOException {
      first.flush();
      second.flush();
   }

   @Override
   public void close() throws IOException {
      // The finally block closes the second stream even when closing the first throws.
      try {
         first.close();
      } finally {
         second.close();
      }
   }
}
