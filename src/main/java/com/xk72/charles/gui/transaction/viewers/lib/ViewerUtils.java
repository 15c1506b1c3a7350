package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

/**
 * Reads one side of a transaction: the side argument has bit 1 set for the request, otherwise it
 * is the response.
 */
public final class ViewerUtils {

    private ViewerUtils() {
    }

    public static boolean isRequest(int side) {
        // Only bit 1 counts: 1 and 3 are requests, 2 is a response.
        return (side & 1) != 0;
    }

    public static Fields getHeaders(Transaction transaction, int side) {
        return isRequest(side) ? transaction.getRequestHeader() : transaction.getResponseHeader();
    }

    /**
     * The Content-Type with its parameters, or null.
     */
    public static String getContentType(Transaction transaction, int side) {
        Fields headers = getHeaders(transaction, side);
        return headers != null ? headers.getField("Content-Type") : null;
    }

    /**
     * The bare MIME type in lower case, e.g. "text/html" for "text/html; charset=UTF-8"; without a
     * Content-Type, the type the file name suggests.
     */
    public static String getMimeType(Transaction transaction, int side) {
        Fields headers = getHeaders(transaction, side);
        // The MIME type comes from the headers, or from the path when there is no Content-Type. A
        // side with no headers gives null.
        String type = headers != null ? ContentHeaders.getContentType(headers, false, transaction.getPath()) : null;
        // The type is lower-cased so that checks such as contains("json") do not depend on case.
        return type != null ? type.toLowerCase() : null;
    }

    /**
     * The body with its Content-Encoding undone; null when there is none.
     */
    public static byte[] getBody(Transaction transaction, int side) {
        byte[] body = isRequest(side) ? transaction.getDecodedRequestBody() : transaction.getDecodedResponseBody();
        // A zero-length body is treated as none, so hasBody is false and getBodyString is null.
        return body != null && body.length > 0 ? body : null;
    }
}
