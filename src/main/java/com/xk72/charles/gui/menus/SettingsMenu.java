package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesActionSwitchboard;
import com.xk72.charles.gui.CharlesFrame;

import javax.swing.JPopupMenu;

/**
 * The toolbar's Settings menu: every settings dialog of the main window in one list.
 */
public class SettingsMenu extends JPopupMenu {

    public SettingsMenu(CharlesFrame frame) {
        CharlesActionSwitchboard switchboard = frame.getActionSwitchboard();
        add(frame.preferencesAction);
        addSeparator();
        add(frame.recordingSettingsAction);
        add(frame.proxySettingsAction);
        add(frame.sslProxyingAction);
        add(frame.accessControlAction);
        add(frame.externalProxyAction);
        add(frame.webInterfaceAction);
        addSeparator();
        add(switchboard.focusSettingsAction);
        add(switchboard.viewerMappingsAction);
    }

}
