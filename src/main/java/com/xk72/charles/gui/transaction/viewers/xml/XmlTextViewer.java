/*
 * Shows an XML body as indented text. getXmlText runs the body through a SAX parser whose content
 * and lexical events both go to an XMLFormattingHandler, which builds the text in its buffer, and
 * createViewer puts that text in a plain-text panel. External entities are switched off and
 * resolved to empty input, so parsing never fetches a DTD.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.AbstractTextViewer;
import com.xk72.charles.gui.transaction.viewers.gen.BodyViewer;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An XML body as indented text, one tab a level.
 */
public class XmlTextViewer extends XMLViewerBase {

   private final AbstractTextViewer textPanel = BodyViewer.createTextPanel(false, "text/plain");

   @Override
   public final String getName() {
      return "XML Text";
   }

   @Override
   public TableColumns createViewer(Transaction t, int options) {
      // Failures in parser setup, parsing or reading each become an error view rather than
      // propagating.
      try {
         return textPanel.showText(getXmlText(t, options));
      } catch (ParserConfigurationException e) {
         return createErrorView(t, e);
      } catch (SAXException e) {
         return createErrorView(t, e);
      } catch (IOException e) {
         return createErrorView(t, e);
      }
   }

   /**
    * The body parsed and written out again indented; null without a body.
    */
   protected final String getXmlText(Transaction t, int options) throws ParserConfigurationException, SAXException, IOException {
      if (!hasBody(t, options)) {
         return null;
      }
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Both entity features are set before newSAXParser, since the factory applies its features
      // to the parsers it creates afterwards.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser parser = factory.newSAXParser();
      XMLFormattingHandler handler = new XMLFormattingHandler(this);
      XMLReader reader = parser.getXMLReader();
      // The lexical-handler property lets the handler also receive lexical events such as comments
      // and CDATA boundaries, which a ContentHandler does not carry.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      reader.setContentHandler(handler);
      reader.setEntityResolver(new XmlEntityResolver());
      reader.parse(createInputSource(t, options));
      return handler.buffer.toString();
   }
}
