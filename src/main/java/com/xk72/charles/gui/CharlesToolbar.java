/*
 * Builds the main window's fixed toolbar of icon buttons: action buttons for session and edit
 * commands, toggles for recording, throttling and breakpoints, and two buttons that pop up menus.
 * A purchase button is added only when the licence check fails. Each toggle is wired both ways: an
 * item listener sends clicks to the proxy manager or tool, and a property or tool listener sends
 * outside changes back to the button's selection and tooltip. Every button goes through
 * configureButton, which appends it, so buttons appear in the order they are created.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.FileManager;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.charles.gui.menus.HelpMenu;
import com.xk72.charles.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class CharlesToolbar extends JToolBar {

  public CharlesToolbar(CharlesFrame frame) {
    super();
    setFloatable(false);
    // Client property a look-and-feel may read to style the toolbar as a title bar. Look-and-feels
    // that don't read the key are unaffected.
    this.putClientProperty("Quaqua.ToolBar.style", "title");
    
    CharlesContext context = CharlesContext.getInstance();
    ProxyManager proxyManager = context.getProxyManager();
    
    createActionButton(frame.newSessionAction, IconUtils.getIcon("New", "toolbar"), "New", "New Session");
    createActionButton(((FileManager) context.getFileManager()).openAction, IconUtils.getIcon("Open", "toolbar"), "Open", "Open Session");
    createButton(frame.getActionSwitchboard().closeAction, IconUtils.getIcon("Close", "toolbar"), "Close");
    createButton(frame.getActionSwitchboard().saveAction, IconUtils.getIcon("Save", "toolbar"), "Save");
    
    createButton(frame.getActionSwitchboard().clearAction, IconUtils.getIcon("Clear", "toolbar"), "Clear");
    createButton(frame.getActionSwitchboard().findAction, IconUtils.getIcon("Find", "toolbar"), "Find");

    addSeparator();

    // Recording counts as on exactly when the proxy manager holds a recording session. For
    // example, no session gives an unselected button with the tooltip "Start Recording".
    boolean isRecording = proxyManager.getRecordingSession() != null;
    AbstractButton recordingButton = createToggleButton(new RecordingItemListener(this, frame, proxyManager), IconUtils.getIcon("Record", "toolbar"), "Recording", (isRecording ? "Stop" : "Start") + " Recording", isRecording);
    // Outside changes to the recording session flow back to the button. The selected-frame
    // listener enables the button only while a session frame is selected.
    proxyManager.addPropertyChangeListener("recordingSession", new RecordingStateListener(this, recordingButton));
    frame.addPropertyChangeListener("selectedFrame", new SelectedFrameListener(this, recordingButton));
    // While the toggle is on, the "Recording" icon replaces the "Record" icon, including on
    // rollover.
    recordingButton.setSelectedIcon(IconUtils.getIcon("Recording", "toolbar"));
    recordingButton.setRolloverSelectedIcon(IconUtils.getIcon("Recording", "toolbar"));

    // Throttling uses the same two-way wiring, keyed on the "throttling" property.
    boolean isThrottling = proxyManager.isThrottling();
    AbstractButton throttlingButton = createToggleButton(new ThrottlingItemListener(this, proxyManager), IconUtils.getIcon("Throttle", "toolbar"), "Throttling", (isThrottling ? "Stop" : "Start") + " Throttling", isThrottling);
    proxyManager.addPropertyChangeListener("throttling", new ThrottlingStateListener(this, throttlingButton));
    throttlingButton.setSelectedIcon(IconUtils.getIcon("Throttling", "toolbar"));
    throttlingButton.setRolloverSelectedIcon(IconUtils.getIcon("Throttling", "toolbar"));

    // The breakpoints toggle listens to the tool itself rather than to a property. isActive()
    // gives its starting state.
    IBreakpointsTool tool = context.getTool(IBreakpointsTool.class);
    boolean breakpoints = tool.isActive();
    AbstractButton breakpointsButton = createToggleButton(new BreakpointsItemListener(this, tool), IconUtils.getIcon("Breakpoints", "toolbar"), "Breakpoints", (breakpoints ? "Disable" : "Enable") + " Breakpoints", breakpoints);
    tool.addToolListener(new BreakpointsToolListener(this, breakpointsButton));

    addSeparator();
    
    createButton(frame.getActionSwitchboard().repeatAction, IconUtils.getIcon("Repeat", "toolbar"), "Repeat");
    createButton(frame.getActionSwitchboard().editAction, IconUtils.getIcon("Edit", "toolbar"), "Edit");
    createButton(frame.getActionSwitchboard().validateAction, IconUtils.getIcon("Validate", "toolbar"), "Validate");

    addSeparator();
    
    createMenuButton(new ToolsMenuProvider(this, context), IconUtils.getIcon("Tools", "toolbar"), "Tools");
    createMenuButton(new SettingsMenuProvider(this, frame), IconUtils.getIcon("Settings", "toolbar"), "Settings");
    
    // Unregistered copies get a separator and then the purchase button, placed last.
    if (!LicenceChecker.isRegistered()) {
      addSeparator();
      createActionButton(HelpMenu.purchaseAction, IconUtils.getIcon("Buy", "toolbar"), "Purchase", "Purchase a License");
    }

  }

  /**
   * The menu button is a toggle so it can stay pressed while its popup is open.
   * PopupMenuDeselector unselects that same button when the popup hides.
   */
  private AbstractButton createMenuButton(PopupMenuProvider menuProvider,  Icon icon, String label) {
    JToggleButton result = new JToggleButton();
    result.addItemListener(new PopupMenuItemListener(this, menuProvider, result)); 
    return configureButton(result, icon, label);
  }
  
  private AbstractButton createButton(Action action, Icon icon, String title) {
    return createActionButton(action, icon, title, title);
  }
  
  /**
   * The selection is set before the listener is attached. The starting state therefore fires no
   * item event and does not re-trigger the action.
   */
  private AbstractButton createToggleButton(ItemListener itemListener, Icon icon, String title, String tooltip, boolean selected) {
    JToggleButton result = new JToggleButton();
    result.setSelected(selected);
    result.addItemListener(itemListener);
    return configureButton(result, icon, tooltip);
  }

  /**
   * The button takes its behaviour and enabled state from the Action. The standard hideActionText
   * property stops the action's name from showing as button text.
   */
  private AbstractButton createActionButton(Action action, Icon icon, String title, String tooltip) { // title isn't currently used
    JButton result = new JButton(action);
    result.putClientProperty("hideActionText", Boolean.TRUE);
    return configureButton(result, icon, tooltip);
  }
  
  
  /**
   * The text is cleared, so only the icon and tooltip show. The disabled icon is derived from the
   * same icon.
   */
  private AbstractButton configureButton(AbstractButton button, Icon icon, String tooltip) {
    button.setText(null);
    button.setIcon(icon);
    button.setDisabledIcon(IconUtils.createDisabledIcon(icon));
    button.setToolTipText(tooltip);
    button.setVerticalTextPosition(JButton.BOTTOM);
    button.setHorizontalTextPosition(JButton.CENTER);
    // Appending here makes toolbar order equal the order of the create calls in the constructor.
    add(button);
    return button;
  }
  
}
