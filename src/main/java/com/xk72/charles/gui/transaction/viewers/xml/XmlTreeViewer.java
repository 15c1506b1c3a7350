/*
 * Shows a transaction body as an expandable XML tree. canShow requires both XML content and the
 * base viewer's approval. createViewer parses the body through the inherited parseDocument, wraps
 * the Document in a DOMTreeModel and places it in an XMLTreeTable set up by configureTable. A
 * parse failure of any of the three checked kinds becomes an error view instead of propagating.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerBinder;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlTreeViewer extends XMLDocumentViewer implements TransactionViewerBinder {
   @Override
   public final String getName() {
      return "XML";
   }

   @Override
   public final int getPosition() {
      // Raises the base position by one when xmlDetected is set and lowers it by one otherwise.
      return super.getPosition() + (xmlDetected ? 1 : -1);
   }

   protected static void configureTable(final JTreeTable bodyTable) {
      // The Document itself is hidden; root handles stay on so its top-level children can still be
      // expanded.
      bodyTable.getTree().setRootVisible(false);
      bodyTable.getTree().setShowsRootHandles(true);
      bodyTable.getTree().addTreeExpansionListener(new TreeExpansionHandler());
      bodyTable.getTree().setCellRenderer(new XMLTreeCellRenderer());
      TableColumns.configure(bodyTable);
      bodyTable.addMouseListener(new ColumnMouseListener(2));
   }

   @Override
   public boolean canShow(final Transaction transaction, final int viewTypeId) {
      if (hasXmlContent(transaction, viewTypeId)) {
         if (super.canShow(transaction, viewTypeId)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public TableColumns createViewer(final Transaction transaction, final int viewTypeId) {
      final Document document;
      try {
         document = parseDocument(transaction, viewTypeId);
      } catch (ParserConfigurationException ex) {
         return createErrorView(transaction, ex);
      } catch (IOException ex) {
         return createErrorView(transaction, ex);
      } catch (SAXException ex) {
         return createErrorView(transaction, ex);
      }
      if (document != null) {
         final DOMTreeModel model = new DOMTreeModel(document);
         final JTreeTable table = new XMLTreeTable(this, model);
         configureTable(table);
         // With the root hidden, row 0 is the first top-level child of the Document, so that node
         // opens on display.
         table.getTree().expandRow(0);
         return new TableColumns(table);
      }
      // A null document gives no viewer at all rather than an error view.
      return null;
   }
}
