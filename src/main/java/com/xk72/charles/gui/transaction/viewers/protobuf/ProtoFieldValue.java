/*
 * Lets an enclosing message rebuild itself from its children: each child reports its field
 * descriptor, whether it is set, and its current value.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;

public abstract interface ProtoFieldValue

{
  public abstract boolean isSet();

  public abstract FieldDescriptor getFieldDescriptor();

  public abstract Object getValue();
}
