/*
 * Keeps one document listener attached to whichever document a text component currently holds.
 * When the component's document property changes, the listener moves from the old document to the
 * new one, so edits in a replaced document are still tracked.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

final class DocumentListenerRebinder implements PropertyChangeListener {
	private DocumentListener listener;
	private ProtocolBuffersBodyEditor owner;

	DocumentListenerRebinder(final ProtocolBuffersBodyEditor owner, final DocumentListener listener) {
		this.listener = listener;
	}

	/**
	 * Both old and new values are cast to Document, so either one being null would throw
	 * NullPointerException here.
	 */
	public final void propertyChange(final PropertyChangeEvent evt) {
		((Document)evt.getOldValue()).removeDocumentListener(listener);
		((Document)evt.getNewValue()).addDocumentListener(listener);
	}
}
