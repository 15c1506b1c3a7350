/*
 * Builds the editable XML tree. The body is parsed to a DOM, wrapped in a DOMTreeModel for an
 * XmlEditorTreeTable, set up by configureTable, and then fully expanded.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The XML tree with every element open.
 */
public final class XmlEditorViewer extends XmlTreeViewer {

   @Override
   public TableColumns createViewer(Transaction transaction, int viewTypeId) {
      final Document document;
      try {
         // Each parse failure becomes an error view for the transaction instead of propagating.
         document = parseDocument(transaction, viewTypeId);
      } catch (ParserConfigurationException ex) {
         return createErrorView(transaction, ex);
      } catch (IOException ex) {
         return createErrorView(transaction, ex);
      } catch (SAXException ex) {
         return createErrorView(transaction, ex);
      }
      // A null document gives no view at all, whereas a parse error gives an error view.
      if (document == null) {
         return null;
      }
      JTreeTable table = new XmlEditorTreeTable(this, new DOMTreeModel(document));
      configureTable(table);
      // Expanding after configureTable opens every element, so the whole document is visible at
      // once.
      TreeUtils.expand(table.getTree(), true);
      return new TableColumns(table);
   }
}
