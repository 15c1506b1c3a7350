package com.xk72.charles.export;

import com.xk72.charles.model.TransactionCollector;

import java.io.OutputStream;

/**
 * Offers the "saz" file extension under the display name "Fiddler session".
 */
public final class FiddlerSazExporter extends AbstractSessionExporter {
   private static String EXTENSION = "saz";
   private static String DESCRIPTION = "Fiddler session";

   public FiddlerSazExporter() {
   }

   @Override
   public final void exportTransactions(TransactionCollector collector, OutputStream stream) {}

   @Override
   public final String getFileExtension() {
      return EXTENSION;
   }

   @Override
   public final String getDisplayName() {
      return DESCRIPTION;
   }
}
