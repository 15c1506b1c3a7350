/*
 * SAX handler that collects the text of each element and passes element starts and ends to
 * context.df. At each start tag a stack saves the enclosing element's text buffer and
 * pending-space flag, and the end tag restores them, so text around nested children stays with its
 * own element. Outside CDATA, whitespace at fragment edges collapses to single spaces, while CDATA
 * text is kept verbatim. Comments, entities and DTD events are ignored.
 */
package com.xk72.lib;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XmlTextHandler extends DefaultHandler implements LexicalHandler {
    /**
     * One entry per open element, holding the enclosing element's buffer and flag.
     */
    private final Stack<ElementState> elementStack;
    private StringBuffer text;
    private boolean pendingSpace;
    private boolean inCdata;
    private XmlParseContext context;

    private XmlTextHandler(XmlParseContext context) {
        this.elementStack = new Stack();
        this.context = context;
    }

    public final void comment(char[] chars, int start, int length) {
        // ignore
    }

    public final void startEntity(String name) {
        // ignore
    }

    public final void endEntity(String name) {
        // ignore
    }

    public final void startDTD(String name, String publicId, String systemId) {
        // ignore
    }

    public final void endDTD() {
        // ignore
    }

    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // At the root start, text is still null; that null is saved and restored after the root
        // ends.
        elementStack.push(new ElementState(text, pendingSpace));
        text = new StringBuffer();
        context.df.startElement(localName, attributes);
        pendingSpace = false;
    }

    public final void endElement(String uri, String localName, String qName) throws SAXException {
        // Text is passed at the end tag, after all children, so it holds this element's own
        // character data only.
        context.df.endElement(localName, text.toString());
        ElementState state = elementStack.pop();
        text = state.text;
        pendingSpace = state.pendingSpace;
    }

    public final void characters(char[] ch, int start, int length) {
        String fragment = new String(ch, start, length);
        if (fragment.length() != 0) {
            // Adds one space if the previous fragment ended in whitespace or this one starts with
            // it. For example, "a " then "b": "a" is appended and the flag set, then " b" is
            // added, giving "a b".
            if (pendingSpace || fragment.charAt(0) <= ' ')
                text.append(' ');
            if (!inCdata) {
                text.append(fragment.trim());
                pendingSpace = (fragment.length() > 0) && (fragment.charAt(fragment.length() - 1) <= ' ');
            } else {
                text.append(fragment);
                // Whitespace that follows CDATA text is kept only if the next fragment itself
                // starts with whitespace.
                pendingSpace = false;
            }
        }
    }

    public final void startCDATA() {
        inCdata = true;
    }

    public final void endCDATA() {
        inCdata = false;
    }

    /**
     * Delegates to the private constructor; the byte argument plays no part.
     */
    XmlTextHandler(XmlParseContext context, byte marker) {
        this(context);
    }
}
