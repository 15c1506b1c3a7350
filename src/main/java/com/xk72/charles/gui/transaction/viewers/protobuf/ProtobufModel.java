/*
 * Tree model adapter that exposes the protobuf node tree to the viewer's tree model base. It picks
 * the root node from the decode result. It holds the extension registry and the hide-unset-fields
 * option, which nodes read as they build their children. Tree queries are answered by delegating
 * to ProtobufNode methods, and nodes call back into the model to fire change, insert and remove
 * events.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerTreeModel;
import com.xk72.protobuf.ExtensionRegistryBuilder;

public class ProtobufModel extends ViewerTreeModel

{
  /**
   * Shared empty array returned by the leaf nodes' loadChildren.
   */
  public static final ProtobufNode[] EMPTY_CHILDREN = new ProtobufNode[0];

  /**
   * Package-visible so message nodes can look up extensions for their own type.
   */
  final ExtensionRegistryBuilder extensionRegistry;

  private final boolean hideUnsetFields;

  /**
   * Example: an enum field gives "Enum " plus the enum's full name, a message field gives the
   * message's full name, and an int32 field gives "int32".
   */
  static String describeFieldType(FieldDescriptor fieldDescriptor)

  {
    FieldDescriptor.Type type = fieldDescriptor.getType();

    if (type == FieldDescriptor.Type.ENUM)

      return "Enum "
          + fieldDescriptor.getEnumType().getFullName();

    else if (type == FieldDescriptor.Type.MESSAGE)

      return fieldDescriptor.getMessageType().getFullName();

    else

      return fieldDescriptor.getType().name().toLowerCase();
  }

  public ProtobufModel(DecodeResult selectionSync, boolean hideUnsetFields)

  {
    super(null);

    this.extensionRegistry = selectionSync.getExtensionRegistry();

    this.hideUnsetFields = hideUnsetFields;

    // A delimited list becomes a list node; otherwise the root is a set message node with no
    // parent or field descriptor, and both get an empty label.
    this.rootNode =
        selectionSync.isDelimitedList() ?
        new ProtoMessageListNode(this, "", selectionSync.getMessageDescriptor(), selectionSync.getMessages()) :
        new ProtoMessageNode(this, null, null, "", true, selectionSync.getMessage());
    }

  private ProtobufNode createNode(DecodeResult selectionSync)

  {
    if(selectionSync.isDelimitedList())

      return new ProtoMessageListNode(this, "", selectionSync.getMessageDescriptor(), selectionSync.getMessages());

    else

      return new ProtoMessageNode(this, null, null, "", true, selectionSync.getMessage());
  }

  protected final boolean isHideUnsetFields()

  {
    return hideUnsetFields;
  }

  private void notifyRootChanged()

  {
    fireStructureChanged(this, new Object[] { this.rootNode }, null, null);
  }

  private void notifyPathChanged(Object[] path)

  {
    fireStructureChanged(this, path, null, null);
  }

  @Override
  protected final String getNodeTypeName(Object node)

  {
    String typeName = ((ProtobufNode)node).getTypeName();

    // Falls back to the base class when a node gives no type name.
    return typeName == null ? super.getNodeTypeName(node) : typeName;
  }

  @Override
  protected final Object getNodeValue(Object node)

  {
    // Set message nodes return null here.
    return ((ProtobufNode)node).getSummary();
  }

  @Override
  public boolean isLeaf(Object node)

  {
    return ((ProtobufNode)node).isLeafNode();
  }

  @Override
  protected final Object getChildNode(Object node, int index)

  {
    return ((ProtobufNode)node).getChild(index);
  }

  @Override
  protected final int getChildNodeCount(Object node)

  {
    return ((ProtobufNode)node).getChildCount();
  }
}
