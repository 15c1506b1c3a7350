package com.xk72.amf;

import java.util.ArrayList;

/**
 * A decoded array, vector or collection (such as a Flex ArrayCollection).
 */
public class AMFCollection extends ArrayList<Object> implements AMFReferenceSource {
    /**
     * Null for a plain array; otherwise e.g. "Vector.<Point>" or the Flex collection class it was
     * sent as.
     */
    private final String className;

    public AMFCollection(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
