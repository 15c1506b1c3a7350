/*
 * Counts ValidatorTransaction nodes by state and sums their warnings and errors. tally visits an
 * array of nodes and addNode visits a subtree. Nothing resets the counters, so the totals keep
 * accumulating across calls.
 */
package com.xk72.charles.validator;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeAggregate;

public final class ValidationStatistics extends ModelNodeAggregate
{
	private int totalCount;
	private int completedCount;
	private int validCount;
	private int invalidCount;
	private int failedCount;
	private int warningTotal;
	private int errorTotal;

	public final void tally(ModelNode[] nc)
	{
		super.visitAll(nc);
	}

	public final void addNode(ModelNode mn)
	{
		super.visitTree(mn);
	}

	@Override
	protected final void visit(ModelNode mn)
	{
		if (mn instanceof ValidatorTransaction)
		{
			tallyTransaction((ValidatorTransaction) mn);
		}
	}

	private void tallyTransaction(ValidatorTransaction vt)
	{
		this.totalCount++;
		// Completed nodes are split into failed, valid or invalid, so completed equals failed plus
		// valid plus invalid. An incomplete node only raises the total.
		if (vt.isComplete())
		{
			this.completedCount++;
			if (vt.isFailed())
			{
				this.failedCount++;
			}
			else
			{
				if (vt.isValid())
				{
					this.validCount++;
				}
				else
				{
					this.invalidCount++;
				}
			}
		}
		// Warnings and errors are summed for every node, whether complete or not.
		this.warningTotal += vt.getWarningCount();
		this.errorTotal += vt.getErrorCount();
	}

	public final int getTotalCount()
	{
		return this.totalCount;
	}

	public final int getCompletedCount()
	{
		return this.completedCount;
	}

	public final int getValidCount()
	{
		return this.validCount;
	}

	public final int getInvalidCount()
	{
		return this.invalidCount;
	}

	public final int getFailedCount()
	{
		return this.failedCount;
	}

	public final int getWarningTotal()
	{
		return this.warningTotal;
	}

	public final int getErrorTotal()
	{
		return this.errorTotal;
	}
}
