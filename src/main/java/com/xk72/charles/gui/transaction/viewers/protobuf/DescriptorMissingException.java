package com.xk72.charles.gui.transaction.viewers.protobuf;

/**
 * The Content-Type names no descriptor file (its desc parameter).
 */
public class DescriptorMissingException extends Exception {
}
