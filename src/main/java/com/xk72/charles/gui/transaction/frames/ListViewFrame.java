/*
 * Accepts only ModelNode arrays and supplies a new ListInfoProvider for the general tab.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.general.GeneralInfoProvider;
import com.xk72.charles.gui.transaction.general.ListInfoProvider;
import com.xk72.charles.model.ModelNode;

/**
 * General frame for several nodes (a ModelNode[] value), shown with a ListInfoProvider.
 */
public final class ListViewFrame extends GeneralViewFrame {

	public ListViewFrame(Navigable session) {
		super(session);
	}
	
	public final boolean accepts(Object value) {
		return value instanceof ModelNode[];
	}

	/**
	 * Static, so it can run from the super constructor before any field of this class is set.
	 */
	private static ListInfoProvider createDefaultViewer() {
		return new ListInfoProvider();
	}

	@Override
	protected final GeneralInfoProvider createGeneralInfoProvider() {
		return createDefaultViewer();
	}
	
}
