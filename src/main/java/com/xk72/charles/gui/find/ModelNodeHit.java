/*
 * Holds one find result: the matched node, a code for the part that matched, the start and end
 * offsets of the match and the text shown after the part label. The part codes are distinct bits
 * (1, 2, 4, 8, 16), and the class itself does not check that where is one of them.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.ModelNode;

/**
 * A match of a find: the node, the part of it that matched and where in that part's text.
 */
public class ModelNodeHit {
    public static final int REQUEST_HEADER = 1;
    public static final int REQUEST_BODY = 2;
    public static final int RESPONSE_HEADER = 4;
    public static final int RESPONSE_BODY = 8;
    public static final int URL = 16;

    private final ModelNode node;
    private final int where;
    /**
     * start and end are offsets into the matched part's text; nothing here checks that start is at
     * most end.
     */
    private final int start;
    private final int end;
    private final String text;

    public ModelNodeHit(ModelNode node, int where, int start, int end, String text) {
        this.node = node;
        this.where = where;
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public ModelNode getNode() {
        return node;
    }

    /**
     * One of REQUEST_HEADER, REQUEST_BODY, RESPONSE_HEADER, RESPONSE_BODY and URL.
     */
    public int getWhere() {
        return where;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String toString() {
        String part;
        // Only the four header and body codes get their own label; URL and any other value,
        // including a combined mask, are labelled URL.
        switch (where) {
            case REQUEST_HEADER: part = "Request Header"; break;
            case REQUEST_BODY: part = "Request Body"; break;
            case RESPONSE_HEADER: part = "Response Header"; break;
            case RESPONSE_BODY: part = "Response Body"; break;
            default: part = "URL";
        }
        // For example, a node printing as /index, where RESPONSE_BODY and text "foo" give "/index
        // [Response Body] foo".
        return node + " [" + part + "] " + text;
    }
}
