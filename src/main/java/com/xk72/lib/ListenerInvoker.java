package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Calls the one listener method that an event type stands for.
 */
public interface ListenerInvoker {
    /**
     * The listener arrives as EventListener; the invoker casts it to the type it calls.
     */
    void dispatch(EventListener listener, EventObject event);
}
