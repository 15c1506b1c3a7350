/*
 * Adapts a W3C DOM tree to the viewer's tree model, giving each node a type label, a display value
 * and a list of children. A node's children are its attributes first, then its DOM child nodes.
 * getChildNode and getChildNodeCount both pass attributes through filterAttributes, so a subclass
 * that hides attributes keeps the two in step. An element with no attributes whose only child is
 * text shows that text as its own value and reports no children. Objects that are not DOM nodes or
 * attribute maps fall back to the base model.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerTreeModel;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.stylesheets.StyleSheet;

public class DOMTreeModel extends ViewerTreeModel {
   public DOMTreeModel(final Object rootValue) {
      super(rootValue);
   }

   @Override
   protected String getNodeTypeName(final Object object) {
      if (object instanceof Document) {
         return "Document";
      } else if (object instanceof Element) {
         return "Element";
      } else if (object instanceof Attr) {
         return "Attribute";
      } else if (object instanceof CDATASection) {
         return "CDATA";
      } else if (object instanceof Text) {
         return "Text";
      } else if (object instanceof DocumentType) {
         return "Document Type";
      } else if (object instanceof Comment) {
         return "Comment";
      } else if (object instanceof StyleSheet) {
         return "Stylesheet";
      } else if (object instanceof ProcessingInstruction) {
         return "Processing Instruction";
      }
      return super.getNodeTypeName(object);
   }

   @Override
   protected Object getNodeValue(final Object object) {
      if (object instanceof Document) {
         return null;
      }
      if (object instanceof Element) {
         final Element element;
         // Pairs with getChildNodeCount, which hides that lone Text child when there are no
         // attributes. A lone CDATA child counts too.
         if ((element = (Element) object).getChildNodes().getLength() == 1 && element.getFirstChild() instanceof Text) {
            return ((Text) element.getFirstChild()).getData();
         }
         return "";
      }
      if (object instanceof Attr) {
         return ((Attr) object).getValue();
      }
      // CDATA sections also end up here, because there is no separate CDATASection branch in this
      // method and they are Text nodes.
      if (object instanceof Text) {
         return ((Text) object).getData();
      }
      if (object instanceof DocumentType) {
         final String pubId, sysId;
         // Example: public id p and system id s give PUBLIC "p" SYSTEM "s". With only a system id,
         // trim removes the leading space left by the empty public part. With neither id the value
         // is an empty string.
         return ((
            ((pubId = ((DocumentType) object).getPublicId()) != null ? "PUBLIC \"" + pubId + "\"" : "") + " " +
            ((sysId = ((DocumentType) object).getSystemId()) != null ? "SYSTEM \"" + sysId + "\"" : "")
         )).trim();
      }
      if (object instanceof Comment) {
         return ((Comment) object).getData();
      }
      if (object instanceof StyleSheet) {
         return "href=\"" + ((StyleSheet) object).getHref() + "\" type=\"" + ((StyleSheet) object).getType() + "\"";
      }
      if (object instanceof ProcessingInstruction) {
         return ((ProcessingInstruction) object).getData();
      }
      return super.getNodeValue(object);
   }

   /**
    * Hook for subclasses to hide attributes. getChildNode and getChildNodeCount both go through it, so
    * their indexes stay in step.
    */
   protected NamedNodeMap filterAttributes(final NamedNodeMap map) {
      return map;
   }

   @Override
   protected Object getChildNode(final Object object, final int index) {
      // Attributes occupy indexes 0 to n-1 and DOM children follow, shifted down by n. Example:
      // with two visible attributes and three children, index 1 is the second attribute and index
      // 3 is child node 1.
      if (object instanceof Node) {
         int offset = 0;

         final Node node;
         if ((node = (Node) object).hasAttributes()) {
            final NamedNodeMap attributes;
            if (index < (attributes = filterAttributes(node.getAttributes())).getLength()) {
               return attributes.item(index);
            } else {
               offset = attributes.getLength();
            }
         }

         return node.getChildNodes().item(index - offset);
      }
      return null;
   }

   @Override
   protected int getChildNodeCount(final Object object) {
      if (object instanceof Attr) {
         // cannot have a tree structure
         return 0;
      } else if (object instanceof Node) {
         final Node node;
         // Attributes are counted after filtering, so the count matches the indexes that
         // getChildNode hands out.
         final int numAttributes = (node = (Node) object).hasAttributes() ? filterAttributes(node.getAttributes()).getLength() : 0;

         int numChildNodes = node.getChildNodes().getLength();

         final Node firstChild;

         // get rid of element that has only a single Text node child - displayed in the value instead
         if (numAttributes == 0 && numChildNodes == 1 && (firstChild = node.getFirstChild()) instanceof Text) {
            numChildNodes = 0;
         }

         return numAttributes + numChildNodes;
      } else if (object instanceof NamedNodeMap) {
         final NamedNodeMap attributes;
         return (attributes = (NamedNodeMap) object).getLength();
      }

      return 0;
   }
}
