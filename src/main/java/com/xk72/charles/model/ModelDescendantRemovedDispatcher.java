/*
 * Forwards an event to ModelDescendantListener.modelDescendantRemoved; the casts throw
 * ClassCastException for any other listener or event type.
 */
package com.xk72.charles.model;

import com.xk72.lib.ListenerInvoker;

import java.util.EventListener;
import java.util.EventObject;

final class ModelDescendantRemovedDispatcher implements ListenerInvoker {
  @Override
  public final void dispatch(EventListener ls, EventObject evt) {
    ((ModelDescendantListener) ls).modelDescendantRemoved((ModelEvent) evt);
  }
}
