/*
 * Holds what AMFDecoder reads from a packet: the version it was sent with, the headers in order as
 * name-value entries, and one Body per message.
 */
package com.xk72.amf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An AMF packet: its version, headers and messages (bodies), each message with its target and
 * response URIs and its value.
 */
public class AMFMessage {
    private final int version;
    /**
     * Entries keep the order they were sent in, and a name may appear more than once since nothing
     * checks for repeats.
     */
    private final List<Map.Entry<String, Object>> headers = new ArrayList<Map.Entry<String, Object>>();
    private final List<Body> bodies = new ArrayList<Body>();

    public AMFMessage(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Each header's name and value.
     */
    public List<Map.Entry<String, Object>> getHeaders() {
        return headers;
    }

    public List<Body> getBodies() {
        return bodies;
    }

    @Override
    public String toString() {
        // Gives the same text whatever the packet holds.
        return "AMF Message";
    }

    /**
     * One message: the URI it is sent to, the URI a reply goes back to, and its decoded value.
     */
    public static final class Body {
        private final String targetURI;
        private final String responseURI;
        private final Object value;

        public Body(String targetURI, String responseURI, Object value) {
            this.targetURI = targetURI;
            this.responseURI = responseURI;
            this.value = value;
        }

        public String getTargetURI() {
            return targetURI;
        }

        public String getResponseURI() {
            return responseURI;
        }

        public Object getValue() {
            return value;
        }
    }
}
