/*
 * Checks which viewer tabs a transaction panel offers and what they show, by displaying
 * transactions built with ViewerTestSupport.transaction and flattening the selected tab to text.
 * Tabs follow the content type, a view-as action can add one for another type, and bodies that
 * fail to parse or decode still get their tab with an error. All Swing work runs inside onEdt.
 */
package com.xk72.charles.gui.transaction;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.find;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.selectTab;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.tabTitles;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.lib.ImagePanel;
import com.xk72.charles.gui.lib.MultiImagePanel;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.actions.SimpleViewAsTypeAction;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import net.sf.image4j.codec.bmp.BMPEncoder;
import net.sf.image4j.codec.ico.ICOEncoder;

import org.junit.jupiter.api.Test;

class TransactionViewersTest {

    private static DefaultTransactionPanel responsePanel() {
        return new DefaultTransactionPanel(TransactionViewerFactories.simpleRequestViewers(), TransactionViewerFactories.extendedResponseViewers(), null, false);
    }

    private static Transaction response(String contentType, byte[] body) throws Exception {
        // Only the Content-Type header and body vary; the request side is a GET with no headers or
        // body.
        return transaction("GET", "http://example.com/a/file", "", null, "Content-Type: " + contentType, body);
    }

    /**
     * Text of all text components, then every table cell by row with "|" after each, so a row
     * name, value gives "name|value|" and a null cell gives "null|".
     */
    private static String text(Component tab) {
        StringBuilder text = new StringBuilder();
        for (JTextComponent c : find(tab, JTextComponent.class))
            text.append(c.getText());
        for (JTable table : find(tab, JTable.class)) {
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++)
                    text.append(table.getValueAt(row, column)).append('|');
            }
        }
        return text.toString();
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void bodyViewersChosenByContentType() throws Exception {
        // A 3 by 2 image as PNG and BMP, and a 16 by 16 icon whose size its tab reports.
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        BMPEncoder.write(image, bmp);
        ByteArrayOutputStream ico = new ByteArrayOutputStream();
        ICOEncoder.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), ico);
        byte[] webp = getClass().getResourceAsStream("/sample.webp").readAllBytes();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // One entry holding "hello", 5 bytes, which the Archive case expects.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("docs/readme.txt"));
            out.write(utf8("hello"));
        }
        // Two parts divided by boundary XyZ: a plain field and a file part, listed by name then
        // value or file name.
        String multipart = "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nHoliday\r\n"
                + "--XyZ\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"beach.txt\"\r\nContent-Type: text/plain\r\n\r\nsand\r\n--XyZ--\r\n";
        onEdt(() -> {
            // Each row gives content type, body, tab title and a substring the tab must show; CSS
            // and XML text come back reformatted and "+" in a form decodes to a space.
            Object[][] cases = {
                    {"text/plain", utf8("just words"), "Text", "just words"},
                    {"text/html; charset=UTF-8", utf8("<html><body>Hi</body></html>"), "HTML", "<body>Hi</body>"},
                    {"text/css", utf8("a{color:red}"), "CSS", "a {\n    color:red;"},
                    {"application/json", utf8("{\"name\":\"value\",\"list\":[1,2]}"), "JSON Text", "\"list\": ["},
                    {"application/json", utf8("{\"name\":\"value\",\"list\":[1,2]}"), "JSON", "name|String|value|"},
                    {"text/xml", utf8("<?xml version=\"1.0\"?><root><item id=\"7\">x</item></root>"), "XML Text", "\t<item id=\"7\">x</item>"},
                    {"text/xml", utf8("<root><item id=\"7\">x</item></root>"), "XML", "|Attribute|7|"},
                    {"application/x-www-form-urlencoded", utf8("q=proxy+tools&page=2"), "Form", "q|proxy tools|"},
                    {"multipart/form-data; boundary=XyZ", utf8(multipart), "Multipart", "title|Holiday|photo|beach.txt|"},
                    {"application/javascript", utf8("var a = 1;"), "JavaScript", "var a = 1;"},
                    {"application/zip", zip.toByteArray(), "Archive", "docs/readme.txt|5 bytes|"},
            };
            // One panel is reused, so each display replaces the previous tabs.
            DefaultTransactionPanel panel = responsePanel();
            for (Object[] c : cases) {
                panel.display(response((String) c[0], (byte[]) c[1]), TransactionViewer.RESPONSE);
                String shown = text(selectTab(panel.getComponent(), (String) c[2]));
                assertTrue(shown.contains((String) c[3]), c[0] + " in " + c[2] + ": " + shown);
            }

            panel.display(response("image/png", png.toByteArray()), TransactionViewer.RESPONSE);
            assertEquals(1, find(selectTab(panel.getComponent(), "Image"), ImagePanel.class).size());
            panel.display(response("image/bmp", bmp.toByteArray()), TransactionViewer.RESPONSE);
            assertEquals(1, find(selectTab(panel.getComponent(), "Image"), ImagePanel.class).size());
            panel.display(response("image/x-icon", ico.toByteArray()), TransactionViewer.RESPONSE);
            // The icon viewer's first child label reports the image size.
            assertEquals("16 x 16", ((JLabel) findOne(selectTab(panel.getComponent(), "Image"), MultiImagePanel.class).getComponent(0)).getText());
            panel.display(response("image/webp", webp), TransactionViewer.RESPONSE);
            assertNotNull(((JLabel) findOne(selectTab(panel.getComponent(), "Image"), ImagePanel.class).getComponent(0)).getIcon());

            // a body viewer only where its content is
            panel.display(response("text/plain", utf8("plain")), TransactionViewer.RESPONSE);
            // Plain text offers none of the structured viewers.
            List<String> titles = tabTitles(panel.getComponent());
            assertFalse(titles.contains("JSON") || titles.contains("Image") || titles.contains("XML"), titles.toString());
        });
    }

    @Test
    void headersCookiesAndRawOfEachSide() throws Exception {
        onEdt(() -> {
            // Request with a query string, two cookies and a body; response with one Set-Cookie.
            Transaction t = transaction("POST", "http://example.com/login?next=home", "Cookie: session=abc; theme=dark\r\nContent-Type: text/plain",
                    utf8("user=me"), "Set-Cookie: token=xyz; Path=/; Max-Age=60", utf8("welcome"));
            DefaultTransactionPanel request = new DefaultTransactionPanel(TransactionViewerFactories.formRequestViewers(), TransactionViewerFactories.extendedResponseViewers(), null, false);
            request.display(t, TransactionViewer.REQUEST);
            assertEquals(List.of("Headers", "Query String", "Cookies", "Text"), tabTitles(request.getComponent()).subList(0, 4));
            // The request line is the first header row and has no value, so its second cell reads
            // "null".
            assertTrue(text(selectTab(request.getComponent(), "Headers")).contains("POST /login?next=home HTTP/1.1|null|Host|example.com|"));
            assertTrue(text(selectTab(request.getComponent(), "Query String")).contains("next|home|"));
            assertTrue(text(selectTab(request.getComponent(), "Cookies")).contains("session|abc|theme|dark|"));
            // Raw ends with the last header, a blank line and the body.
            assertTrue(text(selectTab(request.getComponent(), "Raw")).endsWith("Content-Type: text/plain\r\n\r\nuser=me"));

            DefaultTransactionPanel response = responsePanel();
            response.display(t, TransactionViewer.RESPONSE);
            assertTrue(text(selectTab(response.getComponent(), "Set Cookie")).contains("token|xyz|"));
            assertTrue(text(selectTab(response.getComponent(), "Raw")).startsWith("HTTP/1.1 200 OK"));
        });
    }

    @Test
    void formEditorForCharsetQualifiedType() throws Exception {
        onEdt(() -> {
            DefaultTransactionPanel editor = new DefaultTransactionPanel(TransactionViewerFactories.simpleRequestEditors(), TransactionViewerFactories.requestBodyEditors(), null, true);
            // The charset parameter must not stop the form editor being offered.
            editor.display(transaction("POST", "http://example.com/f", "Content-Type: application/x-www-form-urlencoded; charset=UTF-8", utf8("q=a"), null, null), TransactionViewer.REQUEST);
            assertTrue(tabTitles(editor.getComponent()).contains("Form"), tabTitles(editor.getComponent()).toString());
        });
    }

    @Test
    void viewAsAnotherType() throws Exception {
        onEdt(() -> {
            // JSON under a generic binary type gets no JSON tab by itself.
            Transaction t = response("application/octet-stream", utf8("{\"shown\":\"as json\"}"));
            DefaultTransactionPanel panel = responsePanel();
            panel.display(t, TransactionViewer.RESPONSE);
            assertFalse(tabTitles(panel.getComponent()).contains("JSON"));

            // Bound to the response and the JSON type; a second call switches the override off, as
            // checked below.
            SimpleViewAsTypeAction viewAs = new SimpleViewAsTypeAction(() -> t, TransactionViewer.RESPONSE, TransactionViewer.ViewerContentType.JSON);
            viewAs.actionPerformed(null);
            // Displayed again so the tabs are chosen afresh after the action.
            panel.display(t, TransactionViewer.RESPONSE);
            JTreeTable tree = findOne(panel.getComponent(), JTreeTable.class);
            assertTrue(tabTitles(panel.getComponent()).contains("JSON"));
            // The key "shown" sits on row 1 of the tree table.
            assertEquals("shown", String.valueOf(tree.getValueAt(1, 0)));

            viewAs.actionPerformed(null);
            panel.display(t, TransactionViewer.RESPONSE);
            assertFalse(tabTitles(panel.getComponent()).contains("JSON"));
        });
    }

    @Test
    void brokenBodyShownAsError() throws Exception {
        onEdt(() -> {
            DefaultTransactionPanel panel = responsePanel();
            // The array is never closed, yet the JSON tab is offered with the failure text.
            panel.display(response("application/json", utf8("{\"unclosed\": [1, 2")), TransactionViewer.RESPONSE);
            assertTrue(text(selectTab(panel.getComponent(), "JSON")).startsWith("Failed to show the JSON view"));
            // The close tag does not match "open", so the XML is malformed.
            panel.display(response("text/xml", utf8("<root><open></root>")), TransactionViewer.RESPONSE);
            assertTrue(text(selectTab(panel.getComponent(), "XML")).startsWith("Failed to show the XML view"));
            // Declared PNG but not image bytes, so the label carries a decode message.
            panel.display(response("image/png", utf8("not a picture")), TransactionViewer.RESPONSE);
            assertEquals("The image could not be decoded.", ((JLabel) findOne(selectTab(panel.getComponent(), "Image"), ImagePanel.class).getComponent(0)).getText());
        });
    }
}
