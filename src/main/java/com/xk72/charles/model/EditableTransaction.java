/*
 * Model node around an editable copy of a captured transaction. It keeps the original as the
 * source and a clone as the working transaction, which is parented under this node. Start, end and
 * location come from the source, while sizes, durations and earliest or latest times come from the
 * working copy, so edits there change those figures but not start, end or location.
 */
package com.xk72.charles.model;

import com.xk72.net.Location;

import java.util.Date;

public class EditableTransaction extends ModelNode implements Timed, Sourced {

	private static final long serialVersionUID = 1;

	private Transaction source;
	private Transaction transaction;

	/**
	 * Leaves source and transaction null; the time and location getters need setSource, and the
	 * size and duration getters need setTransaction, before use.
	 */
	public EditableTransaction() {
		super();
	}

	public EditableTransaction(Transaction source) {
		this.source = source;
		// Works on a clone, so changes made through getTransaction act on a separate object from
		// source.
		setTransaction((Transaction) source.clone());
	}

	@Override
	public Transaction getSource() {
		return source;
	}

	public void setSource(Transaction source) {
		this.source = source;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		if (this.transaction != null) {
			// Detaches the replaced transaction so its parent no longer points at this node.
			this.transaction.setParent(null);
		}
		this.transaction = transaction;
		if (transaction != null) {
			// The parent is reset to null before being set to this node, the same detach step used
			// for a replaced transaction.
			transaction.setParent(null);
			transaction.setParent(this);
		}
	}

	@Override
	public Date getEndTime() {
		return source.getEndTime();
	}

	@Override
	public Date getStartTime() {
		return source.getStartTime();
	}

	@Override
	public String toString() {
		// Returns null, not a placeholder, when no working transaction is set.
		if (transaction != null) {
			return transaction.toString();
		}
		else {
			return null;
		}
	}

	@Override
	public Location toLocation() {
		return getSource().toLocation();
	}

	@Override
	public Date getEarliestStartTime() {
		return getTransaction().getEarliestStartTime();
	}

	@Override
	public Date getLatestTime() {
		return getTransaction().getLatestTime();
	}

	@Override
	public long getTotalRequestSize() {
		return getTransaction().getTotalRequestSize();
	}

	@Override
	public long getTotalResponseSize() {
		return getTransaction().getTotalResponseSize();
	}

	@Override
	public long getTotalSize() {
		return getTransaction().getTotalSize();
	}

	@Override
	public long getDuration() {
		return getTransaction().getDuration();
	}

}
