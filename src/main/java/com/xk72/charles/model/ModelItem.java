/*
 * Contract for a named, described model element that can be switched on and off through activate
 * and deactivate.
 */
package com.xk72.charles.model;

public interface ModelItem {

	String getName();

	String getDescription();

	void activate();

	void deactivate();

}
