/*
 * Leaf node for one scalar or enum field value, or one element of a repeated scalar field. It
 * parses edited text with the field descriptor and caches formatted display text. Each change is
 * reported upward to its ProtoChangeable parent so enclosing messages rebuild and become present.
 * Reset and insert requests are handed to the parent when that parent is a ProtoRepeatedNode.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.protoformat.text.NavigatorRef;

public final class ProtoFieldNode extends AbstractProtobufNode

        implements ProtoFieldValue

{
  /**
   * Put before the display text of fields that are not set, so a set field holding the default
   * value still reads differently from an unset one.
   */
  private static String DEFAULT_PREFIX = "<default> ";

  private final ProtoChangeable parent;

  /**
   * When true the enclosing message's buildMessage writes this value, and when false it clears the
   * field.
   */
  private boolean set;

  private Object value;

  private final FieldDescriptor fieldDescriptor;

  /**
   * Recomputed on every value change, because getSummary and getFullText both return this cached
   * string.
   */
  private String displayText;

  private final ProtobufModel protobufModel;

  public ProtoFieldNode(ProtobufModel protobufModel, ProtoChangeable parent, FieldDescriptor fieldDescriptor, String label, boolean set, Object value)

  {
    super(protobufModel, parent, label);

    this.protobufModel = protobufModel;

    this.parent = parent;

    this.fieldDescriptor = fieldDescriptor;

    this.set = set;

    this.value = value;

    this.displayText = formatValue(set, fieldDescriptor, value);
  }

  /**
   * Example: an unset field with value 0 gives the default prefix followed by the formatted 0, and
   * a null value gives "null" after any prefix.
   */
  private static String formatValue(boolean set, FieldDescriptor fieldDescriptor, Object value)

  {
    StringBuilder s = new StringBuilder();

    if (!set)

      s.append(DEFAULT_PREFIX);

    if (value == null)

      s.append("null");

    else

      s.append(NavigatorRef.formatFieldValue(fieldDescriptor, value));

    return s.toString();
  }

  private static Object parseValue(FieldDescriptor fieldDescriptor, String text)

  {
    return NavigatorRef.parseFieldValue(fieldDescriptor, text);
  }

  @Override
  public final String getTypeName()

  {
    return ProtobufModel.describeFieldType(fieldDescriptor);
  }

  @Override
  public final String getSummary()

  {
    return displayText;
  }

  @Override
  public final String getFullText()

  {
    return displayText;
  }

  @Override
  public final boolean isLeafNode()

  {
    return true;
  }

  @Override
  public final int getChildCount()

  {
    return 0;
  }

  @Override
  protected final ProtobufNode[] loadChildren()

  {
    return ProtobufModel.EMPTY_CHILDREN;
  }

  @Override
  public final boolean isSet()

  {
    return set;
  }

  @Override
  public final FieldDescriptor getFieldDescriptor()

  {
    return fieldDescriptor;
  }

  @Override
  public final Object getValue()

  {
    return value;
  }

  public final void setValue(String newValueText)

  {
    // Null is rejected before parsing; a parse exception propagates before any field is assigned,
    // so value and flags stay unchanged.
    if (newValueText == null) throw new IllegalArgumentException();

    value = parseValue(fieldDescriptor, newValueText);

    set = true;

    displayText = formatValue(set, fieldDescriptor, value);

    // Dirty comes first so the whole parent chain is marked for rebuild; then each unset ancestor
    // becomes set and fires its own change event.
    parent.markDirty();
    parent.markPresent();

    protobufModel.fireNodesChanged(this, getPath(), null, null);
  }

  public final boolean hasEditableParent()

  {
    // True only for elements of a repeated field, the only case where remove and insert do
    // anything.
    return parent instanceof ProtoRepeatedNode;
  }

  public final void resetToDefault()

  {
    // A repeated element is removed outright rather than reset, and the repeated node renumbers
    // the siblings after it.
    if (parent instanceof ProtoRepeatedNode)

      ((ProtoRepeatedNode)parent).removeChild(this);

    else
    {
      // A singular field reverts to its descriptor default and becomes unset, so the parent's
      // rebuild clears it; the parent's own presence is left as it is.
      value = fieldDescriptor.getDefaultValue();

      parent.markDirty();

      set = false;

      displayText = formatValue(set, fieldDescriptor, value);

      protobufModel.fireNodesChanged(this, getPath(), null, null);
    }
  }

  public final void insertBefore()

  {
    if (parent instanceof ProtoRepeatedNode)

      ((ProtoRepeatedNode)parent).insertBefore(this);
  }

  public final void insertAfter()

  {
    if (parent instanceof ProtoRepeatedNode)

      ((ProtoRepeatedNode)parent).insertAfter(this);
  }
}
