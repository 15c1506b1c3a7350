/*
 * Hand-encodes an AMF0 call and its reply into one POST transaction and checks the tree tables the
 * AMF viewers build from it. packet frames a single message, numbers encodes an argument array
 * ending in a reference, and call combines them. The request targets calc.add with the arguments 1
 * and 2, and the response answers /1/onResult with the number 3. Rows are read as name, type and
 * value columns. A last test checks that an HTML body sent under the AMF content type is reported
 * as not valid AMF.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.find;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.NamedNode;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class AMFViewersTest {

    /**
     * A version 0 packet of one message: target, response URI and the value's bytes.
     */
    private static byte[] packet(String target, String response, byte[] value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Version 0, then a header count of 0 and a message count of 1, each a 16-bit big-endian
        // short.
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(1);
        // writeUTF prefixes each string with its length in two bytes.
        out.writeUTF(target);
        out.writeUTF(response);
        // The message length counts only the value bytes.
        out.writeInt(value.length);
        out.write(value);
        return bytes.toByteArray();
    }

    /**
     * An AMF0 strict array of numbers and, last, a reference to the array itself.
     */
    private static byte[] numbers(double... values) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(10);
        // The count includes the reference written last, so numbers(1, 2) declares 3 items, which
        // the viewer shows as "3 items".
        out.writeInt(values.length + 1);
        for (double v : values) {
            // Each element is a Number marker byte followed by the eight-byte double.
            out.writeByte(0);
            out.writeDouble(v);
        }
        // Reference marker with index 0; the viewer lists it as "to Array".
        out.writeByte(7);
        out.writeShort(0);
        return bytes.toByteArray();
    }

    private static Transaction call() throws Exception {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(result);
        // The result is a bare Number: marker 0, then the double 3.0.
        out.writeByte(0);
        out.writeDouble(3);
        return transaction("POST", "http://example.com/gateway", "Content-Type: application/x-amf", packet("calc.add", "/1", numbers(1, 2)),
                "Content-Type: application/x-amf", packet("/1/onResult", "null", result.toByteArray()));
    }

    private static List<String> rows(JTreeTable table) {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++)
            rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
        return rows;
    }

    @Test
    void requestAndResponseTreesAndTheirReferences() throws Exception {
        onEdt(() -> {
            AMFBodyViewer viewer = new AMFBodyViewer();
            Transaction t = call();
            viewer.view(t, TransactionViewer.REQUEST);
            JTreeTable table = findOne(viewer.getComponent(), JTreeTable.class);
            // Row 1 is the calc.add array; expanding it lists its three elements below it.
            table.getTree().expandRow(1);
            assertEquals(List.of("AMF Message|AMF0 Message|null", "calc.add|Array|3 items", "[0]|Number|1.0", "[1]|Number|2.0", "[2]|Reference|to Array"), rows(table));

            AMFTreeModel model = (AMFTreeModel) table.getTreeTableModel();
            Object array = ((NamedNode) table.nodeForRow(1)).getValue();
            // findPath on the array object must give the same tree path as row 1 itself.
            assertEquals(table.getTree().getPathForRow(1), model.findPath(array));

            viewer.view(t, TransactionViewer.RESPONSE);
            table = findOne(viewer.getComponent(), JTreeTable.class);
            assertEquals("/1/onResult|Number|3.0", rows(table).get(1));
        });
    }

    @Test
    void rpcCallShownWithMethodArgumentsAndResult() throws Exception {
        onEdt(() -> {
            AMFRPCBodyViewer viewer = new AMFRPCBodyViewer();
            Transaction t = call();
            // Though asked for the response side, the RPC view shows the request's method and
            // parameters together with the response's result.
            assertTrue(viewer.accepts(t, TransactionViewer.RESPONSE));
            viewer.view(t, TransactionViewer.RESPONSE);
            List<String> rows = rows(findOne(viewer.getComponent(), JTreeTable.class));
            assertEquals(List.of("calc.add|Method|calc.add", "Parameters|Array|3 items", "[0]|Number|1.0", "[1]|Number|2.0", "[2]|Reference|to Array", "Result|Number|3.0"), rows);
        });
    }

    @Test
    void bodyThatIsNotAmfReported() throws Exception {
        onEdt(() -> {
            AMFBodyViewer viewer = new AMFBodyViewer();
            // An HTML body under an AMF content type makes the viewer show an error message in a
            // text area.
            viewer.view(transaction("GET", "http://example.com/", "", null, "Content-Type: application/x-amf", "<html>oops</html>".getBytes()), TransactionViewer.RESPONSE);
            assertEquals("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.", find(viewer.getComponent(), JTextArea.class).get(0).getText());
        });
    }
}
