/*
 * Shows two XML documents side by side as tree tables with their differences marked, the second
 * being the transaction stored under "Transaction.Diff". createViewer parses both, wraps each in a
 * DOMTreeModel, compares them with TreeDiff, and fills both sides of one split pane whose
 * scrolling and tree selection are linked. The split pane and the outer panel are created once and
 * reused; showResult places the split pane inside the panel.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.ScrollSync;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeSelectionSync;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffOptions;
import com.xk72.charles.gui.transaction.diff.TreeDiff;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class XMLTreeDiffViewer extends XmlTreeViewer {
  private final JSplitPane splitPane;
  private final JPanel panel;

  public XMLTreeDiffViewer() {
    panel = new JPanel(new BorderLayout());
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Splits any extra width equally between the two sides.
    splitPane.setResizeWeight(0.5);
  }

  @Override
  public final boolean canShow(Transaction t, int options) {
    Transaction diffTo = (Transaction) t.getProperty("Transaction.Diff");
    if (diffTo != null) {
      if (super.canShow(diffTo, options)) {
        if (super.canShow(t, options)) {
          return true;
        }
      }
    }
    return false;
  }

  // compute diff
  @Override
  public final TableColumns createViewer(Transaction t, int options) {
    // canShow has already checked that this partner exists and can be shown.
    Transaction diffTo = (Transaction) t.getProperty("Transaction.Diff");
    try {
      final Document doc = parseDocument(t, options);
      if (doc == null) {
        return null;
      }
      // The second parse runs only if the first one produced a document.
      final Document diffDOM = parseDocument(diffTo, options);
      if (diffDOM == null) {
        return null;
      }

      final DOMTreeModel t1 = new DOMTreeModel(doc);
      final DOMTreeModel t2 = new DOMTreeModel(diffDOM);

      DiffOptions diffOptions = new DiffOptions();
      // Element 0 of the result drives the left table and element 1 the right one.
      TreeDiff[] diffs = TreeDiff.compare(t1, t2, diffOptions);

      // Re-applies the TableColumns sizing before the normal layout on every layout pass, the same
      // as XMLTreeTable.
      DiffJTreeTable dtt1 = new DiffJTreeTable(diffs[0]) {
        @Override
        public void doLayout() {
          TableColumns.packColumns(this, 0, 5);
          TableColumns.fillColumn(this, 2);
          super.doLayout();
        }
      };
      configureTable(dtt1);
      dtt1.prepareStyle();

      DiffJTreeTable dtt2 = new DiffJTreeTable(diffs[1]) {
        @Override
        public void doLayout() {
          TableColumns.packColumns(this, 0, 5);
          TableColumns.fillColumn(this, 2);
          super.doLayout();
        }
      };
      configureTable(dtt2);
      dtt2.prepareStyle();

      JScrollPane left = new JScrollPane(dtt1);
      JScrollPane right = new JScrollPane(dtt2);
      // Scrolling and tree selection are linked, so both sides stay at the same place in the tree.
      ScrollSync.link(left, right);
      TreeSelectionSync.link(dtt1.getTree(), dtt2.getTree(), false);
      // The reused split pane gets new components on each call, which replace the previous diff.
      splitPane.setLeftComponent(left);
      splitPane.setRightComponent(right);
      dtt1.getTree().expandRow(0);
      return new TableColumns(splitPane);
    } catch (SAXException e) {
      return createErrorView(t, e);
    } catch (ParserConfigurationException e) {
      return createErrorView(t, e);
    } catch (IOException e) {
      return createErrorView(t, e);
    }
  }

  @Override
  public final JComponent getView() {
    return panel;
  }

  @Override
  protected final void showResult(Transaction t, TableColumns result) {
    panel.removeAll();
    if (result != null) {
      panel.add(result.getComponent(), BorderLayout.CENTER);
    }
  }

  @Override
  public final void reset() {
    super.reset();
    panel.removeAll();
  }

}
