/*
 * Builds a PUT transaction and prepares the transaction viewer popup menu as if a popup trigger
 * were pressed on a text area. It checks the order of the leading items and that the others are
 * present. It then clicks the two copy items and reads the system clipboard to check the URL and
 * the generated curl command.
 */
package com.xk72.charles.gui.transaction.popups;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class TransactionViewerPopupMenuTest {

    @Test
    void transactionItemsCopyUrlAndCurl() throws Exception {
        onEdt(() -> {
            Transaction t = transaction("PUT", "http://example.com/items/1?x=1", "Content-Type: application/json\r\nAccept-Encoding: gzip", "{\"a\":1}".getBytes(), "", null);
            // All of the text is selected, so the menu is prepared with a selection, and the
            // decode item is expected first.
            JTextArea text = new JTextArea("aGVsbG8=");
            text.selectAll();
            TransactionViewerPopupMenu menu = new TransactionViewerPopupMenu(t);
            // A press on the text area at (1, 1), one click, with the popup-trigger flag set.
            menu.prepare(new MouseEvent(text, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, true));
            List<String> items = new ArrayList<String>();
            for (Component c : menu.getComponents()) {
                if (c instanceof JMenuItem)
                    items.add(((JMenuItem) c).getText());
            }
            // Only the first seven items are checked for order; the four checked below may come
            // anywhere later.
            assertEquals(List.of("Base 64 Decode", "Copy URL", "Copy cURL Request", "Copy Response", "Save Request…", "Save Response…", "Edit"), items.subList(0, 7));
            assertTrue(items.contains("Repeat") && items.contains("Repeat Advanced…") && items.contains("Validate") && items.contains("Publish Gist"), items.toString());

            item(menu, "Copy URL").doClick();
            assertEquals("http://example.com/items/1?x=1", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
            item(menu, "Copy cURL Request").doClick();
            // The expected command holds the Host line that transaction added and the Content-Type
            // header as -H options, but Accept-Encoding: gzip appears only as --compressed. The
            // body follows --data-binary in single quotes, and the URL comes last in double
            // quotes.
            assertEquals("curl -H \"Host: example.com\" -H \"Content-Type: application/json\" --data-binary '{\"a\":1}' -X PUT --compressed \"http://example.com/items/1?x=1\"",
                    Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        });
    }

    /**
     * First menu item whose text equals the argument exactly; fails with that text as the message.
     */
    private static JMenuItem item(TransactionViewerPopupMenu menu, String text) {
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                return (JMenuItem) c;
        }
        throw new AssertionError(text);
    }
}
