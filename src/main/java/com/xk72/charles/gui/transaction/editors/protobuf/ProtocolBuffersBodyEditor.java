/*
 * Text editor for Protocol Buffers bodies that turns the edited text back into binary protobuf on
 * commit. showTransaction records which transaction and body index to write to, and buildView
 * records the decode context. A document listener sets the modified flag on each edit, and
 * buildView clears it. commitChanges re-encodes only when that flag is set. For a delimited list,
 * the text is split on a separator line, each part is parsed with the context's descriptor and
 * extension registry, and each message is written length-prefixed. Otherwise the whole text
 * becomes a single message.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTextViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentListener;

public final class ProtocolBuffersBodyEditor extends ProtobufTextViewer {
	private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor");

	private Transaction transaction;
	private int index;
	private DecodeResult context;

	/**
	 * Written by DocumentChangeListener on document events and read by commitChanges; it is
	 * cleared after each buildView.
	 */
	volatile boolean modified = false;

	public ProtocolBuffersBodyEditor() {
		super(true);

		final DocumentListener listener = new DocumentChangeListener(this);
		// The listener goes on the current document, and the rebinder moves it across when the
		// text component is given a new document.
		editor.getTextComponent().getDocument().addDocumentListener(listener);
		editor.getTextComponent().addPropertyChangeListener("document", new DocumentListenerRebinder(this, listener));
	}

	private void markModified() {
		modified = true;
	}

	@Override
	public final TableColumns showTransaction(final Transaction transaction, final int index) {
		this.transaction = transaction;
		this.index = index;
		return super.showTransaction(transaction, index);
	}

	@Override
	protected final TableColumns buildView(final DecodeResult context, final Transaction transaction) {
		this.context = context;
		final TableColumns columns = super.buildView(context, transaction);
		// Cleared after super.buildView, so any document events fired while the view is being
		// filled do not count as user edits.
		this.modified = false;
		return columns;
	}

	@Override
	public final boolean commitChanges() {
		if (!super.commitChanges())
			return false;

		// Unedited text is never re-parsed, so an untouched view leaves the body bytes exactly as
		// they were.
		if (transaction != null && modified) {
			try {
				final String text = editor.getTextComponent().getText();

				if (context.isDelimitedList()) {
					final ByteArrayOutputStream stream = new ByteArrayOutputStream();
					int start = 0;
					// Each separator-delimited chunk becomes one message. For example, "a: 1\n" +
					// separator + "a: 2\n" yields two messages. Text ending in a separator adds no
					// empty trailing message, and empty text gives an empty body.
					while (start < text.length()) {
						final int idx = text.indexOf(">--------------------------------next message--------------------------------<\n", start);
						final String messageText;

						if (idx < 0) {
							messageText = text.substring(start);
							start = text.length();
						} else {
							messageText = text.substring(start, idx);
							// skip past the separator line
							start = idx + 79;
						}

						final Message.Builder builder = DynamicMessage.newBuilder(context.getMessageDescriptor());
						// TextFormat parse errors are IOExceptions, so malformed text ends in the
						// catch below and commitChanges returns false.
						TextFormat.merge(messageText, context.getExtensionRegistry().getRegistry(), builder);
						final com.google.protobuf.Message message = builder.build();
						message.writeDelimitedTo(stream);
					}
					setBody(transaction, index, stream.toByteArray());
				} else {

					final Message.Builder builder = DynamicMessage.newBuilder(context.getMessageDescriptor());
					TextFormat.merge(text, context.getExtensionRegistry().getRegistry(), builder);
					final com.google.protobuf.Message message = builder.build();

					// A single message is written without a length prefix, unlike the
					// delimited-list branch.
					setBody(transaction, index, message.toByteArray());
				}
			} catch (final IOException ex) {
				logger.log(Level.WARNING, ex.toString(), ex);
				// The user sees the error, and returning false reports that the commit did not
				// happen.
				CharlesContext.getInstance().error("Failed to parse and serialise Protobuf message: " + ex.getMessage());
				return false;
			}
		}

		return true;
	}
}
