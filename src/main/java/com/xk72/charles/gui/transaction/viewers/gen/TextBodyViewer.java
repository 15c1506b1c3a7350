package com.xk72.charles.gui.transaction.viewers.gen;

/**
 * The body of a side as text, among the viewers of the side's own list.
 */
public final class TextBodyViewer extends PlainTextViewer {
}
