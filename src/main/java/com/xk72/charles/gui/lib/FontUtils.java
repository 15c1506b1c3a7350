package com.xk72.charles.gui.lib;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;

/**
 * The display font: the font of the text views (bodies, logs, editors). It is kept in the look and
 * feel defaults of the text components, so a tree-wide updateUI applies a change.
 */
public final class FontUtils {

	private static final Logger logger = Logger.getLogger(FontUtils.class.getName());

	/**
	 * The setting that stands for the look and feel's own font or size.
	 */
	private static final String DEFAULT_NAME = "Default";

	private static final String[] TEXT_FONT_KEYS = {"TextArea.font", "TextPane.font", "EditorPane.font"};

	private static Font displayFont;

	private FontUtils() {
	}

	/**
	 * A null or "Default" name keeps the monospaced family, and a null size keeps the look and
	 * feel's text size.
	 */
	public static void setDisplayFont(String name, Integer size) {
		// Read before the keys are overwritten; after the first call this holds the previous
		// display font, so a null size keeps the current size.
		Font base = UIManager.getFont("TextArea.font");
		// 12 when the look and feel gives no text area font.
		int baseSize = base != null ? base.getSize() : 12;
		String family = name == null || name.equals(DEFAULT_NAME) ? Font.MONOSPACED : name;
		// A FontUIResource, so updateUI replaces it on components whose font came from the
		// defaults, while a font set on a component directly stays.
		displayFont = new FontUIResource(family, Font.PLAIN, size != null ? size.intValue() : baseSize);
		for (String key : TEXT_FONT_KEYS)
			UIManager.put(key, displayFont);
	}

	public static Font getDisplayFont() {
		// Made on first use with the family and size defaults.
		if (displayFont == null)
			setDisplayFont(null, null);
		return displayFont;
	}

	public static void applyFont(JTextComponent textComponent) {
		textComponent.setFont(getDisplayFont());
	}

	/**
	 * The display font with a margin, for a text area showing a log.
	 */
	public static void applyStyle(JTextComponent textComponent) {
		applyFont(textComponent);
		textComponent.setMargin(new Insets(2, 4, 2, 4));
	}

	/**
	 * Prepares an editor pane for text of the given MIME type in the display font. A type without
	 * an editor kit of its own gets the plain text kit.
	 */
	public static void applyEditorFont(JEditorPane editorPane, String mimeType) {
		editorPane.setContentType(mimeType);
		// Makes styled content such as HTML use the component's font instead of the kit's own.
		editorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		applyFont(editorPane);
	}

	/**
	 * True when text views are light, so a tinted margin beside them stands out.
	 */
	public static boolean useTintedBackground() {
		Color background = UIManager.getColor("TextArea.background");
		if (background == null)
			return true;
		float[] hsb = Color.RGBtoHSB(background.getRed(), background.getGreen(), background.getBlue(), null);
		// Brightness above 0.9 counts as light, e.g. white is 1.0 but grey 224 is about 0.88; no
		// background colour counts as light.
		return hsb[2] > 0.9f;
	}

	/**
	 * Multiplies each colour channel by the factor, capped at 255; alpha is kept.
	 */
	public static Color scale(Color color, float factor) {
		// The cast truncates, e.g. (200, 100, 50) by 1.5 gives (255, 150, 75).
		return new Color(Math.min(255, (int) (color.getRed() * factor)), Math.min(255, (int) (color.getGreen() * factor)),
				Math.min(255, (int) (color.getBlue() * factor)), color.getAlpha());
	}

	/**
	 * Runs the task on the event thread and waits for it; on the event thread it runs at once.
	 */
	public static void runOnEventThread(Runnable task) {
		// invokeAndWait throws when called on the event thread, so the task runs directly there.
		if (EventQueue.isDispatchThread()) {
			task.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(task);
		} catch (InterruptedException e) {
			// Returns without waiting; the task may still run later.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// The task's exception is logged, not passed to the caller.
			logger.log(Level.SEVERE, e.getCause().toString(), e.getCause());
		}
	}
}
