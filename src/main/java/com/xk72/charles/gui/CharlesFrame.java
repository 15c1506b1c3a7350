package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.FileManager;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.ErrorLogFrame;
import com.xk72.charles.gui.lib.ActionSwitchable;
import com.xk72.charles.gui.lib.BaseFrame;
import com.xk72.charles.gui.lib.TabbedDesktopPane;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.menus.ToolsMenu;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.macosx.gui.MacOSXGUI;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * The main window: the menu bar, the toolbar, a desktop of session and transaction frames and the
 * status panel. There is one per program, reached through getInstance().
 */
public class CharlesFrame extends JFrame {

  private static CharlesFrame instance;

  final AppContext ctx;
  private final TabbedDesktopPane desktop = new TabbedDesktopPane(JTabbedPane.TOP);
  private final CharlesActionSwitchboard actionSwitchboard;
  private BaseFrame selectedFrame;
  private int sessionCount;

  final ErrorLogFrame errorLog = new ErrorLogFrame();
  final ActiveConnectionsFrame activeConnectionsFrame = new ActiveConnectionsFrame();

  public final Action newSessionAction = new CharlesFrame$15(this, "New Session", "Start a new session and record into it");
  public final Action quitAction = new CharlesFrame$16(this, "Quit");
  public final Action preferencesAction = new CharlesFrame$17(this, "Preferences\u2026");
  public final Action recordingSettingsAction = new CharlesFrame$18(this, "Recording Settings\u2026");
  public final Action proxySettingsAction = new CharlesFrame$19(this, "Proxy Settings\u2026");
  public final Action accessControlAction = new CharlesFrame$20(this, "Access Control Settings\u2026");
  public final Action externalProxyAction = new CharlesFrame$21(this, "External Proxy Settings\u2026");
  public final Action webInterfaceAction = new CharlesFrame$22(this, "Web Interface Settings\u2026");
  public final Action sslProxyingAction = new CharlesFrame$23(this, "SSL Proxying Settings\u2026");
  public final Action errorLogAction = new CharlesFrame$24(this, "Error Log", "Show the error log");
  public final Action activeConnectionsAction = new CharlesFrame$25(this, "Active Connections", "Show the connections in progress");
  public final Action aboutCharlesAction = new CharlesFrame$26(this, "About");

  private final CharlesFrame$StatusPanelLabel statusLabel = new CharlesFrame$StatusPanelLabel("", true);
  private final CharlesFrame$StatusPanelLabel recordingLabel = new CharlesFrame$StatusPanelLabel("");
  private final CharlesFrame$StatusPanelLabel throttlingLabel = new CharlesFrame$StatusPanelLabel("");
  private final CharlesFrame$StatusPanelLabel breakpointsLabel = new CharlesFrame$StatusPanelLabel("");
  private final CharlesFrame$StatusPanelLabel memoryLabel = new CharlesFrame$StatusPanelLabel("");

  public CharlesFrame(CharlesContext context) {
    super(context.getBundle().getString("frame.title"));
    this.ctx = (AppContext) context;
    instance = this;
    this.actionSwitchboard = new CharlesActionSwitchboard(this);

    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        quitAction.actionPerformed(null);
      }
    });

    setJMenuBar(createMenuBar());
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new CharlesToolbar(this), BorderLayout.NORTH);
    getContentPane().add(desktop.getPanel(), BorderLayout.CENTER);
    getContentPane().add(createStatusPanel(), BorderLayout.SOUTH);
    desktop.addChangeListener(e -> selectedFrameChanged());
    selectedFrameChanged();

    errorLog.attachToStdOutAndErr();
    ctx.getProxyManager().addProxyListener(activeConnectionsFrame);
    applyUserInterfaceConfiguration();
    ctx.getConfiguration().getUserInterfaceConfiguration().addPropertyChangeListener(e -> applyUserInterfaceConfiguration());

    if (IntegrationFactory.isAvailable() && IntegrationFactory.getInstance() instanceof MacOSXGUI) {
      ((MacOSXGUI) IntegrationFactory.getInstance()).install(this);
    }

    Rectangle bounds = getScreenBounds();
    setSize(new Dimension(Math.min(1000, bounds.width), Math.min(700, bounds.height)));
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /**
   * @throws NoCharlesFrameException when the window has not been made (headless mode)
   */
  public static CharlesFrame getInstance() {
    if (instance == null) throw new NoCharlesFrameException();
    return instance;
  }

  /**
   * The main window, or null when there is none; for use as a dialog owner.
   */
  public static CharlesFrame getMainFrame() {
    return instance;
  }

  public static Rectangle getScreenBounds() {
    return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
  }

  public CharlesActionSwitchboard getActionSwitchboard() {
    return actionSwitchboard;
  }

  public BaseFrame getSelectedFrame() {
    return selectedFrame;
  }

  public void addFrame(BaseFrame frame) {
    desktop.addFrame(frame);
    desktop.selectFrame(frame);
  }

  public void bringToFront(BaseFrame frame) {
    desktop.selectFrame(frame);
    toFront();
  }

  /**
   * Shows a session in a new session frame; an unsaved session (no file) gets a numbered name.
   */
  public SessionFrame openSession(Session session, File file) {
    SessionFrame frame = file != null ? new SessionFrame(session, file) : new SessionFrame(session, "Session " + (++sessionCount));
    addFrame(frame);
    return frame;
  }

  public SessionFrame findSessionFrame(Session session) {
    for (BaseFrame frame : desktop.getFrames()) {
      if (frame instanceof SessionFrame && ((SessionFrame) frame).getSession() == session) return (SessionFrame) frame;
    }
    return null;
  }

  /**
   * Closes every frame, each asking to save first where it has unsaved work.
   *
   * @return false if a frame refused to close
   */
  boolean closeAllFrames() {
    for (BaseFrame frame : desktop.getFrames().toArray(new BaseFrame[0])) {
      try {
        frame.setClosed(true);
      } catch (PropertyVetoException e) {
        return false;
      }
    }
    return true;
  }

  public void setStatusMessage(String message) {
    statusLabel.setText(message);
  }

  private void selectedFrameChanged() {
    BaseFrame old = selectedFrame;
    selectedFrame = (BaseFrame) desktop.getSelectedComponent();
    actionSwitchboard.switchTo(selectedFrame instanceof ActionSwitchable ? (ActionSwitchable) selectedFrame : null);
    firePropertyChange("selectedFrame", old, selectedFrame);
  }

  private JMenuBar createMenuBar() {
    JMenuBar bar = new JMenuBar();
    FileManager fileManager = ctx.getFileManager();

    JMenu file = new JMenu("File");
    file.setMnemonic('f');
    file.add(newSessionAction);
    file.add(fileManager.openAction);
    file.add(fileManager.importAction);
    file.add(actionSwitchboard.closeAction);
    file.addSeparator();
    file.add(actionSwitchboard.saveAction);
    file.add(actionSwitchboard.saveAsAction);
    file.add(actionSwitchboard.exportAction);
    if (!IntegrationFactory.isAvailable()) {
      file.addSeparator();
      file.add(quitAction);
    }
    bar.add(file);

    JMenu edit = new JMenu("Edit");
    edit.setMnemonic('e');
    edit.add(actionSwitchboard.clearAction);
    edit.add(actionSwitchboard.findAction);
    edit.add(actionSwitchboard.findNextAction);
    edit.add(actionSwitchboard.findPreviousAction);
    edit.addSeparator();
    edit.add(actionSwitchboard.composeAction);
    if (!IntegrationFactory.isAvailable()) {
      edit.addSeparator();
      edit.add(preferencesAction);
    }
    bar.add(edit);

    bar.add(actionSwitchboard.viewMenu);
    bar.add(new ProxyMenu("Proxy", this));
    bar.add(new ToolsMenu("Tools", this));

    JMenu window = new JMenu("Window");
    window.setMnemonic('w');
    window.add(errorLogAction);
    window.add(activeConnectionsAction);
    bar.add(window);

    bar.add(new HelpMenu("Help", this));
    return bar;
  }

  private JPanel createStatusPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBorder(new EmptyBorder(2, 4, 2, 4));
    panel.add(statusLabel, BorderLayout.CENTER);
    Box right = Box.createHorizontalBox();
    for (CharlesFrame$StatusPanelLabel label : new CharlesFrame$StatusPanelLabel[] { memoryLabel, breakpointsLabel, throttlingLabel, recordingLabel }) {
      label.setEtched(true);
      right.add(label);
    }
    panel.add(right, BorderLayout.EAST);

    ctx.getProxyManager().addPropertyChangeListener("recordingSession", e -> updateStatus());
    ctx.getProxyManager().addPropertyChangeListener("throttling", e -> updateStatus());
    IBreakpointsTool breakpoints = ctx.getTool(IBreakpointsTool.class);
    if (breakpoints != null) breakpoints.addToolListener(new StatusToolListener());
    new Timer(5000, e -> updateMemory()).start();
    updateStatus();
    return panel;
  }

  private void updateStatus() {
    recordingLabel.setText(ctx.getProxyManager().getRecordingSession() != null ? "Recording" : "Not Recording");
    throttlingLabel.setProminent(ctx.getProxyManager().isThrottling());
    throttlingLabel.setText(ctx.getProxyManager().isThrottling() ? "Throttling" : null);
    IBreakpointsTool breakpoints = ctx.getTool(IBreakpointsTool.class);
    boolean active = breakpoints != null && breakpoints.isActive();
    breakpointsLabel.setProminent(active);
    breakpointsLabel.setText(active ? "Breakpoints" : null);
  }

  private void updateMemory() {
    if (ctx.getConfiguration().getUserInterfaceConfiguration().isShowMemoryUsage()) {
      Runtime runtime = Runtime.getRuntime();
      long used = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
      memoryLabel.setText(used + " MB / " + (runtime.maxMemory() >> 20) + " MB");
    } else {
      memoryLabel.setText(null);
    }
  }

  private void applyUserInterfaceConfiguration() {
    UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
    setAlwaysOnTop(config.isAlwaysOnTop());
    updateMemory();
  }

  /**
   * Keeps the breakpoints status label in step with the breakpoints tool.
   */
  private final class StatusToolListener implements ToolListener {

    public void toolActivated(CharlesTool tool) {
      updateStatus();
    }

    public void toolDeactivated(CharlesTool tool) {
      updateStatus();
    }

  }

}
