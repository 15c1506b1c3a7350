/*
 * Rebuilds both tab panes from scratch on each display: findContentType gives a chosen or mapped
 * content type, then header viewers and then body viewers are walked in descending priority, each
 * admitted viewer getting a tab in one pane. The body pane sits under the header pane in a split
 * only when it has tabs. Remembered titles, initialViewer and a forced viewer pick the selected
 * tabs, and viewSelected fills those. TabListener commits the old viewer before a switch and
 * undoes the switch when the commit fails.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.gui.transaction.viewers.ViewerConfigCallback;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A side of a transaction in two rows of tabs: the viewers of the side's own list, and below them
 * the body viewers (with those of the side's list that show a content type). Only viewers that
 * accept the side get a tab, highest priority first, one tab a name;
 * the viewers of a type chosen with "View As" (or a viewer mapping) take a tab even when they do
 * not accept the side, and are selected. A tab is filled when it is first selected. An editing
 * panel has one row of tabs, so one editor shows at a time: it writes a tab's edits back when
 * another tab is selected, and the next tab shows them.
 */
public class DefaultTransactionPanel implements TransactionPanel {

    /**
     * Transaction property keys under which a content type chosen for the request or the response
     * is kept; findContentType casts a stored value to ViewerContentTypeConfig.
     */
    static final String REQUEST_TYPE_PROPERTY = "com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY";
    static final String RESPONSE_TYPE_PROPERTY = "com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY";

    private final List<TransactionViewer> headerViewers;
    private final List<TransactionViewer> bodyViewers;
    private final TransactionViewer initialViewer;
    private final boolean editable;

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTabbedPane headerTabs = new JTabbedPane(JTabbedPane.BOTTOM);
    private final JTabbedPane bodyTabs = new JTabbedPane(JTabbedPane.BOTTOM);
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * shown lists the viewers with a tab in the current display, in the order added; viewed holds
     * those already filled with the current transaction.
     */
    private final List<TransactionViewer> shown = new ArrayList<TransactionViewer>();
    private final Set<TransactionViewer> viewed = new HashSet<TransactionViewer>();
    /**
     * display and clear turn tabListener.enabled off while rebuilding, since removeAll and addTab
     * fire change events that must not commit or fill viewers.
     */
    private final TabListener tabListener = new TabListener();
    private TransactionViewerContentTypeManager mappings;
    private boolean combined;
    private Transaction transaction;
    private int side;
    /**
     * Titles of the last tabs the user switched to, kept across displays so the same tab reopens
     * for the next transaction.
     */
    private String selectedHeader;
    private String selectedBody;

    public DefaultTransactionPanel(List<TransactionViewer> headerViewers, List<TransactionViewer> bodyViewers, TransactionViewer initialViewer, boolean editable) {
        this.headerViewers = headerViewers;
        this.bodyViewers = bodyViewers;
        this.initialViewer = initialViewer;
        this.editable = editable;
        // The header pane takes 30% of any extra height.
        splitPane.setResizeWeight(0.3);
        headerTabs.addChangeListener(tabListener);
        bodyTabs.addChangeListener(tabListener);
        List<TransactionViewer> all = new ArrayList<TransactionViewer>(headerViewers);
        all.addAll(bodyViewers);
        // Mouse listeners are added once here rather than per display, so repeated displays do not
        // stack them.
        for (TransactionViewer viewer : all)
            viewer.addViewerMouseListener(new PopupListener(viewer));
    }

    public Component getComponent() {
        return panel;
    }

    public void setCombined(boolean combined) {
        this.combined = combined;
        // Redisplaying moves the tabs between panes at once.
        if (transaction != null)
            display(transaction, side);
    }

    public void display(Transaction transaction, int side) {
        this.transaction = transaction;
        this.side = side;
        tabListener.enabled = false;
        headerTabs.removeAll();
        bodyTabs.removeAll();
        shown.clear();
        viewed.clear();

        TransactionViewerContentTypeManager$ViewerContentTypeConfig config = findContentType(transaction, side);
        TransactionViewer forced = null;
        Set<String> names = new HashSet<String>();
        for (int part = 0; part < 2; part++) {
            for (TransactionViewer viewer : byPriority(part == 0 ? headerViewers : bodyViewers)) {
                // Reads as (part == 0 && no content type) || combined || editable: in combined or
                // editing mode every tab goes to the header pane; otherwise only header-list
                // viewers without a content type do, and the rest go below.
                JTabbedPane tabs = part == 0 && viewer.getContentType() == null || combined || editable ? headerTabs : bodyTabs;
                // A viewer that takes a config gets it only when the type is PROTOBUF; otherwise
                // it is given null.
                if (viewer instanceof ViewerConfigCallback)
                    ((ViewerConfigCallback) viewer).applyConfig(config != null && config.getType() == TransactionViewer.ViewerContentType.PROTOBUF ? config : null);
                boolean chosen = config != null && config.getType() != null && config.getType() == viewer.getContentType();
                // names.add runs last, so a viewer rejected for another reason does not claim its
                // name, and a later viewer of an already shown name gets no tab.
                if (viewer.isAvailable() && (chosen || accepts(viewer, transaction, side)) && names.add(viewer.getViewerName())) {
                    shown.add(viewer);
                    tabs.addTab(viewer.getViewerName(), viewer.getComponent());
                    // Only the first chosen viewer is forced: the highest priority one, with the
                    // header list before the body list.
                    if (chosen && forced == null)
                        forced = viewer;
                }
            }
        }

        panel.removeAll();
        // With no body tabs the split is left out and the header pane fills the panel.
        if (bodyTabs.getTabCount() > 0) {
            splitPane.setTopComponent(headerTabs);
            splitPane.setBottomComponent(bodyTabs);
            panel.add(splitPane, BorderLayout.CENTER);
        } else {
            panel.add(headerTabs, BorderLayout.CENTER);
        }
        // A remembered title wins; failing that, initialViewer's tab if it is in that pane; else
        // the pane keeps the first tab that addTab selected.
        select(headerTabs, selectedHeader);
        select(bodyTabs, selectedBody);
        // The forced viewer is selected last, so a View As choice overrides the remembered tab.
        if (forced != null)
            tabsOf(forced).setSelectedComponent(forced.getComponent());
        // Seeding the listener with the current selections means the next user switch commits the
        // right previous viewer.
        tabListener.headerViewer = selectedViewer(headerTabs);
        tabListener.bodyViewer = selectedViewer(bodyTabs);
        tabListener.enabled = true;
        // Only the selected tab of each pane is filled now; the others wait until they are
        // selected.
        viewSelected(headerTabs);
        viewSelected(bodyTabs);
        panel.revalidate();
        panel.repaint();
    }

    /**
     * A viewer that fails to decide is left out.
     */
    private static boolean accepts(TransactionViewer viewer, Transaction transaction, int side) {
        try {
            return viewer.accepts(transaction, side);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static List<TransactionViewer> byPriority(List<TransactionViewer> viewers) {
        List<TransactionViewer> sorted = new ArrayList<TransactionViewer>(viewers);
        // Descending priority; List.sort is stable, so equal priorities keep their list order,
        // which decides which of two same-named viewers gets the tab.
        sorted.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        return sorted;
    }

    /**
     * The type chosen for the side with "View As", else the one a viewer mapping gives its
     * location.
     */
    private TransactionViewerContentTypeManager$ViewerContentTypeConfig findContentType(Transaction transaction, int side) {
        Object config = transaction.getProperty(ViewerUtils.isRequest(side) ? REQUEST_TYPE_PROPERTY : RESPONSE_TYPE_PROPERTY);
        if (config != null)
            return (TransactionViewerContentTypeManager$ViewerContentTypeConfig) config;
        // The mapping manager is created on first need and reused afterwards.
        if (mappings == null)
            mappings = new TransactionViewerContentTypeManager();
        return mappings.findContentType(transaction, side);
    }

    private void rememberSelection() {
        if (headerTabs.getSelectedIndex() >= 0)
            selectedHeader = headerTabs.getTitleAt(headerTabs.getSelectedIndex());
        if (bodyTabs.getSelectedIndex() >= 0)
            selectedBody = bodyTabs.getTitleAt(bodyTabs.getSelectedIndex());
    }

    private void select(JTabbedPane tabs, String title) {
        int index = title != null ? tabs.indexOfTab(title) : -1;
        // initialViewer's component is found only in the pane that holds it, so the fallback
        // applies in just that pane.
        if (index < 0 && initialViewer != null)
            index = tabs.indexOfComponent(initialViewer.getComponent());
        if (index >= 0)
            tabs.setSelectedIndex(index);
    }

    private JTabbedPane tabsOf(TransactionViewer viewer) {
        return headerTabs.indexOfComponent(viewer.getComponent()) >= 0 ? headerTabs : bodyTabs;
    }

    private TransactionViewer selectedViewer(JTabbedPane tabs) {
        Component component = tabs.getSelectedComponent();
        // Matched by component identity among the shown viewers; an empty pane gives null.
        for (TransactionViewer viewer : shown) {
            if (viewer.getComponent() == component)
                return viewer;
        }
        return null;
    }

    /**
     * An editor is filled afresh each time it is selected, so it shows the edits of other tabs.
     */
    private void viewSelected(JTabbedPane tabs) {
        TransactionViewer viewer = selectedViewer(tabs);
        // When editable, the short-circuit skips viewed.add, hence the add after view; otherwise
        // add returns false on a later selection and the viewer is not filled again.
        if (viewer != null && transaction != null && (editable || viewed.add(viewer))) {
            viewer.view(transaction, side);
            viewed.add(viewer);
        }
    }

    public void clear() {
        for (TransactionViewer viewer : shown)
            viewer.clear();
        // The listener is off during removeAll so emptying the panes neither commits nor fills a
        // viewer.
        tabListener.enabled = false;
        headerTabs.removeAll();
        bodyTabs.removeAll();
        tabListener.enabled = true;
        shown.clear();
        viewed.clear();
        transaction = null;
    }

    public boolean commitEdits() {
        // && stops at the first failure, so a refused header edit leaves the body viewer
        // uncommitted.
        return commit(selectedViewer(headerTabs)) && commit(selectedViewer(bodyTabs));
    }

    private boolean commit(TransactionViewer viewer) {
        // Only an editing panel commits, and only a BaseViewer filled during this display;
        // anything else, null included, counts as success.
        return !editable || !(viewer instanceof BaseViewer) || !viewed.contains(viewer) || ((BaseViewer) viewer).applyChanges();
    }

    public void showHit(ModelNodeHit hit) {
        // Viewers are filled in tab order until one finds the hit; those tried before it stay
        // filled and marked viewed.
        for (TransactionViewer viewer : shown) {
            viewer.view(transaction, side);
            viewed.add(viewer);
            if (viewer.findHit(hit) != null) {
                tabsOf(viewer).setSelectedComponent(viewer.getComponent());
                viewer.showHit(hit);
                return;
            }
        }
    }

    private final class TabListener implements ChangeListener {
        boolean enabled = true;
        TransactionViewer headerViewer;
        TransactionViewer bodyViewer;

        public void stateChanged(ChangeEvent e) {
            JTabbedPane tabs = (JTabbedPane) e.getSource();
            // The stored viewer is replaced before the enabled check, so changes made with the
            // listener off still keep it current.
            TransactionViewer previous = tabs == headerTabs ? headerViewer : bodyViewer;
            TransactionViewer selected = selectedViewer(tabs);
            if (tabs == headerTabs)
                headerViewer = selected;
            else
                bodyViewer = selected;
            if (enabled && selected != previous) {
                // previous cannot be null here, as commit(null) is true. The nested change event
                // from forcing the tab back runs with the listener off and restores the stored
                // viewer to previous.
                if (!commit(previous)) {
                    enabled = false;
                    tabs.setSelectedComponent(previous.getComponent());
                    enabled = true;
                    return;
                }
                viewSelected(tabs);
                // Titles are remembered only after user switches, never during display.
                rememberSelection();
            }
        }
    }

    /**
     * The viewer's popup menu; tree tables have menus of their own.
     */
    private final class PopupListener extends MouseAdapter {
        private final TransactionViewer viewer;

        PopupListener(TransactionViewer viewer) {
            this.viewer = viewer;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            // Checked on both press and release because platforms differ on which one is the popup
            // trigger; clicks in a JTreeTable are left to its own menu.
            if (e.isPopupTrigger() && transaction != null && !(e.getComponent() instanceof JTreeTable))
                viewer.createPopupMenu(transaction).show(e);
        }
    }
}
