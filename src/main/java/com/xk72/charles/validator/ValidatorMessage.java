/*
 * Holds one message from a validator as a serializable bean: the type is fixed at construction,
 * everything else is set afterwards and may stay null.
 */
package com.xk72.charles.validator;

import java.io.Serializable;

/**
 * One error or warning from a validator, with where in the document it was found.
 */
public class ValidatorMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * 1 for an error, 2 for a warning.
	 */
	private final int type;
	/**
	 * Null when the validator gave no position; ValidatorSessionFrame then leaves the line out.
	 */
	private Integer line;
	private Integer col;
	/**
	 * The text shown after the kind and line in the session frame.
	 */
	private String message;
	private String messageId;
	private String explanation;
	private String source;
	private String context;

	public ValidatorMessage(int type)
	{
		this.type = type;
	}

	public Integer getLine()
	{
		return line;
	}

	public void setLine(Integer line)
	{
		this.line = line;
	}

	public void setCol(Integer col)
	{
		this.col = col;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public void setExplanation(String explanation)
	{
		this.explanation = explanation;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public void setContext(String context)
	{
		this.context = context;
	}
}
