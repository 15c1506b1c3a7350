/*
 * Copies a transaction's response body, as an image when it is one and as text otherwise.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.gen.ImageBodyViewer;
import com.xk72.charles.model.Transaction;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;

public class CopyToClipboardAction$Response extends CopyToClipboardAction {
  private final Transaction transaction;

  public CopyToClipboardAction$Response(Transaction transaction) {
    super("Copy Response");
    this.transaction = transaction;
  }

  protected Transferable getBody() throws IOException {
    Transferable result;
    
    // The image path needs a response header and a positive size; anything else, including an
    // empty body, takes the text path.
    if (transaction.getResponseHeader() != null && transaction.getResponseSize() > 0 && ImageBodyViewer.isImage(transaction))
      result = new ImageTransferable(transaction.getDecodedResponseBody());
    else {
      String stringResponse = transaction.getDecodedResponseBodyAsString();
      // A null string gives a null result, which the base class treats as nothing to copy.
      result = stringResponse != null ? new StringSelection(stringResponse) : null;
    }

    return result;
  }
}
