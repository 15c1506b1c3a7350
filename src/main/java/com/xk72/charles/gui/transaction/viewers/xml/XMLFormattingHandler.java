/*
 * Re-serialises XML from SAX content and lexical events as indented text, appending everything to
 * buffer. The depth of elementStack sets the indent, one tab per open element. A start tag is left
 * without its closing bracket until the next event arrives, so an element with no content can be
 * written as self-closing. hasText and trailingWhitespace carry state between characters calls and
 * end tags: text stays inline, while element-only content puts each tag on its own line. Comments
 * inside a DTD are dropped, and ignorable whitespace and entity boundaries are ignored.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class XMLFormattingHandler extends DefaultHandler implements LexicalHandler {
   StringBuffer buffer = new StringBuffer();
   /**
    * Holds one entry per open element. Only its size is used, for indentation; the value popped in
    * endElement resets startTagOpen to false.
    */
   private final Stack<Boolean> elementStack = new Stack<>();
   private boolean startTagOpen;
   private boolean trailingWhitespace;
   private boolean hasText;
   private boolean inDtd = false;
   private boolean inCdata = false;
   private XmlTextViewer textViewer;

   XMLFormattingHandler(final XmlTextViewer owner) {
   }

   @Override
   public final void startDocument() throws SAXException {
      super.startDocument();
   }

   @Override
   public final void endDocument() throws SAXException {
      super.endDocument();
   }

   @Override
   public final void startElement(final String uri, final String localName, final String qName,
                                  final Attributes attributes) {
      closeStartTag();

      if (buffer.length() > 0) {
         buffer.append('\n');
      }

      // The indent is written before the push, so the root element starts at column zero and each
      // child sits one tab deeper than its parent.
      writeIndent();
      elementStack.push(Boolean.FALSE);

      buffer.append("<");
      buffer.append(qName);
      for (int i = 0; i < attributes.getLength(); i++) {
         buffer.append(" ");
         buffer.append(attributes.getQName(i));
         buffer.append("=\"");
         buffer.append(attributes.getValue(i));
         buffer.append("\"");
      }
      this.startTagOpen = true;

      this.trailingWhitespace = false;
      this.hasText = false;
   }

   private void writeIndent() {
      for (int i = 0; i < elementStack.size(); i++) {
         buffer.append('\t');
      }
   }

   private void appendIndented(final String text) {
      int start = 0;
      // Each line break in the text is re-indented to the current depth, and the whitespace that
      // began the next line is dropped. For example "a\n   b" at depth two becomes "a", a newline,
      // two tabs, then "b".
      for (int end = text.indexOf('\n'); end != -1; end = text.indexOf('\n', start)) {
         buffer.append(text.substring(start, end));

         buffer.append('\n');
         writeIndent();

         // skip whitespace
         for (start = end + 1; start < text.length() && Character.isWhitespace(text.charAt(start)); start++) {
         }
      }
      buffer.append(text.substring(start));
   }

   @Override
   public final void endElement(final String uri, final String localName, final String qName) {
      final boolean wasStartTagOpen = startTagOpen;

      if (!elementStack.isEmpty()) {
         startTagOpen = elementStack.pop().booleanValue();
      }

      // No event arrived since the start tag, so the element is written as self-closing; for
      // example, an empty a becomes "<a />".
      if (wasStartTagOpen)
      {
         buffer.append(" />");
      } else {
         // Element-only content puts the end tag on its own line, indented at the parent's depth
         // because the stack has already been popped. For example "<a><b/></a>" comes out as
         // "<a>", then a tab and "<b />" on the next line, then "</a>" on a third.
         if (!hasText) {
            buffer.append('\n');
            writeIndent();
         }

         buffer.append("</");
         buffer.append(qName);
         buffer.append(">");
      }

      //do not expect trailing whitespace in content after close tag
      trailingWhitespace = false;
      hasText = false;
   }

   @Override
   public final void processingInstruction(final String target, final String data) {
      // A processing instruction goes on a new line with no indentation and a single space between
      // target and data.
      if (buffer.length() > 0) {
         buffer.append('\n');
      }
      buffer.append("<?" + target + " " + (data != null ? data : "") + "?>");
   }

   private void closeStartTag() {
      if (startTagOpen) {
         buffer.append(">");
         startTagOpen = false;
      }
   }

   @Override
   public final void characters(final char[] chars, final int start, final int length) {
      final String text;
      if ((text = new String(chars, start, length)).length() != 0) {

         closeStartTag();

         // A single space stands in for whitespace at a chunk boundary, whether the previous chunk
         // ended with whitespace or this one begins with it. A whitespace-only chunk therefore
         // writes just that one space.
         if (trailingWhitespace || text.charAt(0) <= 0x20) {
            buffer.append(' ');
         }

         if (!inCdata) {
            final String trimmed = text.trim();
            appendIndented(trimmed);

            //expect trailing whitespace if the last char is below 0x20
            trailingWhitespace = text.length() > 0 && text.charAt(text.length() - 1) <= 0x20;
            // remember whether non-whitespace text was written in this element
            hasText |= trimmed.length() > 0;
         } else {
            // CDATA content keeps its own spacing and does not set hasText. endCDATA also clears
            // hasText, so the end tag after a CDATA section goes on a new line.
            appendIndented(text);
            trailingWhitespace = false;
         }
      }
   }

   @Override
   public final void ignorableWhitespace(final char[] chars, final int start, final int length) {
      // ignore
   }

   @Override
   public final void comment(final char[] chars, final int offset, final int length) {
      if (!inDtd) {
         closeStartTag();

         if (buffer.length() > 0) {
            buffer.append('\n');
         }

         writeIndent();
         buffer.append("<!--");
         appendIndented(new String(chars, offset, length));
         buffer.append("-->");
      }
   }

   @Override
   public final void endCDATA() {
      buffer.append("]]>");
      inCdata = false;
      hasText = false;
   }

   @Override
   public final void endDTD() {
      inDtd = false;
      hasText = false;
   }

   @Override
   public final void endEntity(final String name) {
      // ignore
   }

   @Override
   public final void startCDATA() {
      closeStartTag();

      if (buffer.length() > 0) {
         buffer.append('\n');
      }

      writeIndent();
      buffer.append("<![CDATA[");

      inCdata = true;
   }

   @Override
   public final void startDTD(final String name, final String publicId, final String systemId) {
      buffer.append("<!DOCTYPE ");
      buffer.append(name);

      // With a public id, the system id follows it without a keyword. The SYSTEM keyword appears
      // only when there is a system id and no public id, giving for instance <!DOCTYPE x SYSTEM
      // "s">.
      if (publicId != null) {
         buffer.append(" PUBLIC \"");
         buffer.append(publicId);
         buffer.append("\"");
      } else if (systemId != null) {
         buffer.append(" SYSTEM");
      }

      if (systemId != null) {
         buffer.append(" \"");
         buffer.append(systemId);
         buffer.append("\"");
      }

      buffer.append(">");

      // Stays set until endDTD, so comment ignores any comments reported from inside the DTD.
      inDtd = true;
   }

   @Override
   public final void startEntity(final String name) {
      // ignore
   }
}
