/*
 * Sorts selected model nodes into markup, feed and CSS lists of transactions that can be sent to a
 * validator. classify hands the nodes to the aggregate's visitAll. visit unwraps
 * ValidatorTransaction nodes to their source transaction, and classifyTransaction files each
 * qualifying transaction by its base content type. The three getters are read after
 * classification.
 */
package com.xk72.charles.validator;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeAggregate;
import com.xk72.charles.model.Transaction;

final class TransactionClassifier extends ModelNodeAggregate
{
	private final UniqueTransactionResponseList markupTransactions;
	private final UniqueTransactionResponseList feedTransactions;
	private final UniqueTransactionResponseList cssTransactions;

	TransactionClassifier()
	{
		super();
		this.markupTransactions = new UniqueTransactionResponseList();
		this.feedTransactions = new UniqueTransactionResponseList();
		this.cssTransactions = new UniqueTransactionResponseList();
	}

	public final void classify(ModelNode[] mns)
	{
		super.visitAll(mns);
	}

	@Override
	protected final void visit(ModelNode mn)
	{
		if (mn instanceof Transaction)
		{
			classifyTransaction((Transaction) mn);
		}
		else if (mn instanceof ValidatorTransaction)
		{
			classifyTransaction(((ValidatorTransaction) mn).getSource());
		}
	}

	private void classifyTransaction(Transaction t)
	{
		String ct;

		// Only transactions with a response header and body, status 80 and no exception qualify. A
		// 3xx response counts only when its decoded body is non-empty, so a 302 with an empty body
		// is skipped.
		if ((t.getResponseHeader() != null) && t.hasResponseBody() && (t.getStatus() == 80) && (t.getException() == null) &&
				((t.getResponseStatus() / 100 != 3) || (t.getDecodedResponseSize() > 0L)))
		{
			ct = ContentHeaders.getBaseContentType(t.getResponseHeader());
			if (ct.equals("text/html") || ct.equals("application/xhtml+xml"))
			{
				this.markupTransactions.add(t);
			}
			// text/xml counts as a feed only when the path ends in .rss or .atom, as in /news.rss.
			if (ct.equals("application/rss+xml") || ct.equals("application/atom+xml") || (ct.equals("text/xml") && (t.getPath().endsWith(".rss") || t.getPath().endsWith(".atom"))))
			{
				this.feedTransactions.add(t);
			}
			if (ct.equals("text/css"))
			{
				this.cssTransactions.add(t);
			}
		}
	}

	public final UniqueTransactionResponseList getMarkupTransactions()
	{
		return this.markupTransactions;
	}

	public final UniqueTransactionResponseList getFeedTransactions()
	{
		return this.feedTransactions;
	}

	public final UniqueTransactionResponseList getCssTransactions()
	{
		return this.cssTransactions;
	}
}
