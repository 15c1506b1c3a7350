/*
 * Sends captured responses one at a time to the W3C markup, feed and CSS validators and records
 * each result on a ValidatorTransaction. The constructor classifies the selected nodes and builds
 * a list ordered by start time. openValidationSession shows that list in a session frame and
 * starts run on a background task. For each node, run can replay the original request to refresh
 * the body, then posts the body to the matching validator and parses the reply. Response bodies
 * pass from the proxy to run through RESPONSE_BODY_ATTRIBUTE, which ResponseBodyCapture sets.
 */
package com.xk72.charles.validator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.UrlEncodedBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.TransactionCopier;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.repeat.TransactionReplayer;
import com.xk72.charles.validator.gui.ValidatorSessionFrame;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyTransactionHandler;
import com.xk72.proxy.http.HttpFields;
import com.xk72.util.BackgroundTasks;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ValidationJob extends TransactionReplayer implements Runnable
{
	private static final String MARKUP_VALIDATOR_URL = "http://validator.w3.org/check";
	private static final String FEED_VALIDATOR_URL = "http://validator.w3.org/feed/check.cgi";
	private static final String CSS_VALIDATOR_URL = "http://jigsaw.w3.org/css-validator/validator";

	/**
	 * Pause before every validator request except the first.
	 */
	private static final long THROTTLE_DELAY_MS = 1000L;

	/**
	 * Event attribute key for the copied response body; the class-name prefix keeps it apart from
	 * other attributes.
	 */
	static final String RESPONSE_BODY_ATTRIBUTE = ValidationJob.class.getName() + ".RESPONSE_BODY";

	private List<ValidatorTransaction> transactions;
	private ValidatorSession session;
	private ValidatorSessionFrame sessionFrame;
	private boolean reloadBodies;

	public ValidationJob(ModelNode[] nodes)
	{
		TransactionClassifier tc;

		(tc = new TransactionClassifier()).classify(nodes);

		this.transactions = new ArrayList<ValidatorTransaction>();
		collectTransactions(tc.getMarkupTransactions(), "markup");
		collectTransactions(tc.getFeedTransactions(), "feed");
		collectTransactions(tc.getCssTransactions(), "css");

		// Sorting merges the three per-type groups into one chronological order, so validation
		// follows the order in which the responses were captured.
		Collections.sort(this.transactions, new StartTimeComparator());
	}

	private void collectTransactions(List<Transaction> c, String type)
	{
		for (Iterator<Transaction> i = c.iterator(); i.hasNext();)
		{
			transactions.add(new ValidatorTransaction((Transaction) i.next(), type));
		}
	}

	public final void openValidationSession()
	{
		// With nothing to validate, an error is reported and no session, frame or background task
		// is created.
		if (this.transactions.isEmpty())
		{
			CharlesContext.getInstance().error("The selection did not contain any responses that are able to be validated.");
		}
		else
		{
			this.session = new ValidatorSession();
			for (Iterator<ValidatorTransaction> i = this.transactions.iterator(); i.hasNext();)
			{
				this.session.addChild(i.next());
			}
			this.sessionFrame = new ValidatorSessionFrame(this.session);
			CharlesFrame.getInstance().addFrame(this.sessionFrame);
			// run starts only after the frame exists, because it checks sessionFrame.isClosed on
			// every iteration.
			BackgroundTasks.execute(this);
		}
	}

	@Override
	protected final void customizeEvent(Transaction originalTransaction, ProxyTransactionHandler handler, ProxyEvent event)
	{
		// Keeps the replayer's own setup, then marks the replayed exchange as not to be recorded,
		// buffers the whole response body, and attaches the listener that stores a copy of that
		// body for run.
		super.customizeEvent(originalTransaction, handler, event);
		event.setAttribute("com.xk72.charles.ProxyManager.DONT_RECORD", Boolean.TRUE);
		event.setBufferResponseBody();
		handler.addListener(new ResponseBodyCapture(this));
	}

	public void run()
	{
		String body;

		// j counts the transactions that have been processed so far
		for (int j = 0, i = 0; i < this.transactions.size(); i++)
		{
			ValidatorTransaction vt = (ValidatorTransaction) this.transactions.get(i);
			// Closing the frame ends the loop. A node with no parent is skipped without
			// incrementing j.
			if (this.sessionFrame.isClosed())
			{
				break;
			}
			else if (vt.getParent() == null)
			{
				continue;
			}

			// j counts only processed nodes, so the first real request goes out without delay. An
			// interrupted sleep just shortens the pause.
			if (j > 0)
			{
				try
				{
					Thread.sleep(ValidationJob.THROTTLE_DELAY_MS);
				}
				catch (InterruptedException e)
				{
					// Ignore
				}
			}

			// When reloading, the original request is replayed and a new Transaction built from
			// the event, with the captured body, replaces the node's source.
			if (getReloadBodies())
			{
				ProxyEvent event;
				Transaction t = vt.getSource();

				try
				{
					event = replayHttp(t, false);
				}
				catch (IOException e)
				{
					// A failed replay marks the node failed and complete, and moves on without
					// contacting the validator.
					vt.setFailed(true);
					vt.setException(e);
					vt.setComplete(true);
					j++;
					this.sessionFrame.updateName();
					continue;
				}
				catch (ProxyException e)
				{
					vt.setFailed(true);
					vt.setException(e);
					vt.setComplete(true);
					j++;
					this.sessionFrame.updateName();
					continue;
				}

				TransactionCopier.copyFromEvent(t = new Transaction(), event);
				t.setResponseBody((byte[]) event.getAttribute(ValidationJob.RESPONSE_BODY_ATTRIBUTE));
				body = t.getDecodedResponseBodyAsString();

				vt.setSource(t);
			}
			else
			{
				body = vt.getSource().getDecodedResponseBodyAsString();
			}

			// Markup and CSS are posted as multipart form data and feeds as URL-encoded fields.
			// Every request asks for soap12 output, which ValidatorResultParser reads.
			AbstractBodyBuilder bb;
			URL url;
			try
			{
				if (vt.getType().equals("markup"))
				{
					url = new URL(MARKUP_VALIDATOR_URL);
					bb = new MultipartBodyBuilder();
					bb.setCharset("UTF-8");
					bb.addField("fragment", body);
					bb.addField("output", "soap12");
				}
				else if (vt.getType().equals("feed"))
				{
					url = new URL(FEED_VALIDATOR_URL);
					bb = new UrlEncodedBodyBuilder();
					bb.setCharset("UTF-8");
					bb.addField("rawdata", body);
					bb.addField("manual", "1");
					bb.addField("output", "soap12");
				}
				else if (vt.getType().equals("css"))
				{
					url = new URL(CSS_VALIDATOR_URL);
					bb = new MultipartBodyBuilder();
					bb.setCharset("UTF-8");
					bb.addField("text", body);
					bb.addField("output", "soap12");
					bb.addField("profile", "css3");
				}
				else
				{
					throw new IllegalArgumentException("Invalid ValidatorTransaction type: " + vt.getType());
				}
			}
			catch (MalformedURLException e)
			{
				throw new IllegalStateException("Invalid validator URL", e);
			}

			HttpFields hf = new HttpFields();
			// Content-Type comes from the builder, so it matches the encoding of the body the
			// builder produces.
			hf.setField("Content-Type", bb.getContentType());

			byte[] requestBody;
			try
			{
				requestBody = bb.toByteArray();
			}
			catch (IOException e)
			{
				vt.setFailed(true);
				vt.setException(e);
				vt.setComplete(true);
				j++;
				this.sessionFrame.updateName();
				continue;
			}

			hf.setField("Content-Length", "" + requestBody.length);
			hf.setField("Host", url.getHost());
			hf.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
			hf.setField("Connection", "Close");

			Transaction t;
			(t = new Transaction()).setProtocol("http");
			t.setURL(url);
			t.setMethod("POST");
			t.setProtocolVersion("HTTP/1.1");
			t.setRequestHeader(hf);
			t.setRequestBody(requestBody);

			ProxyEvent pe;
			try
			{
				pe = this.replayHttp(t, false);
			}
			catch (ProxyException e)
			{
				vt.setFailed(true);
				vt.setException(e);
				vt.setComplete(true);
				j++;
				this.sessionFrame.updateName();
				continue;
			}
			catch (IOException e)
			{
				vt.setFailed(true);
				vt.setException(e);
				vt.setComplete(true);
				j++;
				this.sessionFrame.updateName();
				continue;
			}

			// Results are read only when the event status is 80 and the HTTP status is 200.
			// Anything else marks the node failed without an exception.
			if ((pe.getStatus() == 80) && (((HttpFields) pe.getResponseHeader()).getResponseStatus() == 200))
			{
				// The validators report their results in X-W3C-Validator-* headers as well as in the SOAP body

				String status;
				// The node is valid only when the status header is present and equals valid
				// ignoring case, so Valid also passes. A missing header is resolved below from the
				// messages.
				vt.setValid(((status = pe.getResponseHeader().get("X-W3C-Validator-Status")) != null) && status.equalsIgnoreCase("valid"));

				String errorCountS = pe.getResponseHeader().get("X-W3C-Validator-Errors");
				String warningCountS = pe.getResponseHeader().get("X-W3C-Validator-Warnings");
				// parseInt(null) throws NumberFormatException, so a missing errors header leaves
				// both counts unset here. A parsed errors count followed by an unparsable warnings
				// header keeps the errors value.
				try
				{
					// Try and use X-W3C-Validator-Errors and X-W3C-Validator-Warnings
					// headers, if available, for error/warning count.
					vt.setErrorCount(Integer.parseInt(errorCountS));
					vt.setWarningCount(Integer.parseInt(warningCountS));
				}
				catch (NumberFormatException e)
				{
					// Ignore, just count the messages instead
				}

				byte[] responseBody = (byte[]) pe.getAttribute(ValidationJob.RESPONSE_BODY_ATTRIBUTE);
				ValidatorResultParser rp;
				try
				{
					rp = new ValidatorResultParser(pe, responseBody);
					vt.setWarnings(rp.getWarnings());
					vt.setErrors(rp.getErrors());
					// Message-list sizes are used only where the matching header was absent. With
					// no status header, valid means no errors and no warnings.
					if (warningCountS == null)
					{
						vt.setWarningCount(rp.getWarnings().size());
					}
					if (errorCountS == null)
					{
						vt.setErrorCount(rp.getErrors().size());
					}
					if (status == null)
					{
						vt.setValid((rp.getWarnings().isEmpty()) && (rp.getErrors().isEmpty()));
					}
				}
				catch (ValidatorException e)
				{
					// A parse failure marks the node failed but keeps any counts and validity
					// already taken from the headers.
					vt.setFailed(true);
					vt.setException(e);
				}
				catch (IOException e)
				{
					vt.setFailed(true);
					vt.setException(e);
				}
			}
			else
			{
				vt.setFailed(true);
			}
			// Completion is set last because setComplete fires the model change, so listeners see
			// the finished result.
			vt.setComplete(true);
			j++;
			this.sessionFrame.updateName();
		}
	}

	private boolean getReloadBodies()
	{
		return this.reloadBodies;
	}

	public final void setReloadBodies(boolean reloadBodies)
	{
		this.reloadBodies = reloadBodies;
	}
}
