/*
 * Static helpers derive phase durations in milliseconds from a transaction's timestamps, each
 * returning the caller's default d when a timestamp it needs is null. Instances separately hold a
 * certificate, key and certificate chain, set through the constructor or the public fields.
 */
package com.xk72.charles.model;

import java.security.Key;
import java.security.cert.Certificate;

public class TransactionTimings {

	/**
	 * Public fields, also returned by the getters below, so they can be set directly as well as
	 * through the constructor.
	 */
	public Certificate certificate;
    public Key key;
    public Certificate[] certificateChain;

    /**
     * End minus start: with start at 1000 ms and end at 1450 ms this returns 450.
     */
    public static Long totalDuration(Transaction transaction, Long d) {
        if (transaction.getStartTime() != null && transaction.getEndTime() != null) {
            return transaction.getEndTime().getTime() - transaction.getStartTime().getTime();
        }
        else {
            return d;
        }
    }

    /**
     * Time from request completion to the first response data: complete at 1200 and response begin
     * at 1350 gives 150.
     */
    public static Long responseDuration(Transaction transaction, Long d) {
        if (transaction.getResponseBeginTime() != null && transaction.getRequestCompleteTime() != null) {
            return transaction.getResponseBeginTime().getTime() - transaction.getRequestCompleteTime().getTime();
        }
        return d;
    }

    /**
     * Time spent sending the request: request complete minus request begin.
     */
    public static Long requestDuration(Transaction transaction, Long d) {
        if (transaction.getRequestCompleteTime() != null && transaction.getRequestBeginTime() != null) {
            return transaction.getRequestCompleteTime().getTime() - transaction.getRequestBeginTime().getTime();
        }
        return d;
    }

    /**
     * Time spent receiving the response: end minus response begin.
     */
    public static Long responseToEndDuration(Transaction transaction, Long d) {
        if (transaction.getResponseBeginTime() != null && transaction.getEndTime() != null) {
            return transaction.getEndTime().getTime() - transaction.getResponseBeginTime().getTime();
        }
        return d;
    }

    /**
     * Start-to-request-begin time less DNS, connect and SSL durations where present: start 1000,
     * request begin 1300, DNS 50, connect 80 and no SSL give 300 - 50 - 80 = 170.
     */
    public static Long waitDuration(Transaction transaction, Long d) {
        if (transaction.getRequestBeginTime() != null && transaction.getStartTime() != null) {
            long waitTime = transaction.getRequestBeginTime().getTime() - transaction.getStartTime().getTime();
            if (transaction.getDnsDuration() != null) {
                waitTime -= transaction.getDnsDuration();
            }
            if (transaction.getConnectDuration() != null) {
                waitTime -= transaction.getConnectDuration();
            }
            if (transaction.getSslDuration() != null) {
                waitTime -= transaction.getSslDuration();
            }
            return waitTime;
        }
        return d;
    }

	public TransactionTimings() {
	}

    public TransactionTimings(Certificate certificate_, Key key_, Certificate[] certificateChain_) {
        certificate = certificate_;
        key = key_;
        certificateChain = certificateChain_;
    }

	public Certificate getCertificate() {
		return certificate;
	}

	public Key getKey() {
        return key;
    }

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

}
