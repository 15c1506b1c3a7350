/*
 * Stored Map Local settings: the switch inherited from AbstractEnabledToolConfiguration and the
 * ordered list of mappings.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("mapLocal")
public class MapLocalTool$MapLocalConfiguration extends AbstractEnabledToolConfiguration {

	private List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> mappings = new ArrayList<MapLocalTool$MapLocalConfiguration$MapLocalMapping>();

	/**
	 * Returns the list itself. MapLocalTool.useLocation and the edit callbacks it creates change
	 * this list in place.
	 */
	public List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> getMappings() {
		return mappings;
	}

	public void setMappings(List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> mappings) {
		this.mappings = mappings;
	}

}
