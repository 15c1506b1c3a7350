/*
 * Map tool configuration, serialized as map, holding the list of mapping rules; the list starts
 * empty, and the setter stores the given list itself rather than a copy.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("map")
public class MapTool$MapConfiguration extends AbstractEnabledToolConfiguration {

	private List<MapTool$MapConfiguration$MapMapping> mappings = new ArrayList<MapTool$MapConfiguration$MapMapping>();

	public List<MapTool$MapConfiguration$MapMapping> getMappings() {
		return mappings;
	}

	public void setMappings(List<MapTool$MapConfiguration$MapMapping> mappings) {
		this.mappings = mappings;
	}

}
