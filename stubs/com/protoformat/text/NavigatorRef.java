// Stands in for the text formatting library the protobuf field editor used (com.protoformat.text),
// which no Maven registry serves. Formats and parses one field value through protobuf's TextFormat.
package com.protoformat.text;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.TextFormat;

import java.io.IOException;

public final class NavigatorRef {

    private NavigatorRef() {
    }

    /**
     * The value as protobuf text format writes it: strings and bytes quoted and escaped, enums by
     * name.
     */
    public static String formatFieldValue(FieldDescriptor field, Object value) {
        StringBuilder text = new StringBuilder();
        try {
            TextFormat.printFieldValue(field, value, text);
        } catch (IOException e) {
            // a StringBuilder does not fail
        }
        return text.toString();
    }

    /**
     * Reads a value written in text format, e.g. 12, "text" or an enum name.
     *
     * @throws IllegalArgumentException when the text is not a value of the field's type
     */
    public static Object parseFieldValue(FieldDescriptor field, String text) {
        DynamicMessage.Builder builder = DynamicMessage.newBuilder(field.getContainingType());
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        String name = field.getName();
        if (field.isExtension()) {
            registry.add(field);
            name = "[" + field.getFullName() + "]";
        }
        try {
            TextFormat.merge(name + ": " + text, registry, builder);
        } catch (TextFormat.ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return field.isRepeated() ? builder.getRepeatedField(field, 0) : builder.getField(field);
    }
}
