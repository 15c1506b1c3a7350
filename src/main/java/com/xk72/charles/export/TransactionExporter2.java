/*
 * Writes transactions as XML through a StAX writer kept in the field xml. exportTransactions
 * creates the writer and walks the collector's transactions. For each one, exportTransaction
 * writes the attributes, then the request and optional response through exportPart, and
 * exportHeaders writes the header lines. Every helper writes to the same field, which is only
 * valid during one export, so the export is synchronized and clears the field when it ends. Null
 * values are left out instead of written empty.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Date;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes transactions as a charles-session XML document, which SessionImporter2 reads back: each
 * transaction with its times, then its request and response with their headers and bodies (in
 * base 64, decoded from their Content-Encoding).
 */
public class TransactionExporter2 extends AbstractSessionExporter
{
    private static String DISPLAY_NAME = "XML Session File";
    private static String FILE_EXTENSION = "chlsx";

    /**
     * Set while an export runs.
     */
    private XMLStreamWriter xml;

    @Override
    public String getDisplayName()
    {
        return DISPLAY_NAME;
    }

    @Override
    public final String getFileExtension()
    {
        return FILE_EXTENSION;
    }

    @Override
    public final synchronized void exportTransactions(final TransactionCollector collector, final OutputStream out) throws IOException
    {
        try
        {
            // The writer is flushed at the end but neither it nor out is closed here; the caller
            // owns the stream.
            xml = XMLOutputFactory.newFactory().createXMLStreamWriter(out, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.writeStartElement("charles-session");
            for (final Transaction transaction : collector.getTransactions())
            {
                exportTransaction(transaction);
            }
            xml.writeEndElement();
            xml.writeEndDocument();
            xml.flush();
        }
        catch (final XMLStreamException e)
        {
            throw new IOException(e.getMessage(), e);
        }
        finally
        {
            // Cleared even after a failure, so the finished writer is not kept.
            xml = null;
        }
    }

    private void exportTransaction(final Transaction t) throws XMLStreamException
    {
        // StAX accepts attributes only directly after a start element, so every transaction
        // attribute is written before the request element.
        xml.writeStartElement("transaction");
        // Each attribute is skipped when its value is null. A transaction without DNS timing has
        // no dnsDuration attribute at all.
        attribute("status", Transaction.statusName(t.getStatus()));
        attribute("method", t.getMethod());
        attribute("protocolVersion", t.getProtocolVersion());
        attribute("protocol", t.getProtocol());
        attribute("host", t.getHost());
        attribute("port", t.getPort());
        attribute("actualPort", t.getActualPort());
        attribute("path", t.getPath());
        attribute("query", t.getQuery());
        attribute("remoteAddress", address(t.getRemoteAddress()));
        attribute("clientAddress", address(t.getClientAddress()));
        // Times are written as epoch milliseconds: a Date one second after the epoch gives 1000.
        attribute("startTimeMillis", millis(t.getStartTime()));
        attribute("dnsDuration", t.getDnsDuration());
        attribute("connectDuration", t.getConnectDuration());
        attribute("requestBeginTimeMillis", millis(t.getRequestBeginTime()));
        attribute("requestTimeMillis", millis(t.getRequestCompleteTime()));
        attribute("responseTimeMillis", millis(t.getResponseBeginTime()));
        attribute("endTimeMillis", millis(t.getEndTime()));

        xml.writeStartElement("request");
        // The request element is always written. The body written is the decoded one, while the
        // body attribute keeps the recorded size.
        exportPart(t.getRequestHeader(), t.getRequestHeaderSize(), t.getRequestSize(), t.getDecodedRequestBody());
        xml.writeEndElement();
        // A transaction without a response header gets no response element, for example one
        // imported from an empty SAZ response file.
        if (t.getResponseHeader() != null)
        {
            xml.writeStartElement("response");
            exportPart(t.getResponseHeader(), t.getResponseHeaderSize(), t.getResponseSize(), t.getDecodedResponseBody());
            xml.writeEndElement();
        }
        xml.writeEndElement();
    }

    /**
     * Writes size and charset attributes first, then child elements, keeping the StAX rule that
     * attributes come before content. The charset comes from ContentHeaders and is omitted when
     * there is no header or it finds none.
     */
    private void exportPart(final Fields header, final int headerSize, final long bodySize, final byte[] body) throws XMLStreamException
    {
        attribute("headers", headerSize);
        attribute("body", bodySize);
        attribute("charset", header != null ? ContentHeaders.getCharset(header) : null);
        if (header != null)
        {
            exportHeaders(header);
        }
        // A null body writes no body element, while an empty array still writes an empty base64
        // body.
        if (body != null)
        {
            xml.writeStartElement("body");
            xml.writeAttribute("encoding", "base64");
            xml.writeCharacters(Base64Codec.encode(body));
            xml.writeEndElement();
        }
    }

    /**
     * Writes the header's first line and fields.
     */
    protected void exportHeaders(final Fields fields)
    {
        try
        {
            xml.writeStartElement("headers");
            // Only HttpFields have a first line such as the request or status line, and a null one
            // is left out.
            if (fields instanceof HttpFields && ((HttpFields) fields).getFirstLine() != null)
            {
                element("first-line", ((HttpFields) fields).getFirstLine());
            }
            // Fields are walked by index, so their order and any repeated names are kept.
            for (int i = 0; i < fields.getFieldCount(); i++)
            {
                xml.writeStartElement("header");
                element("name", fields.getFieldName(i));
                element("value", fields.getFieldValue(i));
                xml.writeEndElement();
            }
            xml.writeEndElement();
        }
        catch (final XMLStreamException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void element(final String name, final String text) throws XMLStreamException
    {
        xml.writeStartElement(name);
        // A null text still writes the element, empty, so name and value always appear in pairs.
        xml.writeCharacters(text != null ? text : "");
        xml.writeEndElement();
    }

    private void attribute(final String name, final Object value) throws XMLStreamException
    {
        if (value != null)
        {
            // String.valueOf turns numbers into their decimal form: an Integer 8080 becomes 8080.
            xml.writeAttribute(name, String.valueOf(value));
        }
    }

    private static Long millis(final Date date)
    {
        return date != null ? date.getTime() : null;
    }

    private static String address(final InetAddress address)
    {
        return address != null ? address.getHostAddress() : null;
    }
}
