/*
 * Shows a single Transaction in tabs: general, request and response tabs managed by
 * TransactionTabs, an optional WebSocket tab, summary, chart and notes. display records the
 * transaction for TransactionSource, adds or removes the WebSocket tab, and lets the selected tab
 * render it. showHit picks the request or response tab by the hit's location code and passes the
 * hit on. The menu offers six tab shortcuts and view-as-type submenus for the request and the
 * response.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.NotesViewer;
import com.xk72.charles.gui.transaction.TransactionTab;
import com.xk72.charles.gui.transaction.TransactionTabs;
import com.xk72.charles.gui.transaction.actions.ViewAsTypeMenu;
import com.xk72.charles.gui.transaction.general.TransactionInfoProvider;
import com.xk72.charles.gui.transaction.viewers.websocket.WebSocketViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class TransactionViewFrame extends AbstractTabbedModelViewFrame {
	
	/**
	 * Created once and placed in the pane only while the shown transaction is a WebSocket one.
	 */
	private WebSocketViewer websocketViewer;
	
	NotesViewer bodyViewer;
	
	final TransactionTabs transactionTabs;
	
	/**
	 * Written by display and read by TransactionSource whenever a menu asks. volatile makes the
	 * latest write visible to whichever thread reads it.
	 */
	volatile Transaction transaction;
	
	public TransactionViewFrame(Navigable session) {
		super(session);
		initGeneral(new TransactionInfoProvider());
		transactionTabs = new TransactionViewerTabs(this, tabbedPane);
		// The WebSocket viewer and summaryViewer must both exist before any display, because
		// updateWebSocketTab positions the WebSocket tab by the summary tab's index.
		initWebSocket();
		initSummary();
		initOverview();
		initBody();
	}

	public final boolean accepts(Object value) {
		return value instanceof Transaction;
	}
	
	public final void setViewMode(int viewMode) {
		switch (viewMode) {
		// Mode 1 forces combined headers and body; any other value follows the user interface
		// configuration.
		case 1: 
			transactionTabs.setCombined(true);
			break;
		default:
			transactionTabs.setCombined(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isCombineHeadersAndBody());
		}
	}
	
	private void initWebSocket() {
		websocketViewer = new WebSocketViewer();
	}
	
	private void updateWebSocketTab(boolean websocket) {
		int websocketViewerTabIndex = tabbedPane.indexOfComponent(websocketViewer.getComponent());
		// indexOfComponent returns -1 when the component is not in the pane.
		if (websocketViewerTabIndex < 0) {
			// No websocket tab - add one if it is a websocket
			if (websocket) {
				// Inserting at the summary tab's index puts the WebSocket tab just before Summary.
				// For example, if Summary is at 3, WebSocket goes to 3 and Summary moves to 4.
				int position = tabbedPane.indexOfComponent(summaryViewer.getComponent());
				tabbedPane.add(websocketViewer.getComponent(), websocketViewer.getTitle(), position);
			}
		}
		else {
			// Already got a websocket tab - remove it if the transaction is now no longer a websocket
			if (!websocket) {
				tabbedPane.remove(websocketViewerTabIndex);
			}
		}
	}

	private void initBody() {
		this.bodyViewer = new NotesViewer();
		this.tabbedPane.add(this.bodyViewer.getComponent(), this.bodyViewer.getTitle());
	}

	public final void showHit(ModelNodeHit hit) {
		TransactionTab tab = null;
		// Codes 1, 2 and 16 go to the request tab; 4 and 8 go to the response tab.
		switch (hit.getWhere()) {
		case 1: 
		case 2: 
		case 16: {
			tab = transactionTabs.getRequestTab();
			break;
		}
		case 4: {
			tab = transactionTabs.getResponseTab();
			break;
		}
		case 8: {
			tab = transactionTabs.getResponseTab();
			break;
		}
		}
		// Selecting the tab fires TabChangeListener, which refreshes the frame before the hit is
		// passed on.
		tabbedPane.setSelectedComponent(tab.getComponent());
		tab.showHit(hit);
	}
	
	public final void clear() {
		super.clear();
		transactionTabs.clear();
		bodyViewer.clear();
	}
	
	public final boolean canClose() {
		if (!super.canClose())
			return false;
		// Closing always succeeds here, and the frame clears every viewer on the way out.
		this.clear();
		return true;
	}


	protected final void display(Object value) {
		this.transaction = (Transaction)value;
		// Boolean.TRUE.equals treats a null WebSocket flag as not WebSocket.
		this.updateWebSocketTab(Boolean.TRUE.equals(transaction.getWebSocket()));
		this.showNodes(new ModelNode[] { transaction });
	}
	
	protected final void addMenuItems(SwitchingMenu menu) {
		JMenuItem temp;
		temp= menu.add(overviewAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(requestAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(responseAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(summaryAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(chartAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		temp = menu.add(notesAction);
		temp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		menu.addSeparator();
		// A single TransactionSource serves both menus and reads the frame's current transaction
		// each time it is used.
		TransactionSource source = new TransactionSource(this);
		menu.add(ViewAsTypeMenu.createRequestMenu(source));
		menu.add(ViewAsTypeMenu.createResponseMenu(source));
	}

	/**
	 * Instance field initializers run before the constructor body, so this action exists before
	 * switchActions can call addMenuItems.
	 */
	private final AbstractAction notesAction = new AbstractAction("Notes") {
		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedComponent(bodyViewer.getComponent());
		}
	};

	private final AbstractAction requestAction = new AbstractAction("Request") {

		public void actionPerformed(ActionEvent e) {
			// The tab is looked up on each click rather than cached.
			Component selection = transactionTabs.getRequestTab().getComponent();
			tabbedPane.setSelectedComponent(selection);
		}
	};

	private final AbstractAction responseAction = new AbstractAction("Response") {

		public void actionPerformed(ActionEvent e) {
			Component selection = transactionTabs.getResponseTab().getComponent();
			tabbedPane.setSelectedComponent(selection);
		}
	};

}
