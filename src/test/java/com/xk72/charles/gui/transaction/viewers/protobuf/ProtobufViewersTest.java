/*
 * Builds a shop.Order message type in memory, writes its descriptor set to a temporary shop.desc
 * file and encodes one order as a response body. The desc and messageType parameters of the
 * Content-Type tell the viewers which descriptor file and which type to use. The tests cover the
 * decoded tree and text, the raw fallback and the messages shown when a parameter is missing or
 * wrong, and edits in text and tree being written back into the response body as binary. order and
 * desc are set once in descriptorSet and shared by all tests.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import static com.xk72.charles.gui.transaction.ViewerTestSupport.find;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.findOne;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.onEdt;
import static com.xk72.charles.gui.transaction.ViewerTestSupport.transaction;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtobufViewersTest {

    /**
     * Static so that it is already set when the BeforeAll method runs.
     */
    @TempDir
    static File dir;
    static Descriptor order;
    static String desc;

    @BeforeAll
    static void descriptorSet() throws Exception {
        // Three fields: item (string, 1), count (int32, 2) and repeated tags (string, 3); the file
        // imports nothing, hence the empty array passed to buildFrom.
        FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("shop.proto").setPackage("shop")
                .addMessageType(DescriptorProto.newBuilder().setName("Order")
                        .addField(field("item", 1, FieldDescriptorProto.Type.TYPE_STRING, FieldDescriptorProto.Label.LABEL_OPTIONAL))
                        .addField(field("count", 2, FieldDescriptorProto.Type.TYPE_INT32, FieldDescriptorProto.Label.LABEL_OPTIONAL))
                        .addField(field("tags", 3, FieldDescriptorProto.Type.TYPE_STRING, FieldDescriptorProto.Label.LABEL_REPEATED)))
                .build();
        order = FileDescriptor.buildFrom(file, new FileDescriptor[0]).findMessageTypeByName("Order");
        File set = new File(dir, "shop.desc");
        // Stored as a serialized FileDescriptorSet and referred to by its file URI in the desc
        // parameter.
        Files.write(set.toPath(), FileDescriptorSet.newBuilder().addFile(file).build().toByteArray());
        desc = set.toURI().toString();
    }

    private static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type, FieldDescriptorProto.Label label) {
        return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type).setLabel(label).build();
    }

    private static Transaction protobuf(String parameters) throws Exception {
        // Every body holds item "Widget", count 3 and the single tag "new"; only the Content-Type
        // parameters differ between calls.
        byte[] body = DynamicMessage.newBuilder(order).setField(order.findFieldByName("item"), "Widget").setField(order.findFieldByName("count"), 3)
                .addRepeatedField(order.findFieldByName("tags"), "new").build().toByteArray();
        // parameters is appended as given, so a non-empty value must start with "; ".
        return transaction("GET", "http://example.com/order", "", null, "Content-Type: application/x-protobuf" + parameters, body);
    }

    private static List<String> rows(TransactionViewer viewer) {
        JTreeTable table = findOne(viewer.getComponent(), JTreeTable.class);
        // Expanding from the last row upward keeps the indices of rows not yet visited valid,
        // since expanding a row inserts its children below it; children inserted this way are not
        // themselves expanded.
        for (int row = table.getRowCount() - 1; row >= 0; row--)
            table.getTree().expandRow(row);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++)
            rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
        return rows;
    }

    private static String messages(TransactionViewer viewer) {
        StringBuilder text = new StringBuilder();
        // Joins the text of every text area, so an exact match also means no other message text is
        // shown.
        for (JTextArea area : find(viewer.getComponent(), JTextArea.class))
            text.append(area.getText());
        return text.toString();
    }

    @Test
    void messageTreeAndTextWithDescriptor() throws Exception {
        onEdt(() -> {
            // Both values are quoted here; messageType is given unquoted in another test.
            Transaction t = protobuf("; desc=\"" + desc + "\"; messageType=\"shop.Order\"");
            ProtobufTreeViewer tree = new ProtobufTreeViewer();
            tree.view(t, TransactionViewer.RESPONSE);
            // The root row has an empty name and a null value; the repeated field is one row, with
            // its element below it.
            assertEquals(List.of("|shop.Order|null", "item|string|\"Widget\"", "count|int32|3", "tags|Repeating string|1 repeats", "[0]|string|\"new\""), rows(tree));

            ProtobufTextViewer text = new ProtobufTextViewer();
            text.view(t, TransactionViewer.RESPONSE);
            assertEquals("item: \"Widget\"\ncount: 3\ntags: \"new\"\n", findOne(text.getComponent(), JEditorPane.class).getText());
        });
    }

    @Test
    void rawFieldsWithoutDescriptorAndMissingOnesReported() throws Exception {
        onEdt(() -> {
            ProtobufTreeViewer tree = new ProtobufTreeViewer();
            // Without desc the viewer falls back to field numbers and wire types: field 1 as
            // length-delimited, field 2 as varint.
            tree.view(protobuf(""), TransactionViewer.RESPONSE);
            List<String> rows = rows(tree);
            assertTrue(rows.containsAll(List.of("1|Length-delimited|\"Widget\"", "2|Varint|3")), rows.toString());
            assertEquals("No 'desc' parameter specified in Content-Type header", messages(tree));

            // With desc but no messageType, the missing type is reported.
            tree.view(protobuf("; desc=\"" + desc + "\""), TransactionViewer.RESPONSE);
            assertEquals("No 'messageType' parameter specified in Content-Type header", messages(tree));
            tree.view(protobuf("; desc=\"" + desc + "\"; messageType=shop.Nope"), TransactionViewer.RESPONSE);
            assertEquals("Message type specified in Content-Type header (shop.Nope) was not found in specified descriptor file.", messages(tree));
            // gone.desc is never written, so reading it fails with an IOException.
            tree.view(protobuf("; desc=\"" + new File(dir, "gone.desc").toURI() + "\"; messageType=shop.Order"), TransactionViewer.RESPONSE);
            assertTrue(messages(tree).startsWith("IOException retrieving Protocol Buffers descriptor file"), messages(tree));
        });
    }

    @Test
    void editsWrittenBackAsBinary() throws Exception {
        onEdt(() -> {
            Transaction t = protobuf("; desc=\"" + desc + "\"; messageType=\"shop.Order\"");
            ProtocolBuffersBodyEditor text = new ProtocolBuffersBodyEditor();
            text.view(t, TransactionViewer.RESPONSE);
            // The new text leaves out tags, so only item and count are checked after the commit.
            findOne(text.getComponent(), JEditorPane.class).setText("item: \"Gadget\"\ncount: 5\n");
            // commitChanges must report success and put the re-encoded message into the response
            // body.
            assertTrue(text.commitChanges());
            DynamicMessage written = DynamicMessage.parseFrom(order, t.getResponseBody());
            assertEquals("Gadget", written.getField(order.findFieldByName("item")));
            assertEquals(5, written.getField(order.findFieldByName("count")));

            ProtocolBuffersTreeBodyEditor tree = new ProtocolBuffersTreeBodyEditor();
            tree.view(t, TransactionViewer.RESPONSE);
            JTreeTable table = findOne(tree.getComponent(), JTreeTable.class);
            // Row 2 is count (after the root and item); the new value goes in as the string "7" in
            // column 2, and the committed body must carry it as the integer 7.
            table.getTreeTableModel().setValueAt("7", table.nodeForRow(2), 2);
            assertTrue(tree.commitChanges());
            assertEquals(7, DynamicMessage.parseFrom(order, t.getResponseBody()).getField(order.findFieldByName("count")));
        });
    }
}
