/*
 * Defines the sequence table's columns as enum constants, each with a short header, a longer name
 * and the class of its values. get extracts a column's value from a Transaction by switching on
 * the constant. Values are worked out afresh on each call, so they follow the transaction's
 * current state. Several return null until the transaction has the data.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;

import java.util.Date;

/**
 * The columns of the sequence table: each names a value of a transaction and its type. The first
 * ten are shown at first.
 */
public enum TransactionField {
    ICON("", "Icon", Transaction.class),
    HTTP_STATUS("Code", "Response Code", Integer.class),
    HTTP_METHOD("Method", "Method", String.class),
    HOST("Host", "Host", String.class),
    PATH("Path", "Path", String.class),
    REQUEST_TIME("Start", "Request Start Time", Date.class),
    DURATION("Duration", "Duration", Long.class),
    TOTAL_SIZE("Size", "Size", SequenceNumber.class),
    STATUS("Status", "Status", String.class),
    INFO("Info", "Info", String.class),
    PROTOCOL("Protocol", "Protocol", String.class),
    QUERY("Query", "Query", String.class),
    CONTENT_TYPE("Content-Type", "Response Content Type", String.class),
    REQUEST_SIZE("Request", "Request Size", SequenceNumber.class),
    RESPONSE_SIZE("Response", "Response Size", SequenceNumber.class),
    REMOTE_ADDRESS("Remote Address", "Remote Address", String.class),
    KEPT_ALIVE("Kept Alive", "Kept Alive", Boolean.class);

    /**
     * Short header text; empty for ICON.
     */
    private final String name;
    private final String fullName;
    /**
     * Class of the values get returns for this field. For example, DURATION gives Long and the
     * three size fields give SequenceNumber.
     */
    private final Class<?> type;

    TransactionField(String name, String fullName, Class<?> type) {
        this.name = name;
        this.fullName = fullName;
        this.type = type;
    }

    public final String getName() {
        return name;
    }

    public final String getFullName() {
        return fullName;
    }

    public final Class<?> getType() {
        return type;
    }

    /**
     * The value of this field for the transaction; null where the transaction has none yet.
     */
    public final Object get(Transaction t) {
        switch (this) {
            case ICON: return t;
            // A status of 0 or less means there is no response yet. It gives null, so the cell
            // stays empty rather than showing 0.
            case HTTP_STATUS: return t.getResponseStatus() > 0 ? Integer.valueOf(t.getResponseStatus()) : null;
            case HTTP_METHOD: return t.getMethod();
            case HOST: return (t.getProtocol() != null ? t.getProtocol() + "://" : "") + t.getHost() + (t.getPort() != -1 ? ":" + t.getPort() : "");
            case PATH: return t.getFile();
            case REQUEST_TIME: return t.getStartTime();
            // The duration is only reported once an end time exists; before that the value is
            // null.
            case DURATION: return t.getEndTime() != null ? Long.valueOf(t.getDuration()) : null;
            // A new SequenceNumber is made on each call, matching the type declared for this
            // column.
            case TOTAL_SIZE: return new SequenceNumber(t.getTotalSize());
            case STATUS: return Transaction.getStatusText(t.getStatus());
            // An exception's message takes precedence over the notes.
            case INFO: return t.getException() != null ? t.getException().getMessage() : t.getNotes();
            case PROTOCOL: return t.getProtocolVersion();
            case QUERY: return t.getQuery();
            case CONTENT_TYPE: return t.getResponseHeader() != null ? ContentHeaders.getContentType(t.getResponseHeader()) : null;
            case REQUEST_SIZE: return new SequenceNumber(t.getTotalRequestSize());
            case RESPONSE_SIZE: return new SequenceNumber(t.getTotalResponseSize());
            case REMOTE_ADDRESS: return t.getRemoteAddress() != null ? t.getRemoteAddress().getHostAddress() : null;
            // default covers KEPT_ALIVE, the only constant without its own case. A constant added
            // without a case would also land here.
            default: return t.getKeptAlive();
        }
    }
}
