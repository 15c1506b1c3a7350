/*
 * Rebuilds a Session from a Charles session XML document delivered as element start and end
 * callbacks. startElement rejects any document whose first element is not "charles-session", opens
 * a new Transaction from each "transaction" element's attributes, and records whether the
 * following headers and body belong to the request or the response, along with that part's
 * charset. endElement gathers name/value pairs into header fields, attaches them and decoded
 * bodies to the current part, and adds the transaction to the session when its element closes.
 * Because the handlers share the current transaction, section, headers and pending name/value,
 * "request" and "response" elements must appear inside a "transaction" element.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.protobuf.MessageReader;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class SessionXmlHandler implements com.xk72.lib.ElementHandler {
    private final Session session;
    private Transaction transaction;
    private boolean sessionStarted;
    /**
     * Header fields collected by "first-line" and "header" end events until the enclosing
     * "headers" element closes.
     */
    private Fields currentHeaders;
    private static final int REQUEST_SECTION = 1;
    private static final int RESPONSE_SECTION = 2;
    /**
     * 1 for request and 2 for response, matching the constants; it stays 0 until the first request
     * or response element.
     */
    private int section;
    private String headerName;
    private String headerValue;
    private String charset;
    /**
     * Re-read at every "body" start, so a body without an encoding attribute gets null here and is
     * treated as text.
     */
    private String bodyEncoding;
    private SessionImporter2 reader;

    public SessionXmlHandler(final SessionImporter2 reader, final Session session) {
        this.session = session;
    }

    @Override
    public final void startElement(final String s, final Attributes attributes) throws SAXException {
        // Only the first element is checked; after it, element names the handler does not
        // recognise are ignored.
        if (!this.sessionStarted) {
            if (s.equals("charles-session")) {
                this.sessionStarted = true;
                return;
            } else {
                throw new SAXException("XML document is not a Charles session");
            }
        }
        if (s.equals("transaction")) {
            this.transaction = new Transaction();
            this.transaction.setStatus(Transaction.parseStatus(attributes.getValue("status")));
            this.transaction.setMethod(attributes.getValue("method"));
            this.transaction.setProtocolVersion(attributes.getValue("protocolVersion"));
            this.transaction.setProtocol(attributes.getValue("protocol"));
            this.transaction.setHost(attributes.getValue("host"));
            // A missing or non-numeric port becomes -1 rather than failing the import.
            this.transaction.setPort(parseIntOrDefault(attributes.getValue("port")));
            this.transaction.setActualPort(parseIntOrDefault(attributes.getValue("actualPort")));
            this.transaction.setPath(attributes.getValue("path"));
            this.transaction.setQuery(attributes.getValue("query"));
            this.transaction.setRemoteAddress(parseAddress(attributes.getValue("remoteAddress")));
            this.transaction.setClientAddress(parseAddress(attributes.getValue("clientAddress")));
            // Times are stored as millisecond counts since the epoch; missing or unparseable ones
            // leave the time null.
            this.transaction.setStartTime(this.parseDate(attributes.getValue("startTimeMillis")));
            this.transaction.setDnsDuration(parseLongOrNull(attributes.getValue("dnsDuration")));
            this.transaction.setConnectDuration(parseLongOrNull(attributes.getValue("connectDuration")));
            this.transaction.setRequestBeginTime(this.parseDate(attributes.getValue("requestBeginTimeMillis")));
            this.transaction.setRequestCompleteTime(this.parseDate(attributes.getValue("requestTimeMillis")));
            this.transaction.setResponseBeginTime(this.parseDate(attributes.getValue("responseTimeMillis")));
            this.transaction.setEndTime(this.parseDate(attributes.getValue("endTimeMillis")));
            return;
        }
        if (s.equals("request")) {
            this.section = 1;
            this.charset = attributes.getValue("charset");
            // Unlike the lenient helpers, a missing or non-numeric size attribute throws
            // NumberFormatException here.
            this.transaction.setRequestHeaderSize(Integer.parseInt(attributes.getValue("headers")));
            this.transaction.setRequestSize(Long.parseLong(attributes.getValue("body")));
            return;
        }
        if (s.equals("response")) {
            this.section = 2;
            this.charset = attributes.getValue("charset");
            this.transaction.setResponseHeaderSize(Integer.parseInt(attributes.getValue("headers")));
            this.transaction.setResponseSize(Long.parseLong(attributes.getValue("body")));
            return;
        }
        if (s.equals("body")) {
            this.bodyEncoding = attributes.getValue("encoding");
        }
    }

    /**
     * For example, "8080" gives 8080, while null, "" and "abc" all give -1.
     */
    private static int parseIntOrDefault(final String input) {
        if (input == null || input.length() == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Returns null for an empty host or one that MessageReader.resolveNamedHost cannot resolve.
     */
    private static InetAddress parseAddress(final String host) {
        if (host == null || host.length() == 0) {
            return null;
        }
        try {
            return MessageReader.resolveNamedHost(host);
        } catch (UnknownHostException exception) {
            return null;
        }
    }

    /**
     * For example, "1500" gives a Date 1.5 seconds after the epoch, and "" gives null.
     */
    private Date parseDate(final String input) {
        final Long longValue = parseLongOrNull(input);
        if (longValue == null) {
            return null;
        }
        return new Date(longValue);
    }

    private static Long parseLongOrNull(final String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Override
    public final void endElement(final String s, final String value) throws SAXException {
        byte[] content;
        if (s.equals("transaction")) {
            this.session.addTransaction(this.transaction);
        } else if (s.equals("headers")) {
            if (this.section == 1) {
                this.transaction.setRequestHeader(this.currentHeaders);
            } else if (this.section == 2) {
                this.transaction.setResponseHeader(this.currentHeaders);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
            // Cleared so that the other part's headers start a fresh collection.
            this.currentHeaders = null;
        } else if (s.equals("first-line")) {
            if (this.currentHeaders == null) {
                this.currentHeaders = new HttpFields();
            } else if (!(this.currentHeaders instanceof HttpFields)) {
                final HttpFields currentHeaders = new HttpFields();
                currentHeaders.concat(this.currentHeaders);
                this.currentHeaders = currentHeaders;
            }
            ((HttpFields) this.currentHeaders).setFirstLine(value);
        } else if (s.equals("header")) {
            if (this.currentHeaders == null) {
                this.currentHeaders = new Fields();
            }
            this.currentHeaders.addField(this.headerName, this.headerValue);
            // Name and value are cleared so a header lacking either child element does not reuse
            // the previous pair.
            this.headerValue = null;
            this.headerName = null;
        } else if (s.equals("name")) {
            this.headerName = value;
        } else if (s.equals("value")) {
            this.headerValue = value;
        } else if (s.equals("body")) {
            // Only "base64" is accepted as an encoding; without one, the text is turned into bytes
            // using the current part's charset.
            if (this.bodyEncoding != null) {
                if (!this.bodyEncoding.equals("base64")) {
                    throw new IllegalArgumentException("Unsupported body encoding: " + this.bodyEncoding);
                }
                try {
                    content = Base64Codec.decode(value);
                } catch (IOException exception) {
                    throw new IllegalArgumentException("Malformed base 64 encoding");
                }
            } else {
                content = ContentHeaders.getBytes(this.charset, value);
            }
            // Bodies are marked decoded because they are stored here in their final byte form.
            if (this.section == 1) {
                this.transaction.setRequestBody(content);
                this.transaction.setRequestBodyDecoded(true);
            } else if (this.section == 2) {
                this.transaction.setResponseBody(content);
                this.transaction.setResponseBodyDecoded(true);
            } else {
                throw new SAXException("Headers element occurred outside request or response");
            }
        }
    }
}
