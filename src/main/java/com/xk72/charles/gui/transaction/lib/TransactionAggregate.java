/*
 * Gathers counts, size totals and extremes, durations and byte rates over Transaction nodes. The
 * array constructor hands the nodes to the inherited visitAll(), which calls visit() once per
 * node. Only Transaction nodes count, and each distinct transaction counts once. Every figure
 * lives in a mutable field that visit() updates in place and a getter reads back, so results cover
 * only the nodes added so far. Elapsed times up to System.currentTimeMillis() are worked out when
 * each transaction is visited and passed to the TransactionTimings helpers.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeAggregate;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionTimings;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class TransactionAggregate extends ModelNodeAggregate
{
	/**
	 * Keeps a transaction from being counted twice. It relies on Transaction's equals and
	 * hashCode, and transactionCount stays equal to the set's size.
	 */
	private final Set<Transaction> transactions = new HashSet<Transaction>();
	private int transactionCount = 0;

	/**
	 * Each added transaction lands in exactly one of these four counters by status: 90 aborted,
	 * 100 pending, 80 success, anything else failed.
	 */
	private int successCount = 0;
	private int failedCount = 0;
	private int abortedCount = 0;
	private int pendingCount = 0;

	/**
	 * Minima start at the largest int value here, or at Long.MAX_VALUE or Float.MAX_VALUE below,
	 * and maxima start at zero. A getter returns its starting value if no transaction updated it,
	 * so getMinResponseSize() with no status-80 transaction returns 2147483647.
	 */
	private long minRequestSize = 2147483647L;
	private long maxRequestSize = 0;

	private long minResponseSize = 2147483647L;
	private long maxResponseSize = 0;

	private long minTotalSize = 2147483647L;
	private long maxTotalSize = 0;

	/**
	 * These two totals take every transaction, aborted and pending included.
	 * totalSuccessResponseSize and totalDecodedResponseSize take status 80 only.
	 */
	private long totalRequestSize = 0;
	private long totalResponseSize = 0;

	private long totalSuccessResponseSize = 0;

	private long totalDecodedRequestSize = 0;
	private long totalDecodedResponseSize = 0;

	/**
	 * Timing totals leave out status 90 and 100 and any transaction with no start time. Latency,
	 * transfer and response totals also need a response begin time.
	 */
	private long totalDuration = 0;
	private long totalLatency = 0;
	private long totalTransferTime = 0;
	private long totalResponseDuration = 0;

	/**
	 * Only status-80 transactions lower minSuccessDuration, while maxDuration takes every timed
	 * transaction, failed ones included.
	 */
	private long minSuccessDuration = Long.MAX_VALUE;
	private long maxDuration = 0;
	private long minLatency = Long.MAX_VALUE;
	private long maxLatency = 0;

	/**
	 * DNS figures skip durations under 10, so dnsCount can be lower than the number of
	 * transactions that have a DNS duration. Connect and SSL figures take every non-null value.
	 */
	private long totalDnsDuration = 0;
	private long totalConnectDuration = 0;
	private long totalSslDuration = 0;

	private long minDnsDuration = Long.MAX_VALUE;
	private long minConnectDuration = Long.MAX_VALUE;
	private long minSslDuration = Long.MAX_VALUE;

	private long maxDnsDuration = 0;
	private long maxConnectDuration = 0;
	private long maxSslDuration = 0;

	/**
	 * Each count matches how many values went into its total, so the total divided by the count
	 * gives a mean.
	 */
	private int dnsCount = 0;
	private int connectCount = 0;
	private int sslCount = 0;

	private Date firstStartTime = null;
	private Date lastEndTime = null;

	/**
	 * Rates are float bytes per second; see visit() for how a zero duration behaves.
	 */
	private float minRequestRate = Float.MAX_VALUE;
	private float maxRequestRate = 0;

	private float minResponseRate = Float.MAX_VALUE;
	private float maxResponseRate = 0;

	private float minTotalRate = Float.MAX_VALUE;
	private float maxTotalRate = 0;

	public TransactionAggregate()
	{
		super();
	}

	/**
	 * The no-argument constructor leaves every figure at its starting value; this one fills them
	 * from the given nodes.
	 */
	public TransactionAggregate(final ModelNode[] nodes)
	{
		this();
		addNodes(nodes);
	}

	private void addNodes(final ModelNode[] nodes)
	{
		// Goes through the inherited visitAll() rather than addTransaction(), so visit() applies
		// the Transaction filter.
		visitAll(nodes);
	}

	/**
	 * Called for each node by visitAll(); anything other than a Transaction is ignored.
	 */
	@Override
	protected final void visit(final ModelNode node)
	{
		if (node instanceof Transaction)
		{
			Transaction transaction = (Transaction)node;
			// A duplicate skips every update, so passing the same node twice, even in separate
			// arrays, leaves the figures unchanged.
			if (transactions.contains(transaction) == false)
			{
				transactions.add(transaction);
				transactionCount++;
				// A null start time is kept only while firstStartTime is still null; once set,
				// firstStartTime only moves earlier.
				if (firstStartTime == null || (transaction.getStartTime() != null && transaction.getStartTime().before(firstStartTime)))
				{
					firstStartTime = transaction.getStartTime();
				}
				// Same rule as for firstStartTime but moving only later; a null end time is kept
				// only while lastEndTime is still null.
				if (lastEndTime == null || (transaction.getEndTime() != null && transaction.getEndTime().after(lastEndTime)))
				{
					lastEndTime = transaction.getEndTime();
				}
				// Request size min and max take every status. Response max and total max are also
				// taken here for all statuses, but the response and total minima wait for the
				// status-80 branch.
				long requestSize = transaction.getTotalRequestSize();
				if (requestSize < minRequestSize)
				{
					minRequestSize = requestSize;
				}
				if (requestSize > maxRequestSize)
				{
					maxRequestSize = requestSize;
				}
				totalRequestSize = totalRequestSize + requestSize;
				totalDecodedRequestSize = totalDecodedRequestSize + transaction.getTotalDecodedRequestSize();

				long responseSize = transaction.getTotalResponseSize();
				totalResponseSize = totalResponseSize + responseSize;
				if (responseSize > maxResponseSize)
				{
					maxResponseSize = responseSize;
				}
				
				// Total size is request plus response, e.g. 300 + 1200 = 1500 bytes, checked
				// against maxTotalSize here and against minTotalSize only on success.
				if (requestSize + responseSize > maxTotalSize)
				{
					maxTotalSize = requestSize + responseSize;
				}

				if (transaction.getDnsDuration() != null)
				{
					long time = transaction.getDnsDuration();
					// Values under 10 are left out of every DNS figure, including the count.
					if (time >= 10)
					{
						dnsCount++;
						totalDnsDuration = totalDnsDuration + time;
						minDnsDuration = Math.min(minDnsDuration, time);
						maxDnsDuration = Math.max(maxDnsDuration, time);
					}
				}
				if (transaction.getConnectDuration() != null)
				{
					connectCount++;
					long time = transaction.getConnectDuration();
					totalConnectDuration = totalConnectDuration + time;
					minConnectDuration = Math.min(minConnectDuration, time);
					maxConnectDuration = Math.max(maxConnectDuration, time);
				}

				if (transaction.getSslDuration() != null)
				{
					sslCount++;
					long time = transaction.getSslDuration();
					totalSslDuration = totalSslDuration + time;
					minSslDuration = Math.min(minSslDuration, time);
					maxSslDuration = Math.max(maxSslDuration, time);
				}

				// Status chooses the counter and whether timing is gathered. 90 and 100 return at
				// once, so their sizes count but their durations and rates do not.
				int status = transaction.getStatus();

				if (status == 90)
				{
					abortedCount++;
					return;
				}
				else if (status == 100)
				{
					pendingCount++;
					return;
				}
				else if (status == 80)
				{
					// Only success reaches these four updates, so the response and total minima
					// and the success and decoded response totals describe status-80 transactions
					// only.
					if (responseSize < minResponseSize)
					{
						minResponseSize = responseSize;
					}
					if (requestSize + responseSize < minTotalSize)
					{
						minTotalSize = requestSize + responseSize;
					}
					totalSuccessResponseSize = totalSuccessResponseSize + responseSize;
					totalDecodedResponseSize = totalDecodedResponseSize + transaction.getTotalDecodedResponseSize();
					successCount++;
				}
				else
				{
					failedCount++;
				}

				// The clock is read once, so the start-based and response-based elapsed values
				// below share one instant.
				long now = System.currentTimeMillis();

				if (transaction.getStartTime() != null)
				{
					// The time from start to now is the helper's second argument. Its result feeds
					// the duration total, the max, the success min and the total rate.
					long durationUntilCurrentTime = now - transaction.getStartTime().getTime();
					long time = TransactionTimings.totalDuration(transaction, Long.valueOf(durationUntilCurrentTime));
					totalDuration = totalDuration + time;
					if (status == 80 && time < minSuccessDuration)
					{
						minSuccessDuration = time;
					}
					if (time > maxDuration)
					{
						maxDuration = time;
					}

					// get total rates

					float bytesPerSecond = (requestSize + responseSize) / (time / 1000.0F);
					// 1500 bytes over 750 ms give 1500 / 0.75 = 2000 bytes per second. A time of 0
					// makes the float division give Infinity, or NaN if the size is also 0. NaN
					// passes neither comparison; Infinity can raise the max.
					if (bytesPerSecond < minTotalRate)
					{
						minTotalRate = bytesPerSecond;
					}
					if (bytesPerSecond > maxTotalRate)
					{
						maxTotalRate = bytesPerSecond;
					}
				}

				if (transaction.getStartTime() != null && transaction.getResponseBeginTime() != null)
				{
					// The first two helpers get 0 as their second argument, the third gets the
					// time since the response began. Latency sets its own min and max, and all
					// three add to the latency, transfer and response totals.
					long responseDuration = TransactionTimings.responseDuration(transaction, Long.valueOf(0L));
					long requestDuration = TransactionTimings.requestDuration(transaction, Long.valueOf(0L));
					long durationUntilCurrentTime = now - transaction.getResponseBeginTime().getTime();
					long responseToEndDuration = TransactionTimings.responseToEndDuration(transaction, durationUntilCurrentTime);

					totalLatency = totalLatency + responseDuration;
					totalTransferTime = totalTransferTime + requestDuration;
					totalResponseDuration = totalResponseDuration + responseToEndDuration;

					if (responseDuration < minLatency)
					{
						minLatency = responseDuration;
					}
					if (responseDuration > maxLatency)
					{
						maxLatency = responseDuration;
					}

					// get request rate

					float requestBytesPerSecond = requestSize / (requestDuration / 1000.0F);
					// 400 request bytes over 200 ms give 2000 bytes per second. The max check
					// skips a requestDuration of 0, where the division gives Infinity or NaN.
					if (requestBytesPerSecond < minRequestRate)
					{
						minRequestRate = requestBytesPerSecond;
					}
					if (requestDuration > 0 && requestBytesPerSecond > maxRequestRate)
					{
						maxRequestRate = requestBytesPerSecond;
					}

					// get response rate

					float responseBytesPerSecond = responseSize / (responseToEndDuration / 1000.0F);
					// The response size is divided by the response-to-end time, e.g. 5000 bytes
					// over 2500 ms give 2000 bytes per second.
					if (responseBytesPerSecond < minResponseRate)
					{
						minResponseRate = responseBytesPerSecond;
					}
					if (responseBytesPerSecond > maxResponseRate)
					{
						maxResponseRate = responseBytesPerSecond;
					}
				}
			}
		}
	}

	/**
	 * Repeats visit() for a single transaction, with the same duplicate check and status
	 * rules.
	 */
	private void addTransaction(final Transaction transaction)
	{
		if (transactions.contains(transaction))
			return;

		transactions.add(transaction);
		transactionCount++;

		// Start and end times follow the same rules as in visit(): the first start only moves
		// earlier, the last end only later.
		if (firstStartTime == null || (transaction.getStartTime() != null && transaction.getStartTime().before(firstStartTime)))
		{
			firstStartTime = transaction.getStartTime();
		}
		if (lastEndTime == null || (transaction.getEndTime() != null && transaction.getEndTime().after(lastEndTime)))
		{
			lastEndTime = transaction.getEndTime();
		}

		long requestSize = transaction.getTotalRequestSize();
		if (requestSize < minRequestSize)
		{
			minRequestSize = requestSize;
		}
		if (requestSize > maxRequestSize)
		{
			maxRequestSize = requestSize;
		}
		totalRequestSize = totalRequestSize + requestSize;
		totalDecodedRequestSize = totalDecodedRequestSize + transaction.getTotalDecodedRequestSize();

		long responseSize = transaction.getTotalResponseSize();
		totalResponseSize = totalResponseSize + responseSize;
		if (responseSize > maxResponseSize)
		{
			maxResponseSize = responseSize;
		}

		if (requestSize + responseSize > maxTotalSize)
		{
			maxTotalSize = requestSize + responseSize;
		}

		if (transaction.getDnsDuration() != null)
		{
			long time = transaction.getDnsDuration();
			// DNS durations under 10 are skipped here as well.
			if (time >= 10)
			{
				dnsCount++;
				totalDnsDuration = totalDnsDuration + time;
				minDnsDuration = Math.min(minDnsDuration, time);
				maxDnsDuration = Math.max(maxDnsDuration, time);
			}
		}
		if (transaction.getConnectDuration() != null)
		{
			connectCount++;
			long time = transaction.getConnectDuration();
			totalConnectDuration = totalConnectDuration + time;
			minConnectDuration = Math.min(minConnectDuration, time);
			maxConnectDuration = Math.max(maxConnectDuration, time);
		}

		if (transaction.getSslDuration() != null)
		{
			sslCount++;
			long time = transaction.getSslDuration();
			totalSslDuration = totalSslDuration + time;
			minSslDuration = Math.min(minSslDuration, time);
			maxSslDuration = Math.max(maxSslDuration, time);
		}

		int status = transaction.getStatus();

		// As in visit(), status 90 and 100 stop before any timing or rate is added.
		if (status == 90)
		{
			abortedCount++;
			return;
		}
		else if (status == 100)
		{
			pendingCount++;
			return;
		}
		else if (status == 80)
		{
			if (responseSize < minResponseSize)
			{
				minResponseSize = responseSize;
			}
			if (requestSize + responseSize < minTotalSize)
			{
				minTotalSize = requestSize + responseSize;
			}
			totalSuccessResponseSize = totalSuccessResponseSize + responseSize;
			totalDecodedResponseSize = totalDecodedResponseSize + transaction.getTotalDecodedResponseSize();
			successCount++;
		}
		else
		{
			failedCount++;
		}

		// As in visit(), a single clock reading serves both elapsed values below.
		long now = System.currentTimeMillis();

		if (transaction.getStartTime() != null)
		{
			long durationUntilCurrentTime = now - transaction.getStartTime().getTime();
			long time = TransactionTimings.totalDuration(transaction, Long.valueOf(durationUntilCurrentTime));
			totalDuration = totalDuration + time;
			if (status == 80 && time < minSuccessDuration)
			{
				minSuccessDuration = time;
			}
			if (time > maxDuration)
			{
				maxDuration = time;
			}

			// get total rates

			float bytesPerSecond = (requestSize + responseSize) / (time / 1000.0F);
			if (bytesPerSecond < minTotalRate)
			{
				minTotalRate = bytesPerSecond;
			}
			if (bytesPerSecond > maxTotalRate)
			{
				maxTotalRate = bytesPerSecond;
			}
		}

		if (transaction.getStartTime() != null && transaction.getResponseBeginTime() != null)
		{
			long responseDuration = TransactionTimings.responseDuration(transaction, Long.valueOf(0L));
			long requestDuration = TransactionTimings.requestDuration(transaction, Long.valueOf(0L));
			long durationUntilCurrentTime = now - transaction.getResponseBeginTime().getTime();
			long responseToEndDuration = TransactionTimings.responseToEndDuration(transaction, durationUntilCurrentTime);

			totalLatency = totalLatency + responseDuration;
			totalTransferTime = totalTransferTime + requestDuration;
			totalResponseDuration = totalResponseDuration + responseToEndDuration;

			if (responseDuration < minLatency)
			{
				minLatency = responseDuration;
			}
			if (responseDuration > maxLatency)
			{
				maxLatency = responseDuration;
			}

			// get request rate

			float requestBytesPerSecond = requestSize / (requestDuration / 1000.0F);
			if (requestBytesPerSecond < minRequestRate)
			{
				minRequestRate = requestBytesPerSecond;
			}
			if (requestDuration > 0 && requestBytesPerSecond > maxRequestRate)
			{
				maxRequestRate = requestBytesPerSecond;
			}

			// get response rate

			float responseBytesPerSecond = responseSize / (responseToEndDuration / 1000.0F);
			if (responseBytesPerSecond < minResponseRate)
			{
				minResponseRate = responseBytesPerSecond;
			}
			if (responseBytesPerSecond > maxResponseRate)
			{
				maxResponseRate = responseBytesPerSecond;
			}
		}
	}

	/**
	 * Zero when no transaction was timed.
	 */
	public final long getMaxDuration()
	{
		return maxDuration;
	}

	public final long getMaxLatency()
	{
		return maxLatency;
	}

	public final long getMaxRequestSize()
	{
		return maxRequestSize;
	}

	public final long getMaxResponseSize()
	{
		return maxResponseSize;
	}

	public final float getMaxResponseRate()
	{
		return maxResponseRate;
	}

	public final long getMaxTotalSize()
	{
		return maxTotalSize;
	}

	public final float getMaxTotalRate()
	{
		return maxTotalRate;
	}

	/**
	 * Null only when nothing was added or every added end time was null.
	 */
	public final Date getLastEndTime()
	{
		return lastEndTime;
	}

	/**
	 * Long.MAX_VALUE until a timed status-80 transaction is added.
	 */
	public final long getMinSuccessDuration()
	{
		return minSuccessDuration;
	}

	/**
	 * Long.MAX_VALUE until a transaction with start and response begin times and a status other
	 * than 90 or 100 is added.
	 */
	public final long getMinLatency()
	{
		return minLatency;
	}

	public final long getMinRequestSize()
	{
		return minRequestSize;
	}

	public final long getMinResponseSize()
	{
		return minResponseSize;
	}

	public final float getMinResponseRate()
	{
		return minResponseRate;
	}

	public final long getMinTotalSize()
	{
		return minTotalSize;
	}

	public final float getMinTotalRate()
	{
		return minTotalRate;
	}

	/**
	 * Null only when nothing was added or every added start time was null.
	 */
	public final Date getFirstStartTime()
	{
		return firstStartTime;
	}

	/**
	 * Distinct transactions; equals successCount + failedCount + abortedCount + pendingCount.
	 */
	public final int getTransactionCount()
	{
		return transactionCount;
	}

	public final int getSuccessCount()
	{
		return successCount;
	}

	public final int getAbortedCount()
	{
		return abortedCount;
	}

	public final int getPendingCount()
	{
		return pendingCount;
	}

	public final int getFailedCount()
	{
		return failedCount;
	}

	public final long getTotalDuration()
	{
		return totalDuration;
	}

	/**
	 * Sum of TransactionTimings.responseDuration values.
	 */
	public final long getTotalLatency()
	{
		return totalLatency;
	}

	public final long getTotalRequestSize()
	{
		return totalRequestSize;
	}

	/**
	 * Sum of response-to-end durations.
	 */
	public final long getTotalResponseDuration()
	{
		return totalResponseDuration;
	}

	public final long getTotalResponseSize()
	{
		return totalResponseSize;
	}

	public final long getTotalDecodedRequestSize()
	{
		return totalDecodedRequestSize;
	}

	public final long getTotalDecodedResponseSize()
	{
		return totalDecodedResponseSize;
	}

	/**
	 * Status-80 response bytes only, unlike getTotalResponseSize().
	 */
	public final long getTotalSuccessResponseSize()
	{
		return totalSuccessResponseSize;
	}

	/**
	 * Sum of TransactionTimings.requestDuration values.
	 */
	public final long getTotalTransferTime()
	{
		return totalTransferTime;
	}

	/**
	 * Float.MAX_VALUE until a transaction with both start and response begin times and a status
	 * other than 90 or 100 is added.
	 */
	public final float getMinRequestRate()
	{
		return minRequestRate;
	}

	public final float getMaxRequestRate()
	{
		return maxRequestRate;
	}

	public final long getTotalDnsDuration()
	{
		return totalDnsDuration;
	}

	public final long getTotalConnectDuration()
	{
		return totalConnectDuration;
	}

	/**
	 * Long.MAX_VALUE while dnsCount is 0.
	 */
	public final long getMinDnsDuration()
	{
		return minDnsDuration;
	}

	/**
	 * Long.MAX_VALUE while connectCount is 0.
	 */
	public final long getMinConnectDuration()
	{
		return minConnectDuration;
	}

	public final long getMaxDnsDuration()
	{
		return maxDnsDuration;
	}

	public final long getMaxConnectDuration()
	{
		return maxConnectDuration;
	}

	/**
	 * Counts only DNS durations of 10 or more.
	 */
	public final int getDnsCount()
	{
		return dnsCount;
	}

	public final int getConnectCount()
	{
		return connectCount;
	}

	public final long getTotalSslDuration()
	{
		return totalSslDuration;
	}

	/**
	 * Long.MAX_VALUE while sslCount is 0.
	 */
	public final long getMinSslDuration()
	{
		return minSslDuration;
	}

	public final long getMaxSslDuration()
	{
		return maxSslDuration;
	}

	public final int getSslCount()
	{
		return sslCount;
	}

}
