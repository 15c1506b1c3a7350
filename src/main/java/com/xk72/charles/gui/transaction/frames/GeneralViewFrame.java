/*
 * Builds the general, summary and chart tabs in that order in its constructor, so the general tab
 * is selected first. display wraps a single node in a one-element array, so the selected tab
 * always receives an array. The menu binds shortcut plus 1, 2 and 3 to those tabs.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.general.GeneralInfoProvider;
import com.xk72.charles.model.ModelNode;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * View frame for viewing lists and paths of transactions.  Always has general,
 * summary and chart tabs.
 */
public abstract class GeneralViewFrame extends AbstractTabbedModelViewFrame {

	public GeneralViewFrame(Navigable session) {
		super(session);
		// This runs inside the constructor before subclass fields are set, so implementations must
		// not depend on their own instance fields.
		initGeneral(this.createGeneralInfoProvider());
		initSummary();
		initOverview();
	}
	
	protected abstract GeneralInfoProvider createGeneralInfoProvider();
	
	protected final void display(Object value) {
		if (value instanceof ModelNode[]) 
			showNodes((ModelNode[])value);
		else
			showNodes(new ModelNode[] { (ModelNode)value });
	}
	
	protected final void addMenuItems(SwitchingMenu menu) {
		JMenuItem temp;
		temp = menu.add(overviewAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(summaryAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(chartAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

}
