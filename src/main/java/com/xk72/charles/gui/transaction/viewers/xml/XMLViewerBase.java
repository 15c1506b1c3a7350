/*
 * Shared XML detection and input preparation for the XML viewers. canShow accepts a body when its
 * content type is XML or when its first 1024 bytes, decoded, begin with an XML declaration after
 * any leading whitespace. createInputSource decodes the body from the start of that declaration
 * and escapes every ampersand before the parser sees it; XMLDocumentViewer undoes that escaping
 * after parsing.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.util.TemplateUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.xml.sax.InputSource;

public abstract class XMLViewerBase extends BaseViewer {
  /**
   * Reset by each canShow call and set to true only when the content type itself says XML.
   */
  protected boolean xmlDetected;

  /**
   * Decodes at most the first 1024 bytes, so a 300-byte body is decoded in full. It falls back to
   * the platform charset when no encoding is given or the named one is unsupported, and returns
   * null for a null body.
   */
  private static String decodePrefix(byte[] data, String encoding) {
    if (data == null) {
      return null;
    } else {
      String xmlPrefix;
      if (encoding != null) {
        try {
          xmlPrefix = new String(data, 0, Math.min(1024, data.length), encoding);
        } catch (UnsupportedEncodingException e) {
          xmlPrefix = new String(data, 0, Math.min(1024, data.length));
        }
      } else {
        xmlPrefix = new String(data, 0, Math.min(1024, data.length));
      }
      return xmlPrefix;
    }
  }

  private static int findXmlDeclaration(byte[] data, String encoding) {
    String xml = decodePrefix(data, encoding);
    if (xml != null) {
      // "<?xml " needs a trailing space, and the returned index counts the whitespace before it:
      // "\n  <?xml version..." gives 3.
      if (xml.trim().startsWith("<?xml ")) {
        return xml.indexOf("<?xml ");
      } else {
        return -1;
      }
    } else {
      return -1;
    }
  }

  @Override
  public final TransactionViewer.ViewerContentType getContentType() {
    return TransactionViewer.ViewerContentType.XML;
  }

  /**
   * Create an input source for DOM or SAX parser.
   */
  protected final InputSource createInputSource(Transaction t, int options)
      throws MalformedURLException {
    Fields headers = ViewerUtils.getHeaders(t, options);
    byte[] data = getBody(t, options);
    String encoding = ContentHeaders.detectCharset(headers, data);
    if (encoding == null) {
      // Used when neither the headers nor the data name a charset.
      encoding = "UTF-8"; // or should this be ISO-8859-1?
    }

    // Skips whitespace before the declaration, because an XML declaration is allowed only at the
    // very start of a document.
    int offset = findXmlDeclaration(data, encoding);
    if (offset < 0) {
      offset = 0;
    }

    String xml = ContentHeaders.decode(encoding, data, offset, data.length - offset);
    // escape every ampersand so entity references are kept as literal text
    xml = TemplateUtil.replace(xml, "&", "&amp;");
    InputSource is = new InputSource(new StringReader(xml));
    // The transaction URL becomes the base against which the parser resolves relative references.
    is.setSystemId(t.toURL().toString());
    return is;
  }

  /**
   * A body whose first character after any white space opens a tag.
   */
  protected final boolean hasXmlContent(Transaction t, int options) {
    byte[] data = getBody(t, options);
    if (data == null) {
      return false;
    }
    // Each byte is widened to an int and tested as a character, so only single-byte whitespace is
    // skipped: "\n  <a/>" gives true and "{" gives false; an empty or all-whitespace body gives
    // false.
    for (byte b : data) {
      if (!Character.isWhitespace(b)) {
        return b == '<';
      }
    }
    return false;
  }

  @Override
  public boolean canShow(Transaction t, int options) {
    xmlDetected = false;
    String ct = ViewerUtils.getContentType(t, options);
    if (ContentHeaders.isXml(ct)) {
      xmlDetected = true;
      return true;
    } else if (hasBody(t, options)) {
      Fields headers = ViewerUtils.getHeaders(t, options);
      byte[] data = getBody(t, options);
      // Uses only the header charset here, unlike createInputSource; when it is null, decodePrefix
      // decodes with the platform charset.
      String encoding = ContentHeaders.getCharset(headers);
      if (findXmlDeclaration(data, encoding) != -1) {
        // A match on the declaration alone returns true without setting xmlDetected.
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

}
