/*
 * Name and serializable value pair with no setters; TransactionCopier reads lists of these from an
 * event attribute and stores each one as a transaction property.
 */
package com.xk72.charles.model;

import java.io.Serializable;

public final class NameValuePair {

	private String name;
	private Serializable value;

	public NameValuePair() {
	}

	public NameValuePair(String name, Serializable value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final Serializable getValue() {
		return value;
	}

}
