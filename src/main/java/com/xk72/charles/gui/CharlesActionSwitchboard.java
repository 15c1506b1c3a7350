package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ActionSwitchboard;
import com.xk72.charles.gui.lib.SwitchableAction;
import com.xk72.charles.gui.lib.SwitchingMenu;

import javax.swing.Action;

/**
 * The main window's switchable actions and menus: the selected frame binds its own actions to them
 * (see ActionSwitchable.switchActions), and they are disabled while no frame offers one.
 */
public class CharlesActionSwitchboard extends ActionSwitchboard {

  final CharlesFrame frame;

  public final SwitchableAction closeAction = named("close", "Close");
  public final SwitchableAction saveAction = named("save", "Save");
  public final SwitchableAction saveAsAction = named("saveAs", "Save As\u2026");
  public final SwitchableAction exportAction = named("export", "Export Session\u2026");
  public final SwitchableAction clearAction = named("clear", "Clear");
  public final SwitchableAction findAction = named("find", "Find\u2026");
  public final SwitchableAction findNextAction = named("findNext", "Find Next");
  public final SwitchableAction findPreviousAction = named("findPrevious", "Find Previous");
  public final SwitchableAction composeAction = named("compose", "Compose");
  public final SwitchableAction repeatAction = named("repeatTransactionAction", "Repeat");
  public final SwitchableAction advancedRepeatAction = named("advancedRepeatTransactionAction", "Advanced Repeat\u2026");
  public final SwitchableAction editAction = named("editTransactionAction", "Edit");
  public final SwitchableAction validateAction = named("validateTransactionAction", "Validate");
  /** The Validator tool's action is the Validate action. */
  public final SwitchableAction validatorAction = validateAction;
  public final SwitchableAction publishGistAction = named("publishTransactionAction", "Publish Gist");
  public final SwitchingMenu viewMenu = getMenu("view");

  public final Action focusSettingsAction;
  public final Action viewerMappingsAction;

  CharlesActionSwitchboard(CharlesFrame frame) {
    this.frame = frame;
    viewMenu.setText("View");
    this.focusSettingsAction = new CharlesActionSwitchboard$1(this, AppContext.getInstance().getBundle().getString("settings.focussed.name") + "\u2026");
    this.viewerMappingsAction = new CharlesActionSwitchboard$2(this, "Content Type Viewers\u2026");
  }

  /**
   * The switchable action of that key, labelled for the menus and toolbar while no frame binds it.
   */
  private SwitchableAction named(String key, String label) {
    SwitchableAction action = getSwitchable(key);
    action.putValue(Action.NAME, label);
    return action;
  }

}
