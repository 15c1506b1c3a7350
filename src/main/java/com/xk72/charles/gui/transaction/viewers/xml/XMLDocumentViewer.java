/*
 * Parses a transaction body into a DOM and then tidies it. parseDocument builds a non-validating,
 * non-coalescing parser with external entities off, and parses the input from createInputSource,
 * in which every ampersand has been escaped. normalizeDocument then walks the tree, drops
 * whitespace-only text, undoes that escaping in text and CDATA nodes, and finally merges adjacent
 * text nodes.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.model.Transaction;
import com.xk72.util.TemplateUtil;
import com.xk72.util.XmlEntities;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public abstract class XMLDocumentViewer extends XMLViewerBase {
  protected void normalizeDocument(Document document) {
    stripWhitespace(document);
    document.normalize();
  }

  protected void stripWhitespace(Node node) {
    NodeList childNodes = node.getChildNodes();
    // Walks backwards because removing a child shifts the later entries of the live NodeList; a
    // forward loop would skip the node after each removal.
    for (int i = childNodes.getLength() - 1; i >= 0; i--) {
      Node childNode = childNodes.item(i);
      cleanNode(node, childNode);
    }
  }

  private void cleanNode(Node parent, Node node) {
    // CDATASection is a subtype of Text, so a CDATA node that holds only whitespace is also
    // removed by the first branch.
    if (node instanceof Text) {
      Node textNode = node;
      String value = ((Text) textNode).getData();
      if (value.trim().length() == 0) {
        parent.removeChild(node);
      } else if (node instanceof CDATASection) {
        String str;
        // Reverses the blanket ampersand escaping in createInputSource. CDATA is not
        // entity-parsed, so "a&b" arrives as "a&amp;b" and is restored to "a&b".
        str = TemplateUtil.replace(value, "&amp;", "&");
        ((CDATASection) node).setData(str);
      } else {
        // Text nodes keep entity references as literal text because of the ampersand escaping, so
        // they are passed to XmlEntities.unescape here.
        String str = XmlEntities.unescape(value);
        ((Text) textNode).setData(str);
      }
    } else if (node instanceof Element) {
      // Recurses only into elements, so attribute values are not touched by this walk.
      stripWhitespace(node);
    }
  }

  protected final Document parseDocument(Transaction t, int options)
      throws IOException, ParserConfigurationException, SAXException {
    if (hasBody(t, options)) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Non-coalescing keeps CDATA sections as separate nodes, which cleanNode needs in order to
      // treat them apart from plain text.
      factory.setCoalescing(false);
      factory.setValidating(false);
      // Stops the parser from fetching external entities; XmlEntityResolver also handles any
      // entity resolution the parser asks for.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver(new XmlEntityResolver());
      Document doc = builder.parse(createInputSource(t, options));
      normalizeDocument(doc);
      return doc;
    }
    // A transaction without a body yields null rather than an empty document.
    return null;
  }
}
