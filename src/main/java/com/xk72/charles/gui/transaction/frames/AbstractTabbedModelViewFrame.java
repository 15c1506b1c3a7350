/*
 * Provides a tabbed view whose subclasses add general, summary and chart tabs through the init
 * methods; the three actions jump to those tabs. Switching tabs calls refresh() through
 * TabChangeListener, which re-runs update on the current value so the newly selected tab is
 * filled. showNodes hands the nodes only to the selected tab, found through a client property that
 * each tab component must carry. An init method must run before the action that targets its tab,
 * or that action dereferences a null field.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.ChartPanel;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.TransactionViewerComponent;
import com.xk72.charles.gui.transaction.general.DefaultGeneralViewer;
import com.xk72.charles.gui.transaction.general.GeneralInfoProvider;
import com.xk72.charles.gui.transaction.general.GeneralViewer;
import com.xk72.charles.gui.transaction.summary.SummaryViewer;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class AbstractTabbedModelViewFrame extends AbstractModelViewFrame {
	
	/**
	 * Public because TransactionViewFrame and TransactionViewerTabs add tabs to this pane
	 * directly.
	 */
	public JTabbedPane tabbedPane;
	
	ChartPanel overviewPane;
	protected GeneralViewer generalViewer;
	protected SummaryViewer summaryViewer;

	protected final AbstractAction overviewAction = new AbstractAction("Overview") {
		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedComponent(generalViewer.getComponent());
		}
	};

	protected final AbstractAction summaryAction = new AbstractAction("Summary") {

		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedComponent(summaryViewer.getComponent());
		}
	};

	protected final AbstractAction chartAction = new AbstractAction("Chart") {

		public void actionPerformed(ActionEvent e) {
			tabbedPane.setSelectedComponent(overviewPane.getComponent());
		}
	};
	
	public AbstractTabbedModelViewFrame(Navigable session) {
		super(session);
		tabbedPane = new JTabbedPane();
		// When the first tab is added, JTabbedPane selects it and fires a change, which calls
		// refresh(). That call does nothing while no value is set.
		tabbedPane.addChangeListener(new TabChangeListener(this));
	}
	
	public final Component getComponent() {
		return tabbedPane;
	}
	
	protected final void initOverview() {
		overviewPane = new ChartPanel(session);
		tabbedPane.add(overviewPane.getComponent(), overviewPane.getTitle());
	}
	
	protected final void initSummary() {
		summaryViewer = new SummaryViewer(session);
		tabbedPane.add(summaryViewer.getComponent(), summaryViewer.getTitle());
	}
	
	protected final void initGeneral(GeneralInfoProvider viewer) {
		generalViewer = new DefaultGeneralViewer(viewer);
		tabbedPane.add(generalViewer.getComponent(), generalViewer.getTitle());
	}
	
	/**
	 * Only viewers that exist are cleared; a subclass that never called initGeneral or initSummary
	 * leaves those fields null.
	 */
	public void clear() {
		super.clear();
		if (generalViewer != null) {
			generalViewer.clear();
		}
		if (summaryViewer != null) {
			summaryViewer.clear();
		}
	}
	
	protected final void showNodes(ModelNode[] nodes) {
		JComponent tabComponent = (JComponent)tabbedPane.getSelectedComponent();
		// The client property links a tab's Swing component back to the viewer that built it. The
		// pane needs a selected JComponent tab, and a tab without the property makes display throw
		// IllegalArgumentException.
		TransactionViewerComponent prop = (TransactionViewerComponent)tabComponent.getClientProperty("myClientProperty");
		if (prop != null) {
			prop.display(nodes);
		}
		else throw new IllegalArgumentException("Tabbed pane component not created by a TransactionViewerComponent");
	}

}
