package com.xk72.protobuf;

/**
 * A message type name that no descriptor in the pool defines.
 */
public class NoSuchMessageTypeException extends Exception {

    private final String messageType;

    public NoSuchMessageTypeException(String messageType) {
        super("No such message type: " + messageType);
        // Callers get the name back here without parsing the message.
        this.messageType = messageType;
    }

    public final String getMessageType() {
        return messageType;
    }
}
