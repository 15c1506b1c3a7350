package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

/**
 * An image body as the image, drawn by ImageBodyViewer (PNG, GIF, JPEG, and BMP and ICO through
 * image4j). The text panel is there for subclasses that keep their own text.
 */
public class ImageViewer extends BodyViewer {

	/**
	 * One instance is shared by all image viewers. Matching and the view are both delegated to it,
	 * so the text panel is never filled here.
	 */
	private static final ImageBodyViewer images = new ImageBodyViewer();

	public ImageViewer() {
		this(false);
	}

	protected ImageViewer(boolean editable) {
		super(createTextPanel(editable, "text/plain"));
	}

	@Override
	public final String getName() {
		return "Image";
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.IMAGE;
	}

	@Override
	public final boolean matches(Transaction t, int side) {
		return images.matches(t, side);
	}

	@Override
	protected final TableColumns createView(Transaction t, int side) {
		return images.createView(t, side);
	}
}
