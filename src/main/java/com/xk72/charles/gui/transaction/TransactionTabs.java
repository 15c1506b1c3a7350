package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JTabbedPane;

/**
 * The request and response tabs of a transaction frame, added to its tabbed pane; with the
 * "Combine request and response" setting, one Contents tab shows both.
 */
public abstract class TransactionTabs {
    private final TransactionTab requestTab;
    private final TransactionTab responseTab;

    protected TransactionTabs(JTabbedPane tabbedPane) {
        UserInterfaceConfiguration ui = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        TransactionPanel request = new DefaultTransactionPanel(TransactionViewerFactories.formRequestViewers(), TransactionViewerFactories.extendedResponseViewers(), null, false);
        TransactionPanel response = new DefaultTransactionPanel(TransactionViewerFactories.simpleRequestViewers(), TransactionViewerFactories.extendedResponseViewers(), null, false);
        if (ui.isCombineRequestAndResponse()) {
            // With the combined setting one tab object serves as both request and response tab, so
            // the identity checks below add and clear it only once.
            requestTab = responseTab = new TransactionTab("Contents", request, response);
        } else {
            requestTab = new TransactionTab("Request", request, null);
            responseTab = new TransactionTab("Response", null, response);
        }
        requestTab.setCombined(ui.isCombineHeadersAndBody());
        responseTab.setCombined(ui.isCombineHeadersAndBody());
        tabbedPane.addTab(requestTab.getTitle(), requestTab.getComponent());
        // Only when the tabs are separate; the combined tab is already added.
        if (responseTab != requestTab)
            tabbedPane.addTab(responseTab.getTitle(), responseTab.getComponent());
    }

    /**
     * Called after the layout of the tabs has changed.
     */
    protected abstract void onTabsChanged();

    public TransactionTab getRequestTab() {
        return requestTab;
    }

    public TransactionTab getResponseTab() {
        return responseTab;
    }

    /**
     * Header and body viewers in one row of tabs, or in two.
     */
    public void setCombined(boolean combined) {
        requestTab.setCombined(combined);
        responseTab.setCombined(combined);
        // Called once, after both tabs have changed, so listeners lay out the new state.
        onTabsChanged();
    }

    public void clear() {
        requestTab.clear();
        if (responseTab != requestTab)
            responseTab.clear();
    }
}
