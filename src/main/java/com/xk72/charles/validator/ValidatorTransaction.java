/*
 * Model node that wraps a captured Transaction with the outcome of validating it: type, validity,
 * completion, failure, counts, messages and any exception. Timing, size and location queries
 * delegate to the source, so replacing it through setSource changes them too, and sorting by start
 * time follows the source. Only setComplete notifies model listeners, so the other results should
 * be set before it is called.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Sourced;
import com.xk72.charles.model.Timed;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.util.Date;
import java.util.List;

public class ValidatorTransaction extends ModelNode implements Timed, Sourced
{
	private static final long serialVersionUID = -4963229498298035126L;

	private static String MARKUP_TYPE = "markup";
	private static String FEED_TYPE = "feed";
	private static String CSS_TYPE = "css";

	/**
	 * ValidationJob replaces this when it reloads bodies. Every delegating method dereferences it,
	 * so it must be set before any of them is used.
	 */
	private Transaction source;
	private boolean valid;
	private boolean complete;
	private boolean failed;
	private int warningCount;
	private int errorCount;
	private List<ValidatorMessage> warnings;
	private List<ValidatorMessage> errors;
	private Exception exception;

	/**
	 * One of markup, feed or css. ValidationJob picks the validator from it and rejects any other
	 * value.
	 */
	private String type;

	/**
	 * The no-argument form leaves source and type null until the setters are called.
	 */
	public ValidatorTransaction()
	{
		super();
	}

	public ValidatorTransaction(Transaction source, String type)
	{
		this.source = source;
		this.type = type;
	}

	public Transaction getSource()
	{
		return source;
	}

	public void setSource(Transaction source)
	{
		this.source = source;
	}

	public String toString()
	{
		return source.toString();
	}

	public Date getEndTime()
	{
		return source.getEndTime();
	}

	public Date getStartTime()
	{
		return source.getStartTime();
	}

	public boolean isValid()
	{
		return valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	public boolean isComplete()
	{
		return complete;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
		// Fires a model change so that listeners can refresh. None of the other setters fire
		// anything.
		fireModelListenerModelChanged(new ModelEvent(this));
	}

	public boolean isFailed()
	{
		return failed;
	}

	public void setFailed(boolean failed)
	{
		this.failed = failed;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public int getWarningCount()
	{
		return warningCount;
	}

	public void setWarningCount(int warningCount)
	{
		this.warningCount = warningCount;
	}

	public int getErrorCount()
	{
		return errorCount;
	}

	public void setErrorCount(int errorCount)
	{
		this.errorCount = errorCount;
	}

	public List<ValidatorMessage> getWarnings()
	{
		return warnings;
	}

	public void setWarnings(List<ValidatorMessage> warnings)
	{
		this.warnings = warnings;
	}

	public List<ValidatorMessage> getErrors()
	{
		return errors;
	}

	public void setErrors(List<ValidatorMessage> errors)
	{
		this.errors = errors;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Location toLocation()
	{
		return getSource().toLocation();
	}

	public Date getEarliestStartTime()
	{
		return getSource().getEarliestStartTime();
	}

	public Date getLatestTime()
	{
		return getSource().getLatestTime();
	}

	public long getTotalRequestSize()
	{
		return getSource().getTotalRequestSize();
	}

	public long getTotalResponseSize()
	{
		return getSource().getTotalResponseSize();
	}

	public long getTotalSize()
	{
		return getSource().getTotalSize();
	}

	public long getDuration()
	{
		return getSource().getDuration();
	}
}
