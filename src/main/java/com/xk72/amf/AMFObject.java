package com.xk72.amf;

import java.util.LinkedHashMap;

/**
 * A decoded object: its properties in the order they were sent.
 */
public class AMFObject extends LinkedHashMap<String, Object> implements AMFReferenceSource {
    /**
     * Null for an anonymous object; "Array" for an associative array and "Dictionary" for a
     * dictionary.
     */
    private final String className;

    public AMFObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
