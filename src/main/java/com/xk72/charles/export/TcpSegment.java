package com.xk72.charles.export;

/**
 * One TCP segment from a capture: its sequence number, whether it is a SYN, its data (empty when
 * it has none) and when it was captured, in ms.
 */
final class TcpSegment {
	/**
	 * A 32-bit sequence number above 2147483647 reads as negative in this int.
	 */
	final int sequenceNumber;
	final boolean syn;
	final byte[] payload;
	final long timestamp;

	TcpSegment(int sequenceNumber, boolean syn, byte[] payload, long timestamp) {
		this.sequenceNumber = sequenceNumber;
		this.syn = syn;
		// The array is kept as passed, not copied.
		this.payload = payload;
		this.timestamp = timestamp;
	}
}
