package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.net.Location;

/**
 * The results of one validation run, a child for each response sent to a validator.
 */
public class ValidatorSession extends ModelNode
{
	private static final long serialVersionUID = 1L;

	public String toString()
	{
		return "Validation";
	}

	public Location toLocation()
	{
		// A run covers many responses, so it has no location of its own.
		return null;
	}
}
