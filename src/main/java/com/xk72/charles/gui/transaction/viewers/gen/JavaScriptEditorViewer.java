/*
 * Text editor viewer for JavaScript that adds no editor configuration and only applies the editor
 * font for text/javascript when preparing the editor.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.transaction.viewers.AbstractTextViewer;

import javax.swing.JEditorPane;

public final class JavaScriptEditorViewer extends AbstractTextViewer {

	public JavaScriptEditorViewer(boolean readOnly) {
		super(readOnly, false);
	}

	@Override
	protected final void configureEditor(JEditorPane editorPane) {}

	@Override
	protected final void prepareEditor(JEditorPane editorPane) {
		FontUtils.applyEditorFont(editorPane, "text/javascript");
	}

}
