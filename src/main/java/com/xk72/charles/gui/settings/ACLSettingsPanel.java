/*
 * Settings panel for the access control list, the IP addresses and subnets allowed to connect
 * besides the local machine. The panel edits the list in a table. The import/export base class
 * moves data between the panel and an AccessControlConfiguration through the get/set/new hooks.
 * After a change is stored, configurationUpdated tells the proxy manager to apply the new list.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.util.ListUtils;

public class ACLSettingsPanel extends AbstractImportExportSettingsPanel<AccessControlConfiguration> {

    /**
     * Table model whose rows hold the entered addresses and subnets; it is read and written by the
     * configuration hooks below.
     */
    private final ACLSettingsPanel$ACLTableModel aclTableModel;

    public ACLSettingsPanel() {
        super("Access Control");
        setLayout(FormUtils.fillLayout());

        aclTableModel = new ACLSettingsPanel$ACLTableModel(this);
        AddRemoveTableHelper addRemoveHelper = new AddRemoveTableHelper(aclTableModel);
        // Column 0 is the column the add/remove helper edits.
        addRemoveHelper.setEditColumn(0);
        addRemoveHelper.getTable().setShowGrid(true);
        addRemoveHelper.setDescription("" +
                "This access control list determines who can use this Charles instance. The localhost (this machine) is always included. " +
                "The default access control list is empty, meaning that no one can use Charles except from this computer.\n" +
                "\n" +
                "If you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35. " +
                "You can also specify subnets, eg. 192.168.2.0/24, or to allow anyone to access Charles enter 0.0.0.0/0.");

        addRemoveHelper.addTo(this);
    }

    @Override
    protected AccessControlConfiguration getConfiguration() {
        // ctx is inherited from the base panel; the live access control settings are read from the
        // application configuration.
        return ctx.getConfiguration().getAccessControlConfiguration();
    }

    @Override
    protected AccessControlConfiguration newConfiguration() {
        return new AccessControlConfiguration();
    }

    @Override
    protected void getPanelConfiguration(AccessControlConfiguration config) {
        // Writes the table rows into the given configuration.
        config.setIpRanges(aclTableModel.getRows());
    }

    @Override
    protected void setPanelConfiguration(AccessControlConfiguration config) {
        // Loads the table from the configuration's IP ranges through ListUtils.copy.
        aclTableModel.setRows(ListUtils.copy(config.getIpRanges()));
    }

    @Override
    protected void configurationUpdated() {
        // Asks the proxy manager to update its access control once the stored list has changed.
        ctx.getProxyManager().updateAccessControl();
    }

}
