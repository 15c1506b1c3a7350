/*
 * Holds the main window's switchable actions and View menu, created by name through getSwitchable
 * as fields are initialised, so the frame and toolbar can hold them from the start. It also holds
 * two plain actions that open settings dialogs. Each dialog is created on demand with the frame as
 * its owner, which the nested actions reach through their switchboard reference.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ActionSwitchboard;
import com.xk72.charles.gui.lib.CharlesShowDialogAction;
import com.xk72.charles.gui.lib.SwitchableAction;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.settings.FocusSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$SettingsPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import javax.swing.Action;

/**
 * The main window's switchable actions and menus: the selected frame binds its own actions to them
 * (see ActionSwitchable.switchActions), and they are disabled while no frame offers one.
 */
public class CharlesActionSwitchboard extends ActionSwitchboard {

  /**
   * Owner for the dialogs that the nested actions create.
   */
  final CharlesFrame frame;

  /**
   * Field initialisers run before the constructor body, so these getSwitchable calls happen while
   * frame is still null.
   */
  public final SwitchableAction closeAction = getSwitchable("close", "Close");
  public final SwitchableAction saveAction = getSwitchable("save", "Save");
  public final SwitchableAction saveAsAction = getSwitchable("saveAs", "Save As\u2026");
  public final SwitchableAction exportAction = getSwitchable("export", "Export Session\u2026");
  public final SwitchableAction clearAction = getSwitchable("clear", "Clear");
  public final SwitchableAction findAction = getSwitchable("find", "Find\u2026");
  public final SwitchableAction findNextAction = getSwitchable("findNext", "Find Next");
  public final SwitchableAction findPreviousAction = getSwitchable("findPrevious", "Find Previous");
  public final SwitchableAction composeAction = getSwitchable("compose", "Compose");
  public final SwitchableAction repeatAction = getSwitchable("repeatTransactionAction", "Repeat");
  public final SwitchableAction advancedRepeatAction = getSwitchable("advancedRepeatTransactionAction", "Advanced Repeat\u2026");
  public final SwitchableAction editAction = getSwitchable("editTransactionAction", "Edit");
  public final SwitchableAction validateAction = getSwitchable("validateTransactionAction", "Validate");
  /** The Validator tool's action is the Validate action. */
  public final SwitchableAction validatorAction = validateAction;
  public final SwitchableAction publishGistAction = getSwitchable("publishTransactionAction", "Publish Gist");
  public final SwitchingMenu viewMenu = getMenu("view");

  public final Action focusSettingsAction;
  public final Action viewerMappingsAction;

  CharlesActionSwitchboard(CharlesFrame frame) {
    this.frame = frame;
    viewMenu.setText("View");
    // The menu label adds an ellipsis to the bundle text. The dialog title in FocusSettingsAction
    // uses the same key without it.
    this.focusSettingsAction = new FocusSettingsAction(this, AppContext.getInstance().getBundle().getString("settings.focussed.name") + "\u2026");
    this.viewerMappingsAction = new ViewerMappingsAction(this, "Content Type Viewers\u2026");
  }

  /**
   * A new SettingsDialog and FocusSettingsPanel are built on every call, over the context's
   * current focus configuration.
   */
  static class FocusSettingsAction extends CharlesShowDialogAction
  {
    final CharlesActionSwitchboard switchboard;

    FocusSettingsAction(final CharlesActionSwitchboard switchboard, final String name) {
      this.switchboard = switchboard;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.switchboard.frame, CharlesContext.getInstance().getBundle().getString("settings.focussed.name"), new FocusSettingsPanel(AppContext.getInstance().getFocusSettings()));
    }
  }

  /**
   * The dialog's title comes from TransactionViewerContentTypeManager.loadDefaultName, and a new
   * settings panel is created each time.
   */
  static class ViewerMappingsAction extends CharlesShowDialogAction
  {
    final CharlesActionSwitchboard switchboard;

    ViewerMappingsAction(final CharlesActionSwitchboard switchboard, final String name) {
      this.switchboard = switchboard;
      super(name);
    }

    @Override
    public Window createDialog(final ActionEvent actionEvent) {
      return new SettingsDialog(this.switchboard.frame, TransactionViewerContentTypeManager.loadDefaultName(), new TransactionViewerContentTypeManager$SettingsPanel());
    }
  }
}
