package com.xk72.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * Null-safe equality: two nulls are equal, null never equals a value.
     */
    public static boolean areEqual(Object a, Object b) {
        // a == b also covers two nulls and the same instance.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * A new modifiable list of the collection's elements, so edits to the copy leave the original
     * unchanged; null gives an empty list.
     */
    public static <T> List<T> copy(Collection<? extends T> collection) {
        // This is a shallow copy: the elements are shared with the original.
        return collection != null ? new ArrayList<T>(collection) : new ArrayList<T>();
    }
}
