/*
 * Renders DOM nodes in an XML tree: the superclass sets the usual defaults, then the label and,
 * for leaves only, the icon are chosen by node type.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconUtils;

import java.awt.Component;

import javax.swing.JTree;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.stylesheets.StyleSheet;

public final class XMLTreeCellRenderer extends CharlesTreeCellRenderer {
  /**
   * When true, elements show their local name, so "soap:Body" shows as "Body"; by default the full
   * node name is used.
   */
  private boolean showLocalName;

  public XMLTreeCellRenderer() {
  }

  public XMLTreeCellRenderer(boolean showLocalName) {
    this.showLocalName = showLocalName;
  }

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Called first so its text, icon and colours are the base that the branches below override; a
    // node type not matched here keeps them.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof Attr) {
      setText(((Attr) value).getName());
      // Icons are replaced only on leaves, so a node with children keeps the superclass icon.
      if (leaf) {
        setIcon(IconUtils.getIcon("attribute", "tree"));
      }
    } else if (value instanceof Element) {
      if (showLocalName) {
        setText(((Element) value).getLocalName());
      } else {
        setText(((Element) value).getNodeName());
      }
    } else if (value instanceof Text) {
      // Text nodes, CDATA sections among them, show no label, only an icon.
      setText("");
      if (leaf) {
        setIcon(IconUtils.getIcon("text", "tree"));
      }
    } else if (value instanceof DocumentType) {
      setText("DOCTYPE");
    } else if (value instanceof Comment) {
      setText("");
      if (leaf) {
        setIcon(IconUtils.getIcon("comment", "tree"));
      }
    } else if (value instanceof ProcessingInstruction) {
      setText("");
      if (leaf) {
        setIcon(IconUtils.getIcon("info", "tree"));
      }
    } else if (value instanceof StyleSheet) {
      setText("");
      if (leaf) {
        setIcon(IconUtils.getIcon("css", "tree"));
      }
    }
    return this;
  }

}
