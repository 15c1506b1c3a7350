package com.xk72.charles.gui.lib;

/**
 * Something whose unsaved changes are tracked.
 */
public interface DirtyTrackable {

	boolean isDirty();

	/**
	 * False clears the mark, for example once the changes are saved.
	 */
	void setDirty(boolean dirty);

	/**
	 * Marks it as changed.
	 */
	void setDirty();

}
