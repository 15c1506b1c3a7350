package com.xk72.charles.gui.transaction.editors.json;

import com.google.gson.JsonParser;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer;

/**
 * Edits a JSON body as indented text; an edited text must parse as JSON to be written back.
 */
public final class JsonEditor extends JsonTextViewer {

    public JsonEditor() {
        super(true);
    }

    @Override
    public boolean applyEdits() {
        if (isEdited()) {
            String text = textPanel.getTextComponent().getText();
            try {
                // The text is parsed only as a check. What is written back is the text as typed,
                // not a reformatted copy.
                JsonParser.parseString(text);
            } catch (RuntimeException e) {
                CharlesContext.getInstance().error("The body is not valid JSON: " + e.getMessage());
                return false;
            }
            setBody(getTransaction(), getIndex(), text);
        }
        return true;
    }
}
