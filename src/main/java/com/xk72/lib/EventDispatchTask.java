/*
 * Runnable that delivers one event to each listener of a list, in list order, through a
 * ListenerInvoker. toString names the event source.
 */
package com.xk72.lib;

import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

final class EventDispatchTask implements Runnable {
    private final EventObject event;
    private final ListenerInvoker invoker;
    private final List<EventListener> listeners;

    public EventDispatchTask(EventObject event, ListenerInvoker invoker, List<EventListener> listeners) {
        this.event = event;
        this.invoker = invoker;
        this.listeners = listeners;
    }

    public final void run() {
        // The size is read once, so listeners appended during dispatch are not reached. The list
        // is the caller's own reference, not a copy.
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            EventListener listener = listeners.get(i);
            invoker.dispatch(listener, event);
        }
    }

    public final String toString() {
        return "event from " + event.getSource();
    }
}
