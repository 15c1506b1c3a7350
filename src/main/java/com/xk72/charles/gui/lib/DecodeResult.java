package com.xk72.charles.gui.lib;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Message;
import com.xk72.protobuf.ExtensionRegistryBuilder;

import java.util.List;

/**
 * The Protocol Buffers messages decoded from a body, with what they were decoded against: the
 * message type, its extensions and whether the body held a delimited list of messages. An error
 * is kept when decoding fell back to a plainer decode.
 */
public class DecodeResult {

	private final ExtensionRegistryBuilder extensionRegistry;
	private final Descriptor messageDescriptor;
	/**
	 * When true, messages may hold several; otherwise at most one.
	 */
	private final boolean delimitedList;
	private final List<Message> messages;
	/**
	 * Null when decoding went as asked; when set, the messages come from the plainer fallback.
	 */
	private final Exception error;

	/**
	 * A result without an error.
	 */
	public DecodeResult(ExtensionRegistryBuilder extensionRegistry, Descriptor messageDescriptor, boolean delimitedList, List<Message> messages) {
		this(extensionRegistry, messageDescriptor, delimitedList, messages, null);
	}

	public DecodeResult(ExtensionRegistryBuilder extensionRegistry, Descriptor messageDescriptor, boolean delimitedList, List<Message> messages,
			Exception error) {
		this.extensionRegistry = extensionRegistry;
		this.messageDescriptor = messageDescriptor;
		this.delimitedList = delimitedList;
		this.messages = messages;
		this.error = error;
	}

	public ExtensionRegistryBuilder getExtensionRegistry() {
		return extensionRegistry;
	}

	public Descriptor getMessageDescriptor() {
		return messageDescriptor;
	}

	public boolean isDelimitedList() {
		return delimitedList;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * The single message of a body that isn't a delimited list; null when there is none.
	 */
	public Message getMessage() {
		// Needs messages to be non-null; with several it gives the first.
		return messages.isEmpty() ? null : messages.get(0);
	}

	public Exception getError() {
		return error;
	}
}
