/*
 * Shows the headers and body of one side as plain text in a single read-only text area, created
 * once and reused. Each createView call replaces the text and reapplies the line-wrap setting from
 * the user interface configuration. matches accepts any side that has headers or a body.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.ScrollControlledTextArea;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;

import javax.swing.JTextArea;

public final class RawBodyViewer extends AbstractTransactionViewer {

	private final JTextArea textArea;

	public RawBodyViewer() {
		textArea = new ScrollControlledTextArea();
		textArea.setEditable(false);
		FontUtils.applyFont(textArea);
	}

	@Override
	public final String getName() {
		return "Raw";
	}
	
	@Override
	public final int getPreferredWidth() {
		return 0;
	}
	
	@Override
	public final TableColumns createView(Transaction t, int side) {
		StringBuffer buffer = new StringBuffer();
		Fields metaData = ViewerUtils.getHeaders(t, side);
		if (metaData != null) {
			buffer.append(metaData.toString());
		}
		// When headers are present, ContentHeaders.bodyToString decodes the body; without headers,
		// new String uses the platform default charset.
		byte[] body = getBody(t, side);
		if (body != null) {
			if (metaData != null) {
				buffer.append(ContentHeaders.bodyToString(metaData, body));
			} else {
				buffer.append(new String(body));
			}
		}
		// An empty buffer, meaning no headers and no body, yields no view.
		if (buffer.length() > 0) {
			// Line wrap is read on every call, so a configuration change takes effect on the next
			// view.
			UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
			textArea.setLineWrap(uiConfig.isLineWrap());
			textArea.setText(buffer.toString());
			return new TableColumns(textArea);
		} else {
			return null;
		}
	}

	@Override
	public final boolean matches(Transaction t, int side) {
		return (ViewerUtils.getHeaders(t, side) != null || getBody(t, side) != null); 
	}

	@Override
	public final void addMouseListener(MouseListener mouseListener) {
		super.addMouseListener(mouseListener);
		// Also registers on the text area, because mouse events over it are delivered to the text
		// area rather than to the viewer.
		textArea.addMouseListener(mouseListener);
	}

}
