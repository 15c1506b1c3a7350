package com.xk72.charles.validator;

import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Transactions with different responses: a transaction for the same location with the same
 * response body as one already in the list is not added, so it is validated once.
 */
final class UniqueTransactionResponseList extends ArrayList<Transaction>
{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(Transaction t)
	{
		for (Transaction other : this)
		{
			// Entries must have the same location text and the same decoded body; two null bodies
			// count as equal. Each add scans the whole list.
			if (other.toString().equals(t.toString()) && Arrays.equals(other.getDecodedResponseBody(), t.getDecodedResponseBody()))
			{
				// Returns false, as any add that leaves the list unchanged does.
				return false;
			}
		}
		return super.add(t);
	}
}
