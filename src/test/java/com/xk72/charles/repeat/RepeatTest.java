package com.xk72.charles.repeat;

import static com.xk72.charles.tools.ProxyFixture.fetch;
import static com.xk72.charles.tools.ProxyFixture.origin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.tools.ProxyFixture;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A recorded request sent again, once and in an advanced run, each answer recorded.
 */
class RepeatTest {

	private static List<Transaction> waitFor(Session session, int count) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			TransactionCollector collector = new TransactionCollector();
			collector.addNode(session);
			List<Transaction> transactions = collector.getTransactions();
			if (transactions.size() >= count && transactions.stream().allMatch(t -> t.getStatus() == 80)) {
				return transactions;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("not recorded: " + count);
	}

	@Test
	void repeatOnceAndAdvancedWithIterationsAndConcurrency() throws Exception {
		Session session = new Session();
		ProxyFixture.context().getProxyManager().setRecordingSession(session);
		try {
			fetch(origin() + "/repeat?n=1");
			Transaction recorded = waitFor(session, 1).get(0);
			int before = ProxyFixture.received.size();

			new Repeater(recorded).execute();
			List<Transaction> again = waitFor(session, 2);
			assertEquals(before + 1, ProxyFixture.received.size());
			assertEquals("hello /repeat?n=1", again.get(1).getDecodedResponseBodyAsString());

			Session results = new Session();
			AdvancedRepeater advanced = new AdvancedRepeater(new ModelNode[] { recorded });
			advanced.setIterations(4);
			advanced.setConcurrency(2);
			advanced.setSession(results);
			advanced.execute();
			List<Transaction> repeated = waitFor(results, 4);
			assertEquals(4, repeated.size());
			assertTrue(repeated.stream().allMatch(t -> t.getResponseStatus() == 200));
			assertEquals(before + 5, ProxyFixture.received.size());
			assertEquals(2, waitFor(session, 2).size());
		} finally {
			ProxyFixture.context().getProxyManager().setRecordingSession(null);
		}
	}

}
