package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.TableColumns;

import java.awt.Color;

import javax.swing.JEditorPane;
import javax.swing.text.JTextComponent;

import org.bounce.text.LineNumberMargin;

/**
 * Base for read-only text viewers in an editor pane, with an optional line-number margin.
 */
public abstract class AbstractTextViewer
{
	// fields
	
	// the editor pane
	
	private final JEditorPane editorPane;
	
	// the line number margin
	
	private final LineNumberMargin lineNumberMargin;
	
	// construction

	public AbstractTextViewer()
	{
		this(false, true);
	}
	
	public AbstractTextViewer(boolean canEdit, boolean showLineNumbers)
	{
		editorPane = new JEditorPane();
		editorPane.setEditable(canEdit);

		if (showLineNumbers)
		{
			lineNumberMargin = new LineNumberMargin(editorPane);
		
			if (FontUtils.useTintedBackground())
			{
				// Tinted margin background applies only when tinted backgrounds are in use.
				lineNumberMargin.setBackground(new Color(0xd6d6d6));	
			}
		}
		else
		{
			lineNumberMargin = null;
		}

		configureEditor(editorPane);
	}

	// protected abstract methods

	/**
	 * Called when the editor is first built. Designed to allow its settings to be overridden
	 */
	
	protected abstract void configureEditor(JEditorPane editorPane);

	/**
	 * Called when the editor is about to be displayed. Designed to allow the content type to be set etc.
	 */
	
	protected abstract void prepareEditor(JEditorPane editorPane);
	
	// other public methods
	
	public final JEditorPane getEditorPane()
	{
		return editorPane;
	}

	public final JTextComponent getTextComponent()
	{
		return editorPane;
	}
	
	public final TableColumns showText(String text)
	{
		// Null text leaves the editor untouched and returns null.
		if (text != null)
		{
			prepareEditor(editorPane);
			
			UserInterfaceConfiguration uiConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

			editorPane.setText(text);
			// Collapses the selection to the start so the new text shows from its top.
			editorPane.setSelectionStart(0);
			editorPane.setSelectionEnd(0);
			editorPane.invalidate();
			
			// The margin is dropped if line numbers are turned off in settings; it is also null
			// when the viewer was built without one.
			return new TableColumns(editorPane, uiConfiguration.isShowLineNumbers() ? lineNumberMargin : null);
		}
		return null;
	}
}
