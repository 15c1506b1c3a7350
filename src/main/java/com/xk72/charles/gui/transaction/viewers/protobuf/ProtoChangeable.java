/*
 * Contract for nodes that edits below them report to: markDirty flags that the value must be
 * rebuilt, and markPresent flags it as set.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

public abstract interface ProtoChangeable extends ProtobufNode

{
  public abstract void markDirty();

  public abstract void markPresent();
}
