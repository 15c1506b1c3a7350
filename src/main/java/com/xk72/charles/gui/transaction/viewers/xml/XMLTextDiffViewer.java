/*
 * Shows a line-by-line diff of the pretty-printed XML of a transaction and of the transaction
 * stored under its "Transaction.Diff" property. canShow requires that partner and that both
 * transactions pass the text viewer's own check. createViewer gets both texts, diffs their lines
 * into the shared LineDiffer, and wraps that differ's component; showResult puts it into the
 * panel, and reset clears both.
 */
package com.xk72.charles.gui.transaction.viewers.xml;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.diff.LineDiffer;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XMLTextDiffViewer extends XmlTextViewer {
  private final JPanel panel;
  /**
   * One differ is reused across diffs, so each showDiff replaces what it showed before, and reset
   * empties it.
   */
  private final LineDiffer differ = new LineDiffer();

  public XMLTextDiffViewer() {
    panel = new JPanel(new BorderLayout());
  }

  @Override
  public final boolean canShow(Transaction t, int options) {
    // The partner transaction is checked first; without it nothing is shown.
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
    Transaction diffTo = (Transaction) t.getProperty("Transaction.Diff");
    try {
      String text1 = getXmlText(t, options);
      String text2;
      // If the first text is null, the second is not fetched at all, and either null result ends
      // the diff with no view.
      if (text1 == null || (text2 = getXmlText(diffTo, options)) == null) {
        return null;
      }
      String[] lines1, lines2;
      // String.split drops trailing empty strings, so blank lines at the end of either text are
      // not compared.
      lines1 = text1.split("\n");
      lines2 = text2.split("\n");
      org.incava.util.diff.Diff<String> diff = new org.incava.util.diff.Diff<String>(lines1, lines2);
      List path = diff.diff();
      differ.showDiff(lines1, lines2, path);
      return new TableColumns(differ.getComponent());
    } catch (SAXParseException e) {
      return createErrorView(t, e);
    } catch (ParserConfigurationException e) {
      return createErrorView(t, e);
    } catch (SAXException e) {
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
    // A null result leaves the panel empty after removeAll.
    if (result != null) {
      panel.add(result.getComponent(), BorderLayout.CENTER);
    }
  }

  @Override
  public final void reset() {
    super.reset();
    differ.clear();
    panel.removeAll();
  }
}
