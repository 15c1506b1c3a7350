package com.xk72.lib;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Receives the elements of a document read by SimpleSaxParser: the start tag with its
 * attributes, then the end tag with the element's own text.
 */
public interface ElementHandler {
    void startElement(String elementName, Attributes attributes) throws SAXException;

    /**
     * SAX ends every child before its parent, so this comes after the children's endElement calls.
     */
    void endElement(String elementName, String text) throws SAXException;
}
