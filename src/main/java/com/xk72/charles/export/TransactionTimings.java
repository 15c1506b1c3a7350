/*
 * Holds HAR send, wait and receive durations, any of them null, until the entry's times are known,
 * then derives the intermediate request and response times from them in applyTo.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Transaction;

import java.util.Date;

final class TransactionTimings {
   private final Long sendDuration;
   private final Long waitDuration;
   private final Long receiveDuration;

   public TransactionTimings(Long sendDuration, Long waitDuration, Long receiveDuration) {
      this.sendDuration = sendDuration;
      this.waitDuration = waitDuration;
      this.receiveDuration = receiveDuration;
   }

   public final void applyTo(Transaction transaction) {
      if(this.sendDuration != null && transaction.getRequestBeginTime() != null) {
         transaction.setRequestCompleteTime(new Date(transaction.getRequestBeginTime().getTime() + this.sendDuration.longValue()));
      }

      // Uses the completion time just set, or one already on the transaction if send was null.
      if(this.waitDuration != null && transaction.getRequestCompleteTime() != null) {
         transaction.setResponseBeginTime(new Date(transaction.getRequestCompleteTime().getTime() + this.waitDuration.longValue()));
      }

      // work backwards from the end time when the receive duration is known
      if(this.receiveDuration != null && transaction.getEndTime() != null) {
         // Later steps overwrite earlier ones: begin 1000, send 10, wait 200, receive 50 and end
         // 1300 give 1010 and 1210 going forward, then 1250, 1050 and a request begin moved to
         // 1040.
         transaction.setResponseBeginTime(new Date(transaction.getEndTime().getTime() - this.receiveDuration.longValue()));
         if(this.waitDuration != null) {
            transaction.setRequestCompleteTime(new Date(transaction.getResponseBeginTime().getTime() - this.waitDuration.longValue()));
            if(this.sendDuration != null) {
               transaction.setRequestBeginTime(new Date(transaction.getRequestCompleteTime().getTime() - this.sendDuration.longValue()));
            }
         }
      }

   }
}
