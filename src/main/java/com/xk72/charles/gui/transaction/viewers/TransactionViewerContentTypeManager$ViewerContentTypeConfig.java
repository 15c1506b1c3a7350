/*
 * Holds one side's viewer override: the chosen content type and, for Protocol Buffers, the
 * descriptor, message type name and delimited flag. It is a plain bean with a no-argument
 * constructor and setters, and KeepClass/KeepMembers mark it for keeping as it stands.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.util.KeepClass;
import com.xk72.util.KeepMembers;

@KeepClass
@KeepMembers
public class TransactionViewerContentTypeManager$ViewerContentTypeConfig
	implements Cloneable
{
	// fields

	private TransactionViewer.ViewerContentType type;
	/**
	 * The three protobuf fields are filled from the details panel even when the chosen type is not
	 * protobuf, so they may hold stale values.
	 */
	private String protobufDescriptor;
	private String protobufMessageType;
	/**
	 * Boxed so it has three states: null means unknown, FALSE a single message, TRUE a delimited
	 * list.
	 */
	private Boolean protobufDelimited;

	// construction

	public TransactionViewerContentTypeManager$ViewerContentTypeConfig()
	{
	}

	/**
	 * Used by ViewerContentTypeFormPanel.getViewerContentTypeConfig, which only calls it with a
	 * non-null type.
	 */
	public TransactionViewerContentTypeManager$ViewerContentTypeConfig(TransactionViewer.ViewerContentType type, String protobufDescriptor, String protobufMessageType, Boolean protobufDelimited)
	{
		this.type = type;
		this.protobufDescriptor = protobufDescriptor;
		this.protobufMessageType = protobufMessageType;
		this.protobufDelimited = protobufDelimited;
	}

	// bean methods

	public TransactionViewer.ViewerContentType getType()
	{
		return type;
	}

	public void setType(TransactionViewer.ViewerContentType type)
	{
		this.type = type;
	}

	public String getProtobufDescriptor()
	{
		return protobufDescriptor;
	}

	public void setProtobufDescriptor(String protobufDescriptor)
	{
		this.protobufDescriptor = protobufDescriptor;
	}

	public String getProtobufMessageType()
	{
		return protobufMessageType;
	}

	public void setProtobufMessageType(String protobufMessageType)
	{
		this.protobufMessageType = protobufMessageType;
	}

	public Boolean isProtobufDelimited()
	{
		return protobufDelimited;
	}

	public void setProtobufDelimited(Boolean protobufDelimited)
	{
		this.protobufDelimited = protobufDelimited;
	}
}
