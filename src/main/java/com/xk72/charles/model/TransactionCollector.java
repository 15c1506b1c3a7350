/*
 * Gathers Transaction nodes into a list in the order they are first met, skipping duplicates
 * through a parallel set. addNode and addNodes walk model trees through the inherited visitors,
 * which call visit for each node, and addReferees follows referee links transitively.
 */
package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TransactionCollector extends ModelNodeAggregate {
	private final List<Transaction> transactions;
	private final Set<Transaction> seen = new HashSet<Transaction>();

	public TransactionCollector() {
		this(new ArrayList<Transaction>());
	}

	/**
	 * The list must start empty because the seen set does; otherwise earlier entries could be
	 * added twice.
	 */
	public TransactionCollector(List<Transaction> transactions) {
		this.transactions = transactions;
		if (!this.transactions.isEmpty()) {
			throw new IllegalStateException("There are existing entries in the transactions collection");
		}
	}

	public final void addNodes(ModelNode[] nodes) {
		visitAll(nodes);
	}

	public final void addNode(ModelNode node) {
		visitTree(node);
	}

	/**
	 * Walks breadth-first over a list that grows during the loop; only newly added transactions
	 * contribute their referees, so cycles end. The starting transaction itself is not added.
	 */
	public final void addReferees(Transaction transaction) {
		synchronized (transaction) {
			List<Transaction> alreadyAdded = new ArrayList<Transaction>(transaction.getReferees());
			for (int i = 0; i < alreadyAdded.size(); i++) {
				Transaction t = alreadyAdded.get(i);
				if (addUnvisited(t)) {
					List<Transaction> referees = t.getReferees();
					alreadyAdded.addAll(referees);
				}
			}
		}
	}

	@Override
	protected final void visit(ModelNode node) {
		if (node instanceof Transaction) {
			Transaction transaction = (Transaction)node;
			addUnvisited(transaction);
		}
	}

	private boolean addUnvisited(Transaction transaction) {
		if (!this.seen.contains(transaction)) {
			this.transactions.add(transaction);
			this.seen.add(transaction);
			return true;
		}
		return false;
	}

	public final List<Transaction> getTransactions() {
		return this.transactions;
	}
}
