/*
 * Applies a content-type mapping from a form panel whenever a change event fires. It marks the
 * mapping enabled, may append it to the manager's shared configuration, switches the tool on if it
 * was off, and saves the configuration.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ContentTypeMappingListener implements ChangeListener {
    private TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel panel;
    private boolean addToConfig;
    private TransactionViewerContentTypeManager manager;

    ContentTypeMappingListener(TransactionViewerContentTypeManager viewerContentTypeManager, TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel panel, boolean addToConfig) {
        this.manager = viewerContentTypeManager;
        this.panel = panel;
        this.addToConfig = addToConfig;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration mappingConfiguration = manager.configuration;
        TransactionViewerContentTypeManager$ViewerContentTypeMapping value = panel.getValue();
        value.setEnabled(true);
        // When addToConfig is false the mapping list is left as is, so only the enabled flag and
        // the tool state are saved.
        if (addToConfig) {
            mappingConfiguration.getMappings().add(value);
        }
        if (!mappingConfiguration.isToolEnabled())
            mappingConfiguration.setToolEnabled(true);
        CharlesContext.getInstance().saveConfig();
    }
}
