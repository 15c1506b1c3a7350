package com.xk72.charles.gui.transaction.viewers.json;

/**
 * The JSON text viewer of the response lists.
 */
public final class JsonHighlightViewer extends JsonTextViewer {
}
