package com.xk72.amf.rpc;

import com.xk72.amf.AMFContext;
import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.AMFObject;
import com.xk72.charles.model.Transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the remote calls of an AMF request and response. Each message of the request is a call:
 * a Flex RemotingMessage names its operation and holds the parameters in its body; otherwise the
 * target URI names the method and the value holds the parameters. The response message whose
 * target is the call's response URI plus /onResult or /onStatus holds the result (for Flex, in
 * the body of its acknowledgement or error message).
 */
public final class AMFRPC {

    private AMFRPC() {
    }

    public static AMFMessage decodeRequest(byte[] body, AMFContext context) throws IOException {
        // The shared context is reset for each header and message anyway, so nothing carries over
        // between decodings.
        return new AMFDecoder(context).decodeMessage(body);
    }

    public static AMFMessage decodeResponse(byte[] body, AMFMessage request, AMFContext context) throws IOException {
        AMFMessage response = new AMFDecoder(context).decodeMessage(body);
        // A version mismatch is a plain IOException, not NotAMFException.
        if (response.getVersion() != request.getVersion())
            throw new IOException("The response is AMF version " + response.getVersion() + ", the request " + request.getVersion());
        return response;
    }

    /**
     * The calls of the transaction's request, with their results when the response is given.
     */
    public static AMFMethodList buildMethodList(Transaction transaction, AMFMessage request, AMFMessage response) {
        AMFMethodList methods = new AMFMethodList();
        for (AMFMessage.Body call : request.getBodies()) {
            String name = call.getTargetURI();
            Object parameters = call.getValue();
            if (isFlexMessage(parameters)) {
                AMFObject message = flexMessage(parameters);
                // E.g. destination "store" and operation "list" give "store.list". A null
                // destination shows as "null".
                name = message.get("operation") != null ? message.get("destination") + "." + message.get("operation") : String.valueOf(message.get("destination"));
                parameters = message.get("body");
            }
            Object result = null;
            if (response != null) {
                // Every reply is checked; when several match, the last one gives the result.
                for (AMFMessage.Body reply : response.getBodies()) {
                    String target = reply.getTargetURI();
                    if (target.equals(call.getResponseURI() + "/onResult") || target.equals(call.getResponseURI() + "/onStatus"))
                        result = isFlexMessage(reply.getValue()) ? flexMessage(reply.getValue()).get("body") : reply.getValue();
                }
            }
            methods.add(new AMFMethod(name, parameters, result));
        }
        return methods;
    }

    /**
     * A Flex message, or one of its small forms (DSK, DSA, DSC), travels as the value or as its
     * single element.
     */
    private static boolean isFlexMessage(Object value) {
        AMFObject message = flexMessage(value);
        String className = message != null ? message.getClassName() : null;
        // matches needs the whole name, so only DSA, DSK and DSC pass.
        return className != null && (className.startsWith("flex.messaging.messages.") || className.matches("DS[AKC]"));
    }

    private static AMFObject flexMessage(Object value) {
        // A message sent as a one-element array is unwrapped; any other list is not a message.
        if (value instanceof List && ((List<?>) value).size() == 1)
            value = ((List<?>) value).get(0);
        return value instanceof AMFObject ? (AMFObject) value : null;
    }

    public static final class AMFMethodList extends ArrayList<AMFMethod> {
    }
}
