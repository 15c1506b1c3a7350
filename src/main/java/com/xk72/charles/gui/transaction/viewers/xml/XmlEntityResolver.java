package com.xk72.charles.gui.transaction.viewers.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity (a DTD, for one) to nothing, so parsing a body never fetches
 * anything.
 */
final class XmlEntityResolver implements EntityResolver {

   @Override
   public InputSource resolveEntity(String publicId, String systemId) {
      // Every external entity is replaced by an empty source, whatever its public or system id.
      return new InputSource(new StringReader(""));
   }
}
