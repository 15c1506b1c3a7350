/*
 * Bean for one Map rule, serialized under the alias mapMapping: a source location, a destination
 * location, a preserve-host-header flag and an enabled flag. The source doubles as the location
 * the certificate matcher checks, through getLocation. The string constructor and string setters
 * are deprecated ways to build locations from text, and the setters ignore null.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.lib.Enableable;
import com.xk72.net.CertificateHolder;
import com.xk72.net.Location;
import com.xk72.util.EqualsHashCode;
import com.xk72.util.ValueBean;

@XStreamAlias("mapMapping")
@ValueBean
@EqualsHashCode
public class MapTool$MapConfiguration$MapMapping implements Enableable, CertificateHolder, Cloneable {

	private Location sourceLocation;
	private Location destLocation;
	/**
	 * Defaults for a new mapping: the host header is not preserved and the mapping is enabled.
	 */
	private boolean preserveHostHeader = false;
	private boolean enabled = true;

	public MapTool$MapConfiguration$MapMapping() {
		// empty
	}

	public MapTool$MapConfiguration$MapMapping(Location sourceLocation, Location destLocation) {
		this.sourceLocation = sourceLocation;
		this.destLocation = destLocation;
	}

	@Deprecated
	public MapTool$MapConfiguration$MapMapping(String source, String dest) {
		// The source goes through the Location constructor, while the destination is parsed as a
		// full URL.
		this.sourceLocation = new Location(source);
		this.destLocation = Location.parseURL(dest);
	}

	@Override
	public MapTool$MapConfiguration$MapMapping clone() {
		try {
			// Shallow copy: the clone shares the same Location objects with the original, so
			// changing a Location in place affects both.
			return (MapTool$MapConfiguration$MapMapping) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Location getDestLocation() {
		return destLocation;
	}

	public void setDestLocation(Location destLocation) {
		this.destLocation = destLocation;
	}

	public Location getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(Location sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public boolean isPreserveHostHeader() {
		return preserveHostHeader;
	}

	public void setPreserveHostHeader(boolean preserveHostHeader) {
		this.preserveHostHeader = preserveHostHeader;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public Location getLocation() {
		return getSourceLocation();
	}

	@Deprecated
	public String getSource() {
		return null;
	}

	@Deprecated
	public void setSource(String source) {
		if (source != null) {
			this.sourceLocation = new Location(source);
		}
	}

	@Deprecated
	public String getDest() {
		return null;
	}

	@Deprecated
	public void setDest(String dest) {
		if (dest != null) {
			this.destLocation = Location.parseURL(dest);
		}
	}

}
