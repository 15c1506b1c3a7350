/*
 * Builds the one main window and records it in a static field so other code reaches it through
 * getInstance or getMainFrame. The constructor lays out the menu bar, toolbar, tabbed desktop and
 * status panel. It then wires listeners: desktop selection drives the action switchboard, proxy
 * and tool changes refresh the status labels, a five-second timer refreshes memory use, and window
 * closing runs the quit action. Session, error log and connection frames are added to the desktop
 * and selected through addFrame. closeAllFrames lets any frame veto an exit.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.FileManager;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.frames.ActiveConnectionsFrame;
import com.xk72.charles.gui.frames.ErrorLogFrame;
import com.xk72.charles.gui.lib.ActionSwitchable;
import com.xk72.charles.gui.lib.BaseFrame;
import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.lib.TabbedDesktopPane;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.gui.menus.ToolsMenu;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.SslSettingsPanelFactory;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;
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
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;

import javax.swing.AbstractAction;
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

  /**
   * Set by each constructor call, so it holds the last frame built. It stays null when no window
   * is made, which is when getInstance throws.
   */
  private static CharlesFrame instance;

  final AppContext ctx;
  private final TabbedDesktopPane desktop = new TabbedDesktopPane(JTabbedPane.TOP);
  private final CharlesActionSwitchboard actionSwitchboard;
  /**
   * Kept in step with the desktop by selectedFrameChanged; null when no frame is selected.
   */
  private BaseFrame selectedFrame;
  /**
   * Only grows, so unsaved session names keep counting up even after earlier sessions close.
   */
  private int sessionCount;

  /**
   * Built once and reused: the Window menu actions add these frames or bring them forward, never
   * recreate them.
   */
  final ErrorLogFrame errorLog = new ErrorLogFrame();
  final ActiveConnectionsFrame activeConnectionsFrame = new ActiveConnectionsFrame();

  /**
   * Built during field initialisation, before the constructor body runs, so these actions may only
   * store the frame at this point.
   */
  public final Action newSessionAction = new NewSessionAction(this, "New Session", "Start a new session and record into it");
  public final Action quitAction = new QuitAction(this, "Quit");
  public final Action preferencesAction = new PreferencesAction(this, "Preferences\u2026");
  public final Action recordingSettingsAction = new RecordingSettingsAction(this, "Recording Settings\u2026");
  public final Action proxySettingsAction = new ProxySettingsAction(this, "Proxy Settings\u2026");
  public final Action accessControlAction = new AccessControlAction(this, "Access Control Settings\u2026");
  public final Action externalProxyAction = new ExternalProxyAction(this, "External Proxy Settings\u2026");
  public final Action webInterfaceAction = new WebInterfaceAction(this, "Web Interface Settings\u2026");
  public final Action sslProxyingAction = new SslProxyingAction(this, "SSL Proxying Settings\u2026");
  public final Action errorLogAction = new ErrorLogAction(this, "Error Log", "Show the error log");
  public final Action activeConnectionsAction = new ActiveConnectionsAction(this, "Active Connections", "Show the connections in progress");
  public final Action aboutCharlesAction = new AboutAction(this, "About");

  private final CharlesFrame$StatusPanelLabel statusLabel = new CharlesFrame$StatusPanelLabel("", true);
  private final CharlesFrame$StatusPanelLabel recordingLabel = new CharlesFrame$StatusPanelLabel("");
  private final CharlesFrame$StatusPanelLabel throttlingLabel = new CharlesFrame$StatusPanelLabel("");
  private final CharlesFrame$StatusPanelLabel breakpointsLabel = new CharlesFrame$StatusPanelLabel("");
  private final CharlesFrame$StatusPanelLabel memoryLabel = new CharlesFrame$StatusPanelLabel("");

  public CharlesFrame(CharlesContext context) {
    super(context.getBundle().getString("frame.title"));
    this.ctx = (AppContext) context;
    // Set before the switchboard, toolbar and menus are built, so getInstance does not throw for
    // anything created from here on.
    instance = this;
    this.actionSwitchboard = new CharlesActionSwitchboard(this);

    // Closing the window does nothing by itself; the listener routes it through quitAction, so
    // closing goes the same way as the Quit menu item.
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
    // Called once by hand after adding the listener, so the switchboard starts out matching the
    // initial selection.
    desktop.addChangeListener(e -> selectedFrameChanged());
    selectedFrameChanged();

    errorLog.attachToStdOutAndErr();
    ctx.getProxyManager().addProxyListener(activeConnectionsFrame);
    applyUserInterfaceConfiguration();
    // Any change to the user interface configuration reapplies always-on-top and the memory label.
    ctx.getConfiguration().getUserInterfaceConfiguration().addPropertyChangeListener(e -> applyUserInterfaceConfiguration());

    if (IntegrationFactory.isAvailable() && IntegrationFactory.getInstance() instanceof MacOSXGUI) {
      ((MacOSXGUI) IntegrationFactory.getInstance()).install(this);
    }

    Rectangle bounds = getScreenBounds();
    // The size is capped at 1000 by 700, within the usable screen: a 1280 by 680 screen gives 1000
    // by 680.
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
    // The pre-increment makes the first unsaved session Session 1 and the next Session 2.
    SessionFrame frame = file != null ? new SessionFrame(session, file) : new SessionFrame(session, "Session " + (++sessionCount));
    addFrame(frame);
    return frame;
  }

  public SessionFrame findSessionFrame(Session session) {
    for (BaseFrame frame : desktop.getFrames()) {
      // Matches by identity, so only the frame showing this exact Session object is returned.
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
    // Iterates over a copied array, so the loop does not walk the desktop's own list while frames
    // close. The first veto stops the loop, and frames closed before it stay closed.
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
    // Null when the desktop shows no frame.
    selectedFrame = (BaseFrame) desktop.getSelectedComponent();
    // A frame that is not ActionSwitchable, or no frame, passes null and leaves the switchable
    // actions unbound.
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
    // Quit and, below, Preferences are left out of the menus when IntegrationFactory is available.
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
    // Labels are added left to right in this order, so recording ends up at the far right.
    for (CharlesFrame$StatusPanelLabel label : new CharlesFrame$StatusPanelLabel[] { memoryLabel, breakpointsLabel, throttlingLabel, recordingLabel }) {
      label.setEtched(true);
      right.add(label);
    }
    panel.add(right, BorderLayout.EAST);

    ctx.getProxyManager().addPropertyChangeListener("recordingSession", e -> updateStatus());
    ctx.getProxyManager().addPropertyChangeListener("throttling", e -> updateStatus());
    IBreakpointsTool breakpoints = ctx.getTool(IBreakpointsTool.class);
    // Without a breakpoints tool, the breakpoints label is only set by updateStatus.
    if (breakpoints != null) breakpoints.addToolListener(new StatusToolListener());
    // Fires every 5000 ms for the life of the program; the timer is never stopped.
    new Timer(5000, e -> updateMemory()).start();
    updateStatus();
    return panel;
  }

  private void updateStatus() {
    recordingLabel.setText(ctx.getProxyManager().getRecordingSession() != null ? "Recording" : "Not Recording");
    throttlingLabel.setProminent(ctx.getProxyManager().isThrottling());
    // A null text empties the label while throttling is off, and the label is prominent only while
    // throttling is on.
    throttlingLabel.setText(ctx.getProxyManager().isThrottling() ? "Throttling" : null);
    IBreakpointsTool breakpoints = ctx.getTool(IBreakpointsTool.class);
    boolean active = breakpoints != null && breakpoints.isActive();
    breakpointsLabel.setProminent(active);
    breakpointsLabel.setText(active ? "Breakpoints" : null);
  }

  private void updateMemory() {
    if (ctx.getConfiguration().getUserInterfaceConfiguration().isShowMemoryUsage()) {
      Runtime runtime = Runtime.getRuntime();
      // Shifting right by 20 divides by 1048576 and drops the remainder: 157286400 bytes used
      // shows as 150.
      long used = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
      memoryLabel.setText(used + " MB / " + (runtime.maxMemory() >> 20) + " MB");
    } else {
      // Clears the label when memory display is turned off; the timer keeps calling but shows
      // nothing.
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

    /**
     * Activation and deactivation both recompute every status label, not just the breakpoints one.
     */
    public void toolActivated(CharlesTool tool) {
      updateStatus();
    }

    public void toolDeactivated(CharlesTool tool) {
      updateStatus();
    }

  }

  static class NewSessionAction extends CharlesAction
  {
    final CharlesFrame frame;

    NewSessionAction(final CharlesFrame frame, final String name, final String description) {
      this.frame = frame;
      super(name, description);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      // Setting the new session as the recording session also makes the recording label switch,
      // through the recordingSession listener.
      final Session session = this.frame.ctx.getFileManager().newSession();
      this.frame.ctx.getProxyManager().setRecordingSession(session);
    }
  }

  static class QuitAction extends AbstractAction
  {
    final CharlesFrame frame;

    QuitAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      this.frame.ctx.exit(0, false);
    }
  }

  static class PreferencesAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    PreferencesAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.frame, "Charles Preferences", new SettingsPanel[] { new UISettingsPanel(), new ViewersSettingsPanel(), new StartupSettingsPanel(), new PromptsSettingsPanel() });
    }
  }

  static class RecordingSettingsAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    RecordingSettingsAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      final RecordingSettingsPanel recordingSettingsPanel = new RecordingSettingsPanel();
      return new SettingsDialog(this.frame, "Recording Settings", recordingSettingsPanel.getPanels());
    }
  }

  static class ProxySettingsAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    ProxySettingsAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.frame, "Proxy Settings", new ProxySettingsPanel().getPanels());
    }
  }

  static class AccessControlAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    AccessControlAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.frame, "Access Control Settings", new ACLSettingsPanel());
    }
  }

  static class ExternalProxyAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    ExternalProxyAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.frame, "External Proxy Settings", new ExternalProxySettingsPanel());
    }
  }

  static class WebInterfaceAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    WebInterfaceAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.frame, "Web Interface Settings", new RemoteControlSettingsPanel());
    }
  }

  static class SslProxyingAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    SslProxyingAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.frame, "SSL Proxying Settings", new SslSettingsPanelFactory().getPanels());
    }
  }

  static class ErrorLogAction extends CharlesAction
  {
    final CharlesFrame frame;

    ErrorLogAction(final CharlesFrame frame, final String name, final String description) {
      this.frame = frame;
      super(name, description);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      // A null parent means the frame is not on the desktop, either never added or since closed,
      // so it is added; otherwise it is only brought forward.
      if (this.frame.errorLog.getParent() == null) {
        this.frame.addFrame(this.frame.errorLog);
      }
      else {
        this.frame.bringToFront(this.frame.errorLog);
      }
    }
  }

  static class ActiveConnectionsAction extends CharlesAction
  {
    final CharlesFrame frame;

    ActiveConnectionsAction(final CharlesFrame frame, final String name, final String description) {
      this.frame = frame;
      super(name, description);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
      if (this.frame.activeConnectionsFrame.getParent() == null) {
        this.frame.addFrame(this.frame.activeConnectionsFrame);
      }
      else {
        this.frame.bringToFront(this.frame.activeConnectionsFrame);
      }
    }
  }

  static class AboutAction extends CharlesShowDialogAction
  {
    final CharlesFrame frame;

    AboutAction(final CharlesFrame frame, final String name) {
      this.frame = frame;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      // A new splash window is made each time, with registration status shown and closing allowed.
      final SplashWindow splashWindow = new SplashWindow(this.frame);
      splashWindow.showRegistrationStatus();
      splashWindow.setCloseable();
      return splashWindow;
    }
  }
}
