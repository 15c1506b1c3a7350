/*
 * Pairs a set of response header fields with a close-connection flag; both are fixed at
 * construction and read through final getters.
 */
package com.xk72.proxy.http;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExchangeResult {

	private HttpFields headers;
	private boolean closeConnection;

	/**
	 * closeConnection reflects only the client's Connection or Proxy-Connection: Close request,
	 * not the response.
	 */
	public ExchangeResult(HttpFields headers, boolean closeConnection) {
		super();
		this.headers = headers;
		this.closeConnection = closeConnection;
	}

	public final HttpFields getHeaders() {
		return headers;
	}

	public final boolean isCloseConnection() {
		return closeConnection;
	}

	/**
	 * Leaves headers null and closeConnection false, so getHeaders returns null on such an
	 * instance.
	 */
	public ExchangeResult() {}

	/**
	 * Hands back the shared immutable empty list, typed to the caller's element type without
	 * allocating.
	 */
	public static <T> List<T> emptyList() {
		return Collections.EMPTY_LIST;
	}

	private static <K, V> Map<K, V> emptyMap() {
		return Collections.EMPTY_MAP;
	}
}
