/*
 * One mapping entry: a Location to match plus optional request and response viewer configs and an
 * enabled flag. The manager matches it against transactions through CertificateMatcher, which is
 * why it implements CertificateHolder and Enableable. XStream writes it as a viewerMapping
 * element. clone is Object's shallow copy, so a clone shares its Location and both config objects
 * with the original. equals compares the flag and the location by value, and the two configs by
 * reference.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.lib.Enableable;
import com.xk72.net.CertificateHolder;
import com.xk72.net.Location;
import com.xk72.util.KeepClass;
import com.xk72.util.KeepMembers;

/**
 * The XML element name; renaming it changes how the saved configuration is written.
 */
@XStreamAlias("viewerMapping")
@KeepClass
@KeepMembers
public class TransactionViewerContentTypeManager$ViewerContentTypeMapping
	implements Enableable, CertificateHolder, Cloneable
{
	// fields

	private boolean enabled = true;
	/**
	 * Used by the manager to match transactions; a null location hashes as 0 and equals only
	 * another null.
	 */
	private Location location;
	/**
	 * A null config means this side has no viewer override.
	 */
	private TransactionViewerContentTypeManager$ViewerContentTypeConfig requestType;
	private TransactionViewerContentTypeManager$ViewerContentTypeConfig responseType;

	// construction

	public TransactionViewerContentTypeManager$ViewerContentTypeMapping()
	{
	}

	public TransactionViewerContentTypeManager$ViewerContentTypeMapping(Location location, TransactionViewerContentTypeManager$ViewerContentTypeConfig requestType, TransactionViewerContentTypeManager$ViewerContentTypeConfig responseType)
	{
		this.location = location;
		this.requestType = requestType;
		this.responseType = responseType;
	}

	// object methods

	@Override
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping clone()
	{
		// Fields are copied, not their objects, so editing a clone's config objects also edits the
		// original's.
		try
		{
			return (TransactionViewerContentTypeManager$ViewerContentTypeMapping)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	// bean methods

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public TransactionViewerContentTypeManager$ViewerContentTypeConfig getRequestType()
	{
		return requestType;
	}

	public void setRequestType(TransactionViewerContentTypeManager$ViewerContentTypeConfig requestType)
	{
		this.requestType = requestType;
	}

	public TransactionViewerContentTypeManager$ViewerContentTypeConfig getResponseType()
	{
		return responseType;
	}

	public void setResponseType(TransactionViewerContentTypeManager$ViewerContentTypeConfig responseType)
	{
		this.responseType = responseType;
	}

	// standard methods

	@Override
	public int hashCode()
	{
		// Follows the usual prime-31 scheme; with enabled true and all three references null the
		// steps give 1262, 39122, 1212782 and then 37596242.
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((requestType == null) ? 0 : requestType.hashCode());
		result = prime * result + ((responseType == null) ? 0 : responseType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof TransactionViewerContentTypeManager$ViewerContentTypeMapping)
		{
			TransactionViewerContentTypeManager$ViewerContentTypeMapping other = (TransactionViewerContentTypeManager$ViewerContentTypeMapping)obj;
			// Any type that is an instance of this class can be equal, subclasses included, since
			// the check is instanceof.
			if (enabled != other.enabled)
				return false;
			if (location == null)
			{
				if (other.location != null)
					return false;
			}
			else
				if (!location.equals(other.location))
					return false;
			// The configs are compared by identity, so a clone equals its original while a copy
			// holding equal but separate configs does not.
			if (requestType != other.requestType)
				return false;
			if (responseType != other.responseType)
				return false;
			return true;
		}
		return false;	}
}
