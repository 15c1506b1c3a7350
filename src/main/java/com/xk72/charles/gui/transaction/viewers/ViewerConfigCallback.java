/*
 * Callback that receives a viewer content-type configuration to apply.
 */
package com.xk72.charles.gui.transaction.viewers;

public interface ViewerConfigCallback {
    public void applyConfig(TransactionViewerContentTypeManager$ViewerContentTypeConfig c);

}
