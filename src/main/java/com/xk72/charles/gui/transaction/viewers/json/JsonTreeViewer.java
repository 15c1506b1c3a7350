package com.xk72.charles.gui.transaction.viewers.json;

/**
 * The JSON tree among a side's header viewers.
 */
public final class JsonTreeViewer extends JsonViewer {

    public JsonTreeViewer() {
        showsBody = false;
    }
}
