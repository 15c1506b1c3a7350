/*
 * One Map Local mapping, from a source location to the path of a local file or folder, with an
 * on/off flag. MapLocalFilter.update keeps only mappings that are enabled and have both a source
 * and a destination set.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.lib.Enableable;
import com.xk72.net.CertificateHolder;
import com.xk72.net.Location;
import com.xk72.util.EqualsHashCode;
import com.xk72.util.ValueBean;

/**
 * A location answered from a local file, or from a local folder by the rest of its path.
 */
@XStreamAlias("mapLocalMapping")
@ValueBean
@EqualsHashCode
public class MapLocalTool$MapLocalConfiguration$MapLocalMapping implements Enableable, CertificateHolder, Cloneable {

	private Location sourceLocation;
	private String dest;
	/**
	 * Mappings made by the table's newRow or by MapLocalTool.useLocation start out enabled.
	 */
	private boolean enabled = true;

	public MapLocalTool$MapLocalConfiguration$MapLocalMapping() {
	}

	public MapLocalTool$MapLocalConfiguration$MapLocalMapping(Location sourceLocation, String dest) {
		this.sourceLocation = sourceLocation;
		this.dest = dest;
	}

	/**
	 * super.clone copies the fields, so the clone shares the original's Location object.
	 */
	@Override
	public MapLocalTool$MapLocalConfiguration$MapLocalMapping clone() {
		try {
			return (MapLocalTool$MapLocalConfiguration$MapLocalMapping) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public Location getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(Location sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	/**
	 * The path of the local file or folder.
	 */
	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Gives the source location as the CertificateHolder location.
	 */
	@Override
	public Location getLocation() {
		return getSourceLocation();
	}

}
