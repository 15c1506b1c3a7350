/*
 * Settings page that shows the stored viewer content type mappings as an editable, reorderable
 * table. Rows live in tableModel: getConfiguration reads the stored configuration, populate writes
 * the table rows back into a configuration, and importConfiguration replaces the rows with a copy
 * of an imported list. Each row opens in a ViewerContentTypeMappingFormPanel through the
 * UpDownTableHelper. Reading and writing are driven by the inherited EnabledToolSettingsPanel,
 * which calls these overrides.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.HeaderClickable;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.gui.settings.ImportExportPanel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.util.ListUtils;

public class TransactionViewerContentTypeManager$SettingsPanel
	extends EnabledToolSettingsPanel<TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration>
	implements ImportExportPanel<TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration>
{
	// fields

	// the table model behind the table
	private final TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel tableModel;

	// construction

	public TransactionViewerContentTypeManager$SettingsPanel()
	{
		// The title is the same bundle string the manager reports as its tool name, so the page
		// and the tool share one label.
		super(TransactionViewerContentTypeManager.loadDefaultName(), CharlesContext.getInstance().getBundle().getString("tools.ViewerContentType.blurb"));
		setHelp(ctx.getBundle().getString("tools.ViewerContentType.help"));

		// the table model and up-down panel
		tableModel = new TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(this);
		// The helper supplies the table and its up/down buttons; setRowEditor must come before
		// addTo so rows open in the mapping form.
		UpDownTableHelper<TransactionViewerContentTypeManager$ViewerContentTypeMapping> helper = new UpDownTableHelper<TransactionViewerContentTypeManager$ViewerContentTypeMapping>(new HeaderClickable(tableModel), new TableLayoutConfigurer(this));
		helper.setRowEditor(new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(this));
		helper.addTo(this);
		// Registering the helper with pMode ties its state to the panel's enabled-tool mode
		// control.
		pMode.addDependent(helper);
	}

	// SettingsPanel methods

	@Override
	protected TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration getConfiguration()
	{
		// The loader creates and registers an empty configuration when none is stored, so this
		// never returns null, and a stored null mapping list is replaced by an empty one.
		return TransactionViewerContentTypeManager.loadConfiguration();
	}

	@Override
	protected TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration newConfiguration()
	{
		return new TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration();
	}

	@Override
	protected void populate(TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration)
	{
		// The table's row list is handed over as the new mappings, and the order in the table
		// becomes the order of the list.
		configuration.setMappings(tableModel.getRows());
	}

	/**
	 * Nothing to refresh here; the table is filled by importConfiguration.
	 */
	@Override
	protected void configurationUpdated()
	{
	}

	// ImportExportPanel methods

	@Override
	protected void importConfiguration(TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration)
	{
		// Rows are copied out of the imported list so that editing the table does not change the
		// list held by the imported configuration.
		this.tableModel.setRows(ListUtils.copy(configuration.getMappings()));
	}
}
