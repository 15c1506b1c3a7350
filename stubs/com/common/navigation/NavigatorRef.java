// Stands in for com.common.navigation.NavigatorRef of a small navigation library that no Maven
// registry serves: the handle a navigator registers with the model it shows. The model reaches
// the navigator through it, and it keeps the last item the navigator could not select so that the
// model can select it once the item has arrived.
package com.common.navigation;

public class NavigatorRef<T> {

    private final Object navigator;
    private T pending;

    public NavigatorRef(Object navigator) {
        this.navigator = navigator;
    }

    public Object get() {
        return navigator;
    }

    public synchronized void selectionFailed(T item) {
        pending = item;
    }

    /**
     * True, once, when the item is the one whose selection failed last.
     */
    public synchronized boolean takePending(T item) {
        if (item == null || item != pending) {
            return false;
        }
        pending = null;
        return true;
    }
}
