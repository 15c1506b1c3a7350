package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.transaction.ContentViewer;

/**
 * The Overview tab of a view frame.
 */
public interface GeneralViewer extends ContentViewer {
}
