package com.xk72.lib;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Delivers events on the Swing event thread, so listeners may touch components. Events fired on
 * that thread are delivered at once; from any other thread they are queued in order.
 */
public class DefaultEventDispatcher implements EventDispatcher {

    public void fireEvent(EventObject event, ListenerInvoker listenerInvoker, List<? extends EventListener> listeners) {
        // Null or empty listeners queue nothing.
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // The task gets its own copy, so later changes to the list don't reach a queued event.
        postTask(new EventDispatchTask(event, listenerInvoker, new ArrayList<EventListener>(listeners)));
    }

    public void postTask(Runnable task) {
        // On the event thread the task runs inside this call, so an event fired by a listener
        // reaches its listeners before that listener returns.
        if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            EventQueue.invokeLater(task);
        }
    }
}
