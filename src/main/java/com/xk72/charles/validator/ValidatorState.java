package com.xk72.charles.validator;

/**
 * Holds the class loader ClassLoaderUtils builds once and hands out after.
 */
public final class ValidatorState {

	/**
	 * Null until assigned. The private constructor keeps the class from being instantiated.
	 */
	public static ClassLoader classLoader;

	private ValidatorState() {
	}

}
