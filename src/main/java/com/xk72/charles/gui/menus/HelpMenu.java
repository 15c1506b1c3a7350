package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.HelpJDialog;
import com.xk72.charles.gui.UpdateChecker;
import com.xk72.charles.gui.frames.RegisterFrame;
import com.xk72.charles.gui.lib.CharlesAction;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.macosx.IntegrationFactory;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * The Help menu: the help page, registration, the update check and the About window.
 */
public class HelpMenu extends JMenu {

    /** Explains how to buy a licence; the key is then entered in the Register window. */
    public static final CharlesAction purchaseAction = new CharlesAction("Purchase a Licence\u2026") {
        public void actionPerformed(ActionEvent e) {
            ExtendedJOptionPane.showNotice(CharlesFrame.getMainFrame(), CharlesContext.getInstance().getBundle().getString("purchase.text"), "Purchase a Licence", JOptionPane.INFORMATION_MESSAGE);
        }
    };

    public HelpMenu(String name, CharlesFrame frame) {
        super(name);
        setMnemonic('h');
        add(new CharlesAction("Help Topics") {
            public void actionPerformed(ActionEvent e) {
                HelpJDialog dialog = new HelpJDialog(frame, "Help");
                dialog.setBody(CharlesContext.getInstance().getBundle().getString("help.topics"));
                dialog.setVisible(true);
            }
        });
        addSeparator();
        add(new CharlesAction("Register\u2026") {
            public void actionPerformed(ActionEvent e) {
                new RegisterFrame(frame).setVisible(true);
            }
        });
        add(purchaseAction);
        add(new CharlesAction("Check for Updates\u2026") {
            public void actionPerformed(ActionEvent e) {
                UpdateChecker.check(true);
            }
        });
        if (!IntegrationFactory.isAvailable()) {
            addSeparator();
            add(frame.aboutCharlesAction);
        }
    }

}
