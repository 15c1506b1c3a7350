/*
 * Common view of a tree node used by the model: type name, one-line summary, full text, children
 * by index, an editable label and whether it is a leaf.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

public abstract interface ProtobufNode

{
  public abstract String getTypeName();

  public abstract String getSummary();

  public abstract String getFullText();

  public abstract int getChildCount();

  public abstract ProtobufNode getChild(int index);

  public abstract void setLabel(String label);

  public abstract boolean isLeafNode();
}
