package com.xk72.charles.validator;

/**
 * The validator's answer could not be read.
 */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidatorException(Throwable cause) {
		// The cause must not be null, because its message is read here.
		super(cause.getMessage(), cause);
	}

}
