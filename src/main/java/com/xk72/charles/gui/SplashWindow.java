package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.frames.RegisterFrame;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * The splash window shown while the program starts, and again as the About window. It shows the
 * registration status; while unregistered it stays up for a delay before startup (or a deferred
 * update) goes on.
 */
public class SplashWindow extends JDialog {

  /** How long the unregistered notice stays up, in milliseconds. */
  static final int UNREGISTERED_DELAY = 3000;

  /**
   * A single space gives the label its height before any status is set, so the first pack leaves
   * room for it.
   */
  private final JLabel status = new JLabel(" ", SwingConstants.CENTER);
  private final JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 20", "[center,grow]"));
  /**
   * The delay is in milliseconds and stays 0 until showRegistrationStatus runs, so an earlier
   * executeDelay does not wait.
   */
  private int delay;

  public SplashWindow(Window owner) {
    super(owner);
    setUndecorated(true);
    CharlesContext context = CharlesContext.getInstance();
    JLabel title = new JLabel(context.getBundle().getString("frame.title"));
    title.setFont(title.getFont().deriveFont(20f));
    panel.setBorder(new EtchedBorder());
    panel.add(title);
    panel.add(new JLabel("Version " + context.getVersionName()));
    panel.add(status, "growx");
    setContentPane(panel);
    pack();
    setLocationRelativeTo(owner);
  }

  /**
   * Shows who the program is registered to, or the unregistered notice with a button to the
   * Register window.
   */
  public void showRegistrationStatus() {
    if (LicenceChecker.isRegistered()) {
      status.setText("Registered to " + LicenceChecker.getRegisteredName());
      // With a delay of 0, a registered program's splash closes at once.
      delay = 0;
    } else {
      status.setText("Unregistered: please register to use the proxy without this notice.");
      JButton register = new JButton("Register\u2026");
      register.addActionListener(e -> new RegisterFrame(getOwner() instanceof Frame ? (Frame) getOwner() : null).setVisible(true));
      // Each call adds another button, so this runs once per window.
      panel.add(register);
      delay = UNREGISTERED_DELAY;
    }
    // The window is repacked and recentred because the new text and button change its size.
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * A click, or Escape, closes the window.
   */
  public void setCloseable() {
    panel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        dispose();
      }
    });
    panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
    panel.getActionMap().put("close", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }

  /**
   * Blocks the calling thread (never the event thread) for the window's delay, then closes it.
   */
  public void executeDelay() {
    try {
      Thread.sleep(delay);
    } catch (InterruptedException e) {
      // This restores the interrupt flag; the window still closes.
      Thread.currentThread().interrupt();
    }
    // The window is closed on the event thread because this method runs on another thread.
    SwingUtilities.invokeLater(this::dispose);
  }

  /**
   * Shows the registration status over the parent for the window's delay, then closes it and runs
   * the task on the event thread.
   */
  public static void show(Window parent, Runnable then) {
    SplashWindow window = new SplashWindow(parent);
    window.showRegistrationStatus();
    window.setVisible(true);
    // A Swing timer fires on the event thread, so the window is disposed before the task runs
    // there; with a delay of 0 it fires as soon as possible.
    Timer timer = new Timer(window.delay, e -> {
      window.dispose();
      then.run();
    });
    timer.setRepeats(false);
    timer.start();
  }

}
