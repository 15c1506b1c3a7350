package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference tables of a decoding: AMF0 objects, and AMF3 strings, objects and class traits.
 * They start empty for each header and message of a packet.
 */
public class AMFContext {
    final List<Object> amf0Objects = new ArrayList<Object>();
    final List<String> strings = new ArrayList<String>();
    final List<Object> objects = new ArrayList<Object>();
    final List<AMFDecoder.Traits> traits = new ArrayList<AMFDecoder.Traits>();

    /**
     * Called before each header and message value and by decodeValue, so a reference index never
     * reaches into an earlier value.
     */
    void reset() {
        amf0Objects.clear();
        strings.clear();
        objects.clear();
        traits.clear();
    }
}
