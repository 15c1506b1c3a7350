package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.FocusConfiguration;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.breakpoints.BreakpointHandler;
import com.xk72.charles.tools.breakpoints.BreakpointHit;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The context of the desktop program: messages become dialogs (and lines in the error log), new
 * sessions open in the main window, exchanges held at breakpoints are shown in their session, and
 * exit asks the window's frames to close first.
 */
public class AppContext extends CharlesContext implements BreakpointHandler {

  private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.AppContext");

  private SplashWindow splashWindow;
  private HostFilter hostFocusManager;

  public AppContext() {
    super();
  }

  public static AppContext getInstance() {
    return (AppContext) CharlesContext.getInstance();
  }

  SplashWindow getSplashWindow() {
    return splashWindow;
  }

  void setSplashWindow(SplashWindow splashWindow) {
    this.splashWindow = splashWindow;
  }

  /**
   * The focused hosts of the session frames, shared by all of them; it follows a focus
   * configuration that an import or a profile puts in place.
   */
  public synchronized HostFilter getHostFocusManager() {
    // Made on first use under the lock, so the listener is added only once and later configuration
    // changes update this same filter.
    if (hostFocusManager == null) {
      hostFocusManager = new HostFilter();
      hostFocusManager.setHosts(getConfiguration().getFocusConfiguration().getHosts());
      getConfiguration().addPropertyChangeListener("focusConfiguration", e -> hostFocusManager.updateHosts(((FocusConfiguration) e.getNewValue()).getHosts()));
    }
    return hostFocusManager;
  }

  public FocusConfiguration getFocusSettings() {
    return getConfiguration().getFocusConfiguration();
  }

  @Override
  public void sessionOpened(Session session, File file) {
    // Blocks until the frame is open, since onEventThread waits for the task.
    onEventThread(() -> CharlesFrame.getInstance().openSession(session, file));
  }

  @Override
  public void error(String title, String message, Throwable t) {
    // Logged before the dialog, so the log has it even when no dialog can be shown.
    logger.log(Level.WARNING, title + ": " + message, t);
    show(message, title, JOptionPane.ERROR_MESSAGE);
  }

  @Override
  public void info(String title, String message) {
    show(message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  @Override
  public int options(String title, String message, String heading, int messageType, String[] options, String initial) {
    // Stays -1 when the task did not run, e.g. the wait was interrupted or the chooser threw.
    int[] choice = { -1 };
    // The heading sits above the message, with a blank line between them.
    Object body = heading != null ? heading + "\n\n" + message : message;
    onEventThread(() -> choice[0] = ExtendedJOptionPane.chooseOption(parent(), body, title, JOptionPane.DEFAULT_OPTION, messageType, null, options, initial));
    return choice[0];
  }

  @Override
  public void activate() {
    onEventThread(() -> {
      CharlesFrame frame = CharlesFrame.getMainFrame();
      if (frame != null) {
        // Clears only the iconified bit, so a maximized window comes back maximized.
        if ((frame.getExtendedState() & Frame.ICONIFIED) != 0) frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
        frame.setVisible(true);
        frame.toFront();
      }
    });
  }

  /**
   * Shows the exchange held at a breakpoint in the session it is recorded into, selected, so it is
   * edited in its frame and then executed or cancelled. An exchange not recorded has nowhere to be
   * shown, and goes on.
   */
  public void breakpoint(BreakpointHit hit) {
    Session session = getProxyManager().getRecordingSession();
    // With no recording session the exchange is released at once rather than held with no frame to
    // show it.
    if (session == null) {
      hit.release();
      return;
    }
    hit.putProperty("Select", Boolean.TRUE);
    // Added later on the event thread; this method returns without waiting.
    SwingUtilities.invokeLater(() -> session.addEditableTransaction(hit));
  }

  /**
   * When asked, each frame of the main window may first ask to save its work, and a refusal
   * cancels the exit.
   */
  @Override
  public boolean confirmExit(boolean prompt) {
    CharlesFrame frame = CharlesFrame.getMainFrame();
    // With no main window, or when not asked to prompt, the exit goes ahead.
    return frame == null || !prompt || frame.closeAllFrames();
  }

  private void show(String message, String title, int type) {
    onEventThread(() -> ExtendedJOptionPane.showNotice(parent(), message, title, type));
  }

  private static Window parent() {
    // Dialogs go over the window the user is in; with none active the main frame owns them, and
    // that may be null.
    Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return active != null ? active : CharlesFrame.getMainFrame();
  }

  /**
   * Runs the task on the event thread and waits for it.
   */
  private static void onEventThread(Runnable task) {
    // Runs directly on the event thread, where invokeAndWait would throw.
    if (SwingUtilities.isEventDispatchThread()) task.run();
    else {
      try {
        SwingUtilities.invokeAndWait(task);
      } catch (InterruptedException e) {
        // Restores the interrupt flag; the task may not have run.
        Thread.currentThread().interrupt();
      } catch (InvocationTargetException e) {
        // Exceptions from the task are logged, not passed on.
        logger.log(Level.WARNING, e.toString(), e.getCause());
      }
    }
  }

}
