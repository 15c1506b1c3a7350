package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.xk72.proxy.http.HttpFields;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class SessionModelTest {

	/**
	 * Sets only what grouping and the comparators read: the address parts, the times and the two
	 * sizes.
	 */
	private static Transaction transaction(String host, String file, long start, long end, long requestSize, long responseSize) {
		Transaction t = new Transaction();
		t.setProtocol("http");
		t.setHost(host);
		t.setPort(80);
		t.setFile(file);
		t.setStartTime(new Date(start));
		t.setEndTime(new Date(end));
		t.setRequestSize(requestSize);
		t.setResponseSize(responseSize);
		return t;
	}

	@Test
	void transactionsAreGroupedByHostAndPath() throws Exception {
		Session session = new Session();
		// the session tells its listeners of each host added, in order, on the event thread
		List<String> heard = new CopyOnWriteArrayList<String>();
		session.addModelListener(new ModelListener() {
			public void modelChildAdded(ModelEvent e) {
				// Records the subject's text with whether the call ran on the event dispatch
				// thread. The list is a copy-on-write one because that thread adds while the test
				// thread reads.
				heard.add(e.getSubject() + " " + EventQueue.isDispatchThread());
			}

			public void modelChildRemoved(ModelEvent e) {
			}

			public void modelChanged(ModelEvent e) {
			}
		});
		Transaction a1 = transaction("a.com", "/x/1.html", 1000, 1100, 0, 10);
		Transaction a2 = transaction("a.com", "/x/2.html?q=1", 2000, 2100, 0, 10);
		Transaction a3 = transaction("a.com", "/y.html", 3000, 3100, 0, 10);
		Transaction b1 = transaction("b.com", "/x/1.html", 4000, 4100, 0, 10);
		for (Transaction t : Arrays.asList(a1, a2, a3, b1)) {
			session.addTransaction(t);
		}

		assertEquals(2, session.size());
		// Waiting on an empty task drains every event queued before it, so all notices are in
		// before heard is read.
		EventQueue.invokeAndWait(() -> { });
		assertEquals(List.of("http://a.com:80 true", "http://b.com:80 true"), heard);
		Host a = (Host) session.getChildren().get(0);
		assertEquals("http://a.com:80", a.toString());
		Path x = a.getPathByName("x");
		// /x/1.html and /x/2.html?q=1 share path x, since the query adds no node; /y.html sits
		// straight under the host, as a3.getParent shows.
		assertEquals(Arrays.asList(a1, a2), x.getChildren());
		assertEquals("/x/", x.getFullPathName());
		assertSame(a, a3.getParent());
		assertEquals(Arrays.asList(b1), ((Host) session.getChildren().get(1)).getPathByName("x").getChildren());
		TransactionCollector collector = new TransactionCollector();
		collector.addNode(session);
		// The collector gathers the leaves in tree order, which here is the order they were added.
		assertEquals(Arrays.asList(a1, a2, a3, b1), collector.getTransactions());

		// removing the last transaction under a path removes the path, and then the empty host
		b1.remove();
		assertEquals(1, session.size());
	}

	@Test
	void comparatorsOrderNodes() {
		// start, end, request size, response size: each comparator sees a different order
		Transaction first = transaction("c.com", "/c", 1000, 5000, 10, 300);
		Transaction second = transaction("a.com", "/a", 2000, 2500, 30, 100);
		Transaction third = transaction("b.com", "/b", 3000, 3100, 20, 200);
		List<ModelNode> nodes = Arrays.<ModelNode>asList(second, third, first);

		// STRING follows the host names a, b, c.
		assertOrder(ModelNodeComparator.STRING, nodes, second, third, first);
		// START_TIME is ascending (1000, 2000, 3000). The comparators below come out descending:
		// end times 5000, 3100, 2500; request sizes 30, 20, 10; response sizes 300, 200, 100;
		// totals 310, 220, 130; durations 4000, 500, 100.
		assertOrder(ModelNodeComparator.START_TIME, nodes, first, second, third);
		assertOrder(ModelNodeComparator.END_TIME, nodes, first, third, second);
		assertOrder(ModelNodeComparator.REQUEST_SIZE, nodes, second, third, first);
		assertOrder(ModelNodeComparator.RESPONSE_SIZE, nodes, first, third, second);
		assertOrder(ModelNodeComparator.SIZE, nodes, first, third, second);
		assertOrder(ModelNodeComparator.DURATION, nodes, first, second, third);

		// a session sorts its hosts by their earliest transaction
		Session session = new Session();
		session.addTransaction(third);
		session.addTransaction(first);
		// c.com is added after b.com, but its transaction started at 1000, before b.com's 3000, so
		// it sorts first.
		session.sortChildren(true);
		assertEquals("c.com", ((Host) session.getChildren().get(0)).getHostName());
	}

	/**
	 * A request naming a recorded page as its Referer is kept under that page, unless it is a page
	 * (text/html, with or without parameters) itself.
	 */
	@Test
	void referersCollectWhatTheirPagesLoad() throws Exception {
		Session session = new Session();
		Transaction page = referred("/index.html", null, "text/html");
		Transaction image = referred("/logo.png", "http://a.com/index.html", "image/png");
		Transaction next = referred("/next.html", "http://a.com/index.html", "text/html; charset=utf-8");
		for (Transaction t : Arrays.asList(page, image, next)) {
			session.addTransaction(t);
		}
		// page has no Referer and next is HTML with a charset parameter, so only image is filed
		// under page.
		assertEquals(Arrays.asList(image), page.getReferees());
	}

	private static Transaction referred(String file, String referer, String contentType) throws Exception {
		Transaction t = transaction("a.com", file, 1000, 1100, 0, 10);
		// HttpFields.parse takes the raw header block; the Referer line is included only when one
		// is given.
		t.setRequestHeader(HttpFields.parse("GET " + file + " HTTP/1.1\r\nHost: a.com\r\n" + (referer != null ? "Referer: " + referer + "\r\n" : "")));
		t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\r\nContent-Type: " + contentType + "\r\n"));
		return t;
	}

	private static void assertOrder(ModelNodeComparator comparator, List<ModelNode> nodes, ModelNode... expected) {
		List<ModelNode> sorted = new ArrayList<ModelNode>(nodes);
		// Sorts a copy so the next comparator starts from the same order; the comparator's name
		// labels a failure.
		sorted.sort(comparator.getComparator());
		assertEquals(Arrays.asList(expected), sorted, comparator.getName());
	}
}
