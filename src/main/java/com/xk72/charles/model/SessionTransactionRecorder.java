/*
 * Records every location into the one Session given at construction, since no recording settings
 * are supplied.
 */
package com.xk72.charles.model;

public final class SessionTransactionRecorder extends TransactionRecorder {

  private final Session session;

  public SessionTransactionRecorder(Session session) {
    this.session = session;
  }

  @Override
  protected final Session getSession() {
    return this.session;
  }

}
