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
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isEqual(Object a, Object b) {
        return areEqual(a, b);
    }

    /**
     * A new modifiable list of the collection's elements; null gives an empty list.
     */
    public static <T> List<T> toList(Collection<? extends T> collection) {
        return collection != null ? new ArrayList<T>(collection) : new ArrayList<T>();
    }

    /**
     * A shallow copy, so edits to the copy leave the original list unchanged.
     */
    public static <T> List<T> copy(List<? extends T> list) {
        return toList(list);
    }
}
