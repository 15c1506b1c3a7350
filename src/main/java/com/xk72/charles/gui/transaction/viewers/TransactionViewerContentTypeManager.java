package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsDialog$SubSettingsDialog;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.LocationUsingTool;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.util.ArrayList;

/**
 * Tool that maps locations to the viewer content type used for request and response bodies.
 * Mappings live in the shared tool configuration under MAPPINGS_CONFIG_KEY, so every instance
 * reads and edits the same list.
 */
public final class TransactionViewerContentTypeManager
	implements LocationUsingTool
{
	// fields

	// key for the request viewer content type
	private static String requestPropertyName = TransactionViewerContentTypeManager.class.getName() + ".REQUEST_VIEWER_CONTENT_TYPE_PROPERTY";

	// key for the response viewer content type
	private static String responsePropertyName = TransactionViewerContentTypeManager.class.getName() + ".RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY";

	// the name of this tool
	private final String name;

	// the mappings configuration
	final TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration;

	// key at which viewer content types are stored in the tool configuration
	private static final String MAPPINGS_CONFIG_KEY = "Viewer Mappings";

	// constructor

	public TransactionViewerContentTypeManager()
	{
		// Loads the configuration before the name; loading may create and register an empty
		// configuration on first use.
		this(loadConfiguration(), loadDefaultName());

	}

	private TransactionViewerContentTypeManager(TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration, String name)
	{
		this.configuration = configuration;
		this.name = name;
	}

	// bean methods

	@Override
	public final String getName()
	{
		return name;
	}

	// other public methods

	public static String loadDefaultName()
	{
		return CharlesContext.getInstance().getBundle().getString("tools.ViewerContentType.name");
	}

	public static TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration loadConfiguration()
	{
		// The stored config is cast directly, so anything else stored under this key fails here
		// with a ClassCastException.
		TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration out = (TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration)CharlesContext.getInstance().getConfiguration().getToolConfiguration().getConfig(MAPPINGS_CONFIG_KEY);
		if (out == null)
		{
			out = new TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration();
			// Registers the new config so later loads and the settings panel share this instance
			// rather than each making their own.
			CharlesContext.getInstance().getConfiguration().getToolConfiguration().createConfig(MAPPINGS_CONFIG_KEY, out);
		}
		else
		{
			// A stored configuration can come back with a null list; replacing it keeps
			// findContentType and isUsingLocation from being handed null.
			if (out.getMappings() == null)
			{
				out.setMappings(new ArrayList<TransactionViewerContentTypeManager$ViewerContentTypeMapping>(0));
			}
		}
		return out;
	}

	/**
	 * Finds a request or response content type mapping for the given transaction. Which is returned depends upon the value of the type parameter - if its request bit (1) is set the request type is returned, otherwise the response type. If no mapping is found for the transaction, returns null
	 * 
	 * @param transaction the transaction for which the viewer is to be found
	 * @param type the request/response part of the transaction
	 * @return a mapping configuration of the appropriate part of the transaction or null if no mapping exists
	 */

	public final TransactionViewerContentTypeManager$ViewerContentTypeConfig findContentType(Transaction transaction, int type)
	{
		// A disabled tool reports no mapping at all, even where a location would match.
		if (configuration.isToolEnabled())
		{
			TransactionViewerContentTypeManager$ViewerContentTypeMapping mapping = CertificateMatcher.findMatch(transaction.toLocation(), configuration.getMappings());
			if (mapping != null)
			{
				// Only bit 1 is tested, so any odd type means request and every other value,
				// including zero, means response.
				if ((type & 1) != 0)
				{
					return mapping.getRequestType();
				}
				else
				{
					return mapping.getResponseType();
				}
			}
		}
		return null;
	}

	/**
	 * Edits the given location. In this case, will usually bring up a dialog that allows the user to choose a viewer type
	 * 
	 * @param location the location to use
	 */

	@Override
	public final void useLocation(Location location)
	{
		// An existing mapping for the location is edited in place; otherwise a fresh one is made,
		// and isNew tells the listener whether to add it.
		TransactionViewerContentTypeManager$ViewerContentTypeMapping mapping = CertificateMatcher.findMatch(location, configuration.getMappings(), false);
		boolean isNew = false;
		if (mapping == null)
		{
			isNew = true;
			mapping = new TransactionViewerContentTypeManager$ViewerContentTypeMapping();
			mapping.setLocation(location);
		}

		// show the dialog

		TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel form = new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(null);
		form.setValue(mapping);
		SettingsDialog$SubSettingsDialog dialog = new SettingsDialog$SubSettingsDialog(form.getParent(), form.getTitle(), form);
		dialog.addChangeListener(new ContentTypeMappingListener(this, form, isNew));
		dialog.setVisible(true);
	}

	// Returns true if the given location is in the list of locations in this tool
	@Override
	public final boolean isUsingLocation(Location location)
	{
		return CertificateMatcher.contains(location, configuration.getMappings());
	}
}
