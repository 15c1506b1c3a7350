package com.xk72.lib;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads an XML document and hands each element with its collected text to an ElementHandler.
 * Element names reach the handler as local names, which a parser that is not namespace aware
 * leaves empty; so namespace awareness is on unless turned off.
 */
public final class SimpleSaxParser extends XmlParseContext {
    private boolean namespaceAware = true;

    public SimpleSaxParser(ElementHandler handler) {
        super(handler);
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void parse(InputSource source) throws SAXException, IOException {
        // A new factory is made for each parse, so a change to namespaceAware applies from the
        // next parse on.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(namespaceAware);
        SAXParser parser;
        try {
            // A document type declaration is not needed for these documents and would let the
            // document pull in outside files.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // External general entities are off too, so entity references cannot read outside
            // files either.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser = factory.newSAXParser();
        } catch (ParserConfigurationException e) {
            // setFeature and newSAXParser report configuration problems this way; they reach the
            // caller as a SAXException.
            throw new SAXException(e);
        }
        XmlTextHandler handler = new XmlTextHandler(this, (byte) 0);
        // The lexical-handler property lets the same handler get comments, CDATA and DTD events
        // besides content.
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
        parser.parse(source, handler);
    }
}
