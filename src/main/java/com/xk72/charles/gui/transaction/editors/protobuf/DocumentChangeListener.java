/*
 * Sets the owning editor's modified flag whenever its text document gets an insert, a removal or
 * an attribute change, so that the editor's commitChanges re-encodes the text only after some
 * edit.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {
	private ProtocolBuffersBodyEditor owner;

	DocumentChangeListener(final ProtocolBuffersBodyEditor owner) {
		this.owner = owner;
	}

	public final void insertUpdate(final DocumentEvent e) {
		owner.modified = true;
	}

	public final void removeUpdate(final DocumentEvent e) {
		owner.modified = true;
	}

	public final void changedUpdate(final DocumentEvent e) {
		owner.modified = true;
	}
}
