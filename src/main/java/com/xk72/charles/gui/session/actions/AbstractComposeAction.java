package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.net.URL;
import java.util.Date;

import javax.swing.AbstractAction;

/**
 * Starts a new request in the session as an editable transaction, selected for editing; it is
 * sent when executed.
 */
public abstract class AbstractComposeAction extends AbstractAction {
    private final Session session;

    public AbstractComposeAction(String name, Session session) {
        super(name);
        this.session = session;
    }

    /**
     * A null header gives a request header naming only the host.
     */
    protected void compose(URL url, String method, Fields header) {
        Transaction transaction = new Transaction();
        transaction.setMethod(method);
        transaction.setURL(url);
        transaction.setProtocolVersion("HTTP/1.1");
        transaction.setStartTime(new Date());
        // A header passed in is used as given; no Host field is added to it.
        if (header == null) {
            header = new HttpFields();
            // getPort() is -1 when the URL names no port; otherwise the port is appended, as in
            // "host:8080".
            header.addField("Host", url.getPort() != -1 ? url.getHost() + ":" + url.getPort() : url.getHost());
        }
        transaction.setRequestHeader(header);
        EditableTransaction editable = new EditableTransaction(transaction);
        // Asks for the new transaction to be selected for editing once the session adds it.
        editable.putProperty("Select", Boolean.TRUE);
        session.addEditableTransaction(editable);
    }
}
