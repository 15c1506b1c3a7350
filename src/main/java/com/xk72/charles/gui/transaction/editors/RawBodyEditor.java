/*
 * Shows a side's body as hex bytes in an editable text panel and parses the edited text back into
 * bytes. createView writes each byte as two lowercase digits and ends a line after every sixteenth
 * byte. applyEdits strips all whitespace, checks the digits and writes the bytes with setBody.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.gen.BodyViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;

/**
 * The raw bytes of a side's body in hex, sixteen a line, for any body; applying an edit reads the
 * hex digits back into bytes, whatever space separates them.
 */
public final class RawBodyEditor extends BodyViewer {

    public RawBodyEditor() {
        super(createTextPanel(true, "text/plain"));
    }

    @Override
    public String getName() {
        return "Hex";
    }

    @Override
    public boolean isApplicable(Transaction transaction, int side) {
        return true;
    }

    @Override
    protected TableColumns createView(Transaction transaction, int side) {
        byte[] body = getBody(transaction, side);
        StringBuilder text = new StringBuilder();
        // A null body gives empty text. Each byte is masked to 0-255, so the byte -1 prints as
        // "ff" and not as a sign-extended value.
        for (int i = 0; body != null && i < body.length; i++) {
            text.append(String.format("%02x", body[i] & 0xff));
            // Indexes 15, 31 and so on end a line, so each line holds 16 bytes; the final trim
            // removes the last separator.
            text.append(i % 16 == 15 ? '\n' : ' ');
        }
        return createTextView(text.toString().trim());
    }

    @Override
    public boolean applyEdits() {
        if (isEdited()) {
            // Because all whitespace is removed, the spaces and line breaks of the view are
            // optional, and "0a ff" and "0aff" both read the same.
            String hex = textPanel.getTextComponent().getText().replaceAll("\\s", "");
            // An odd digit count or any non-hex character rejects the edit, and returning false
            // leaves the body unchanged. Empty text passes and gives an empty body.
            if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*")) {
                CharlesContext.getInstance().error("The body is not valid hex: pairs of digits 0-9 and a-f are expected.");
                return false;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < hex.length(); i += 2)
                body.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            setBody(getTransaction(), getIndex(), body.toByteArray());
        }
        return true;
    }
}
