package com.xk72.charles.gui.lib;

import javax.swing.JTextArea;

/**
 * A text area that shows new text from its start, rather than scrolled to the end where setting
 * the text leaves the caret.
 */
public class ScrollControlledTextArea extends JTextArea {

	@Override
	public void setText(String text) {
		super.setText(text);
		// Setting the caret to 0 brings the start of the text into view.
		setCaretPosition(0);
	}
}
