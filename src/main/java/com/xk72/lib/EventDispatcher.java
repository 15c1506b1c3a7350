/*
 * Contract for delivering an event to listeners through an invoker and for running arbitrary
 * tasks; which thread runs them is left to implementations.
 */
package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

public interface EventDispatcher {
    void fireEvent(EventObject event, ListenerInvoker listenerInvoker, List<? extends EventListener> listeners);

    void postTask(Runnable task);
}
