/*
 * Container that holds the ordered list of viewer mappings and inherits the tool-enabled flag.
 * XStream writes it as viewerMappings. The list starts empty, and setMappings stores whatever list
 * it is given.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("viewerMappings")
public class TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration
	extends AbstractEnabledToolConfiguration
{
	// fields

	private List<TransactionViewerContentTypeManager$ViewerContentTypeMapping> mappings = new ArrayList<TransactionViewerContentTypeManager$ViewerContentTypeMapping>(0);

	// bean methods

	public List<TransactionViewerContentTypeManager$ViewerContentTypeMapping> getMappings()
	{
		return mappings;
	}

	public void setMappings(List<TransactionViewerContentTypeManager$ViewerContentTypeMapping> mappings)
	{
		// The list is kept as passed, so later changes to it, such as settings table edits, show
		// up here.
		this.mappings = mappings;
	}
}
