package com.xk72.charles.gui.transaction.viewers.protobuf;

/**
 * The Content-Type names no message type (its messageType parameter).
 */
public class MessageTypeMissingException extends Exception {
}
