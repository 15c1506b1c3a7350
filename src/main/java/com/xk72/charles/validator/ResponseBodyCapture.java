/*
 * Listener that copies each received response body into a new array and stores it on its proxy
 * event, where ValidationJob later reads it back.
 */
package com.xk72.charles.validator;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

final class ResponseBodyCapture extends ProxyAdapter
{
	private ValidationJob job;

	ResponseBodyCapture(ValidationJob job)
	{
	}

	public final void receivedResponse(ProxyEvent pe)
	{
		byte[] buf = pe.getReceivingBuffer();
		int len = pe.getReceivingBufferLength();
		byte[] bodyCopy = new byte[len];
		System.arraycopy(buf, 0, bodyCopy, 0, len);

		pe.setAttribute(ValidationJob.RESPONSE_BODY_ATTRIBUTE, bodyCopy);
	}
}
