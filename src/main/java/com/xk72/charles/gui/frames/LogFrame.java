/*
 * Shows timestamped log lines in a read-only text area and can also capture everything written to
 * standard output and error. println and LogOutputStream both append to logPane while holding its
 * lock and use the shared sdf format. Lines from the two paths therefore don't interleave and
 * carry the same yyyy/MM/dd HH:mm:ss stamp. The close action closes the frame, and when its
 * actions are switched in, the shared clear action empties the pane.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.ActionSwitchboard;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.lib.TeeOutputStream;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends SavableJPanel {
  final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
  final JTextArea logPane = new JTextArea();

  public LogFrame(String title) {
    super(title);
    logPane.setEditable(false);
    FontUtils.applyStyle(logPane);

    add(new JScrollPane(logPane), BorderLayout.CENTER);

    setCloseAction(new AbstractAction("Close " + title) {
      public void actionPerformed(ActionEvent event) {
        try {
          setClosed(true);
        } catch (PropertyVetoException e1) {
          // ignore
        } 
      } 
    });
  }

  public Component getInitialFocusComponent() {
    return logPane;
  }

  public void println(String s) {
    synchronized (logPane) {
      logPane.append(sdf.format(new Date()) + "\t" + s + "\n");
    }
  }

  public void attachToStdOutAndErr() {
    // Output still reaches the previous stream through the tee and is also copied into the pane;
    // each call wraps the current streams again, so calling it twice would log every line twice.
    System.setOut(new PrintStream(new TeeOutputStream(System.out, new LogOutputStream(this))));
    System.setErr(new PrintStream(new TeeOutputStream(System.err, new LogOutputStream(this))));
  }

  protected boolean saveToFile(File file) {
    return false;
  }

  @Override
  public void switchActions(ActionSwitchboard actions) {
    super.switchActions(actions);
    actions.getSwitchable("clear").setAction(new AbstractAction("Clear " + getTitle()) {
      public void actionPerformed(ActionEvent actionEvent) {
        logPane.setText("");
      }
    });
  }
}
