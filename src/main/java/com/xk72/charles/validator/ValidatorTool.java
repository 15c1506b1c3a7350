/*
 * Registers a tool named Validator that has no behaviour beyond the validator action taken from
 * the main frame's action switchboard.
 */
package com.xk72.charles.validator;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class ValidatorTool extends ActionOnlyCharlesTool
{
	public ValidatorTool()
	{
		super("Validator");
	}

	public Action getAction()
	{
		return CharlesFrame.getInstance().getActionSwitchboard().validatorAction;
	}
}
