package com.xk72.charles.gui.transaction.viewers.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.gen.BodyViewer;
import com.xk72.charles.model.Transaction;

/**
 * A JSON body as indented text; a body that does not parse is shown as it is.
 */
public class JsonTextViewer extends BodyViewer {

    public JsonTextViewer() {
        this(false);
    }

    protected JsonTextViewer(boolean editable) {
        super(createTextPanel(editable, "text/plain"));
    }

    @Override
    public final String getName() {
        return "JSON Text";
    }

    @Override
    public final TransactionViewer.ViewerContentType getContentType() {
        return TransactionViewer.ViewerContentType.JSON;
    }

    @Override
    public final boolean matches(Transaction t, int side) {
        return JsonViewer.isJson(t, side);
    }

    @Override
    protected TableColumns createView(Transaction t, int side) {
        return createTextView(format(getTextFor(t, side)));
    }

    static String format(String json) {
        if (json == null)
            return null;
        try {
            return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create().toJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return json;
        }
    }

    /**
     * The text is laid out anew, so the body's hit offsets have no place in it; a viewer of the body
     * as it is shows the hit.
     */
    @Override
    public Integer findHit(ModelNodeHit hit) {
        return null;
    }
}
