/*
 * Turns the proxy's per-connection callbacks into Transaction nodes in a Session. A transaction is
 * created on the request URL, on a flagged address event, or on an exception or block, and is
 * stored as an attribute on the ProxyEvent. Each later callback finds it through
 * resolveTransaction and passes it, with the event data, to TransactionCopier. Subclasses supply
 * the target session and optional recording settings that filter locations and cap how many
 * transactions stay in the model.
 */
package com.xk72.charles.model;

import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.LinkedList;

public abstract class TransactionRecorder implements ProxyListener {
  /**
   * The event attribute that holds the event's Transaction; start, resolve and cancel all read it.
   */
  private static final String transactionKey = "com.xk72.charles.model.Transaction";

  /**
   * The transactions recorded, oldest first, while the recording settings limit their number.
   */
  private final LinkedList<Transaction> recorded = new LinkedList<Transaction>();

  /**
   * Called on each callback rather than cached here.
   */
  protected abstract Session getSession();

  /**
   * The recording settings this recorder keeps to: the hosts it includes and ignores, and how many
   * transactions it keeps. Null, as here, records everything.
   */
  protected RecordingConfiguration getRecordingConfiguration() {
    return null;
  }

  /**
   * Creates and registers a transaction only once per event; a second call finds the attribute set
   * and does nothing. A location the recording settings leave out gets no transaction, so the
   * later callbacks for it record nothing either.
   */
  private void startTransaction(ProxyEvent event) {
    Transaction transaction = (Transaction)event.getAttribute(transactionKey);
    RecordingConfiguration recording = getRecordingConfiguration();
    if (transaction == null && (recording == null || recording.isRecorded(event.toLocation()))) {
      transaction = new Transaction(event.getInterruptableChannel());
      TransactionCopier.copyFromEvent(transaction, event);
      event.setAttribute(transactionKey, transaction);
      getSession().addToModel(transaction);
      // A limit of zero or less means no cap, and then nothing is added to the limit list.
      if (recording != null && recording.getMaxTransactions() > 0) {
        limitTransactions(transaction, recording.getMaxTransactions());
      }
    }
  }

  /**
   * Past the limit the oldest transactions recorded are removed from the session; those already
   * gone from it (deleted, cleared, or in an earlier session) are just forgotten.
   */
  private void limitTransactions(Transaction transaction, int maxTransactions) {
    synchronized (recorded) {
      recorded.add(transaction);
      // For example, with a cap of 3, a fourth transaction drops the first from the list and, if
      // it still sits under this session, from the model.
      while (recorded.size() > maxTransactions) {
        Transaction oldest = recorded.removeFirst();
        if (sessionOf(oldest) == getSession()) {
          oldest.remove();
        }
      }
    }
  }

  /**
   * Returns null when no transaction was started, such as for an excluded location. Only tunnel
   * events are checked against the current session. If the transaction's nearest Session is
   * missing or differs from getSession(), a new transaction replaces it on the event, gets a note
   * that earlier body content is missing, and joins the current session.
   */
  private Transaction resolveTransaction(ProxyEvent event) {
    Transaction transaction = (Transaction)event.getAttribute(transactionKey);
    if (transaction != null && event.isTunnel()) {
      Session currentSession = getSession();
      Session transactionSession = sessionOf(transaction);

      if (currentSession != transactionSession) {
        // The old transaction stays where it is; only the event's attribute moves to the new one.
        transaction = new Transaction(event.getInterruptableChannel());
        event.setAttribute(transactionKey, transaction);

        String note;
        if (transactionSession == null) {
          note = "Transaction began prior to session being cleared, body content transmitted before the session clear has not been captured";
        } else {
          note = "Transaction began in another session, body content transmitted prior to this session starting has not been captured";
        }
        event.addToListAttribute("com.xk72.charles.NOTES", note);

        TransactionCopier.copyFromEvent(transaction, event);

        currentSession.addToModel(transaction);
      }
    }

    return transaction;
  }

  /**
   * Returns the nearest Session ancestor, or null if none is found up the parent chain.
   */
  private static Session sessionOf(Transaction transaction) {
    ModelNode parent = transaction.getParent();
    while(parent != null) {
      if (parent instanceof Session) {
        return (Session)parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  public void transactionConnect(ProxyEvent proxyEvent) { }

  public void receivedRequestAddress(ProxyEvent proxyEvent) {
    // Address events start a transaction only when this attribute is set; all others wait for
    // receivedRequestURL.
    if (proxyEvent.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null) {
      startTransaction(proxyEvent);
    }
  }

  public void receivedRequestURL(ProxyEvent proxyEvent) {
    startTransaction(proxyEvent);
  }

  public void receivedRequestHeader(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.copyFromEventOnClose(transaction, event);

        getSession().addAsReferer(transaction);
      }
  }

  /**
   * This callback and the ones below share one pattern: resolve the event's transaction, skip when
   * it is null, and otherwise pass the event data to TransactionCopier.
   */
  public void resolvingRemote(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.copyFromEventOnTimings(transaction, event);
    }
  }

  public void connectingToRemote(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.copyFromEventOnBody(transaction, event);
    }
  }

  public void connectedToRemote(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.copyFromEventOnError(transaction, event);
    }
  }

  /**
   * The transaction is resolved per chunk, so a tunnel that crosses a session change sends later
   * chunks to the replacement transaction.
   */
  public void receivingRequestBody(ProxyEvent event, byte[] b, int len) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onRequestBody(transaction, event, b, len);
    }
  }

  /**
   * This transaction is attached to a referer only when the session finds one for the completed
   * request.
   */
  public void receivedRequest(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onRequestData(transaction, event);

      Transaction referer = getSession().findReferer(transaction);
      if (referer != null) {
        getSession().addToReferer(transaction, referer);
      }
    }
  }

  public void receivedResponseHeader(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      getSession().maybeRemoveFromReferer(transaction);
      TransactionCopier.copyFromEventOnResponse(transaction, event);
    }
  }

  public void receivingResponseBody(ProxyEvent event, byte[] b, int len) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onResponseBody(transaction, event, b, len);
    }
  }

  public void receivedResponse(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onResponseData(transaction, event);
    }
  }

  public void webSocketEstablished(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onWebSocketEstablished();
    }
  }

  public void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage msg) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onRequestWebSocketMessage(transaction, msg);
    }
  }

  public void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage msg) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onResponseWebSocketMessage(transaction, msg);
    }
  }

  public void requestWebSocketMessageParsingAborted(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.addClientParseAbortNote(transaction, event);
    }
  }

  public void responseWebSocketMessageParsingAborted(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.addServerParseAbortNote(transaction, event);
    }
  }

  /**
   * Calls maybeRemoveFromReferer again, as receivedResponseHeader does, so it also runs for a
   * transaction that ends before any response header.
   */
  public void transactionComplete(ProxyEvent event) {
    Transaction transaction = resolveTransaction(event);
    if (transaction != null) {
      TransactionCopier.onManualTermination(transaction, event);
      getSession().maybeRemoveFromReferer(transaction);
    }
  }

  /**
   * startTransaction runs first, so a failure before the URL arrived still leaves a transaction to
   * complete; an existing one is reused, and an excluded location records nothing.
   */
  public void transactionException(ProxyEvent event) {
    startTransaction(event);
    transactionComplete(event);
  }

  /**
   * Recorded exactly as a failed transaction.
   */
  public void transactionBlocked(ProxyEvent event) {
    transactionException(event);
  }

  /**
   * Reads the attribute directly, so no replacement is made for a tunnel; removing it first means
   * later callbacks for this event record nothing.
   */
  public void cancelTransaction(ProxyEvent event) {
    Transaction transaction = (Transaction)event.getAttribute(transactionKey);
    if (transaction != null) {
      event.removeAttribute(transactionKey);
      transaction.remove();
    }
  }

}
