/*
 * Presents one field of a protobuf message decoded without a schema as a node in the viewer tree.
 * The constructor works out a type label and a value text once, and both the summary and the full
 * text return that value text. Child nodes come from loadChildren, and getChildCount must give the
 * same count as the array it returns. Group values become ProtobufMessage nodes, or, for a single
 * group, nested ProtobufField nodes, so the tree can recurse to any depth.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** An AbstractProtobufNode to represent an UnknownFieldSet.Field */
public final class ProtobufField extends AbstractProtobufNode {
    /**
     * The raw field. It is assigned before describeValue runs because countValues reads this field
     * rather than the parameter.
     */
    private final UnknownFieldSet.Field field;
    /**
     * Computed once by describeFieldType; it is null when the field holds no values of any kind.
     */
    private final String typeName;
    private final String valueText;
    /**
     * Kept so that each child built in loadChildren is attached to the same model as this node.
     */
    private ProtobufModel model;

    public ProtobufField(ProtobufModel model, ProtobufNode parent, String name, UnknownFieldSet.Field field) {
        super(model, parent, name);
        this.model = model;
        this.field = field;

        typeName = describeFieldType(field);
        valueText = describeValue(field);
    }

    /**
     * Checks the value lists in order: varint, 32-bit, 64-bit, length-delimited, group. The first
     * non-empty list sets the label, and any later non-empty list returns "Mixed types" at once.
     * For example, two varints give "Repeating Varint", and one varint plus one fixed32 give
     * "Mixed types" at the fixed32 check.
     */
    private static String describeFieldType(UnknownFieldSet.Field field) {
        String result = null;

        List<Long> varint = field.getVarintList();
        List<Integer> fixed32 = field.getFixed32List();
        List<Long> fixed64 = field.getFixed64List();
        List<ByteString> lengthDelimited = field.getLengthDelimitedList();
        List<UnknownFieldSet> group = field.getGroupList();

        if (!varint.isEmpty()) {
            result = varint.size() > 1 ? "Repeating Varint" : "Varint";
        }

        if (!fixed32.isEmpty()) {
            if (result != null) {
                return "Mixed types";
            } else {
                result = fixed32.size() > 1 ? "Repeating 32-bit" : "32-bit";
            }
        }

        if (!fixed64.isEmpty()) {
            if (result != null) {
                return "Mixed types";
            } else {
                result = fixed64.size() > 1 ? "Repeating 64-bit" : "64-bit";
            }
        }

        if (!lengthDelimited.isEmpty()) {
            if (result != null) {
                return "Mixed types";
            } else {
                result = lengthDelimited.size() > 1 ? "Repeating length-delimited" : "Length-delimited";
            }
        }

        if (!group.isEmpty()) {
            if (result != null) {
                return "Mixed types";
            } else {
                result = group.size() > 1 ? "Repeating sub-message" : "Sub-message";
            }
        }

        return result;
    }

    /**
     * Groups are left out of this count, so a field that holds only groups counts as zero values
     * here.
     */
    private int countValues() {
        return field.getVarintList().size()
                + field.getFixed32List().size()
                + field.getFixed64List().size()
                + field.getLengthDelimitedList().size();
    }

    private String describeValue(UnknownFieldSet.Field field) {
        int valueCount = countValues();
        // With no plain values, only several groups give a count, for example three groups give "3
        // repeats". A single group gives empty text because its contents are shown as children.
        if (valueCount == 0) {
            return this.field.getGroupList().size() > 1 ? this.field.getGroupList().size() + " repeats" : "";
        } else if (valueCount == 1) {
            if (field.getVarintList().size() == 1) {
                return formatValue(WireFormat.WIRETYPE_VARINT, field.getVarintList().get(0));
            } else if (field.getFixed32List().size() == 1) {
                return formatValue(WireFormat.WIRETYPE_FIXED32, field.getFixed32List().get(0));
            } else if (field.getFixed64List().size() == 1) {
                return formatValue(WireFormat.WIRETYPE_FIXED64, field.getFixed64List().get(0));
            } else if (field.getLengthDelimitedList().size() == 1) {
                return formatValue(WireFormat.WIRETYPE_LENGTH_DELIMITED, field.getLengthDelimitedList().get(0));
            }
            // Reached only when exactly one value exists but no list has size one, which cannot
            // happen for the four counted lists.
            return "";
        } else {
            return valueCount + " repeats";
        }
    }

    /**
     * printUnknownFieldValue appends the text form for the given wire type to the builder. The
     * IOException is declared for Appendable targets in general, and appending to a StringBuilder
     * does not throw it.
     */
    private static String formatValue(int type, Object data) {
        StringBuilder sb = new StringBuilder();
        try {
            TextFormat.printUnknownFieldValue(type, data, sb);
        } catch (IOException ignore) {
            // ignore
        }
        return sb.toString();
    }

    @Override
    public final String getTypeName() {
        return typeName;
    }

    @Override
    public final String getSummary() {
        return valueText;
    }

    @Override
    public final String getFullText() {
        return valueText;
    }

    @Override
    public final boolean isLeafNode() {
        // either group (i.e. sub-message) or multi-value fields have children
        return field.getGroupList().size() == 0 && countValues() <= 1;
    }

    @Override
    public final int getChildCount() {
        // Must agree with loadChildren: no groups gives one child per value (none for a single
        // value), one group flattens its inner fields, several groups give one node each.
        int groupSize = field.getGroupList().size();
        if (groupSize == 0) {
            // For example, three varints give 3 children, while zero or one value gives a leaf
            // with no children.
            return countValues() <= 1 ? 0 : countValues();
        } else if (groupSize == 1) {
            // Counts the distinct field numbers inside the single group, because that group is
            // flattened into this node.
            return field.getGroupList().get(0).asMap().size();
        } else {
            return groupSize;
        }
    }

    @Override
    protected final ProtobufNode[] loadChildren() {
        int groupSize = field.getGroupList().size();
        if (groupSize == 0) {
            int valueCount = countValues();
            // A single value is already shown in the summary, so no child is made for it. Zero
            // values fall through and produce an empty array.
            if (valueCount == 1) {
                return ProtobufModel.EMPTY_CHILDREN;
            }

            ProtobufNode[] result = new ProtobufNode[valueCount];

            // One index is shared across all four lists, so names run from [0] to [n-1] in the
            // order varint, 64-bit, length-delimited, 32-bit. For example, two varints and one
            // fixed32 give [0] and [1] as Varint and [2] as 32-bit.
            int index = 0;
            for (Long longValue : field.getVarintList()) {
                String name = "[" + index + "]";
                result[index] = new ProtobufValueNode(model, this, name, "Varint", formatValue(WireFormat.WIRETYPE_VARINT, longValue));
                index++;
            }

            for (Long longValue : field.getFixed64List()) {
                String name = "[" + index + "]";
                result[index] = new ProtobufValueNode(model, this, name, "64-bit", formatValue(WireFormat.WIRETYPE_FIXED64, longValue));
                index++;
            }

            for (ByteString byteValue : field.getLengthDelimitedList()) {
                String name = "[" + index + "]";
                result[index] = new ProtobufValueNode(model, this, name, "Length-delimited", formatValue(WireFormat.WIRETYPE_LENGTH_DELIMITED, byteValue));
                index++;
            }

            for (Integer intValue : field.getFixed32List()) {
                String name = "[" + index + "]";
                result[index] = new ProtobufValueNode(model, this, name, "32-bit", formatValue(WireFormat.WIRETYPE_FIXED32, intValue));
                index++;
            }

            return result;
        } else if (groupSize == 1) {
            // The inner fields of the only group become direct children named by field number, so
            // no extra sub-message level appears.
            UnknownFieldSet innerFields = field.getGroupList().get(0);
            Map<Integer, UnknownFieldSet.Field> map = innerFields.asMap();
            ProtobufNode[] result = new ProtobufNode[map.size()];
            int index = 0;
            for (Map.Entry<Integer, UnknownFieldSet.Field> entry : map.entrySet()) {
                result[index++] = new ProtobufField(model, this, String.valueOf(entry.getKey()), entry.getValue());
            }
            return result;
        } else {
            // Each group becomes its own ProtobufMessage labelled "Sub-message" and named by its
            // position.
            ProtobufNode[] result = new ProtobufNode[groupSize];
            int index = 0;
            for (UnknownFieldSet group : field.getGroupList()) {
                String name = "[" + index + "]";
                final ProtobufMessage protobufMessage = new ProtobufMessage(
                        model,
                        this,
                        name,
                        "Sub-message",
                        group);
                result[index] = protobufMessage;
                index++;
            }
            return result;
        }
    }
}
