/*
 * Accepts only Path values and fills the general tab from a PathInfoProvider. The declared return
 * type requires that this be a kind of ListInfoProvider.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.general.GeneralInfoProvider;
import com.xk72.charles.gui.transaction.general.ListInfoProvider;
import com.xk72.charles.gui.transaction.general.PathInfoProvider;
import com.xk72.charles.model.Path;

public final class PathViewFrame extends GeneralViewFrame {

	public PathViewFrame(Navigable session) {
		super(session);
	}

	public final boolean accepts(Object value) {
		return value instanceof Path;
	}
	
	/**
	 * Static because it is reached from the super constructor, before this object's fields are
	 * set.
	 */
	private static ListInfoProvider createDefaultViewer() {
		return new PathInfoProvider();
	}

	@Override
	protected final GeneralInfoProvider createGeneralInfoProvider() {
		return createDefaultViewer();
	}

}
