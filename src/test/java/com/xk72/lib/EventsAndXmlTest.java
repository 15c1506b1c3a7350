package com.xk72.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

class EventsAndXmlTest {

    @Test
    void elementsReachTheHandlerWithTheirOwnText() throws Exception {
        List<String> seen = new ArrayList<String>();
        ElementHandler handler = new ElementHandler() {
            public void startElement(String name, Attributes attributes) {
                seen.add("<" + name + (attributes.getValue("id") != null ? "#" + attributes.getValue("id") : ""));
            }

            public void endElement(String name, String text) {
                seen.add(name + "=[" + text + "]");
            }
        };
        new SimpleSaxParser(handler).parse(new InputSource(new StringReader(
                "<r xmlns='urn:x'><m id='1'> a <c>in</c> b </m><d><![CDATA[keep  x ]]></d></r>")));
        assertEquals(List.of("<r", "<m#1", "<c", "c=[in]", "m=[ a b]", "<d", "d=[keep  x ]", "r=[]"), seen);
    }

    interface Listener extends EventListener {
        void happened(EventObject event);
    }

    @Test
    void eventsAreDeliveredInOrderOnTheEventThread() throws Exception {
        List<String> seen = new ArrayList<String>();
        List<Listener> listeners = new ArrayList<Listener>();
        listeners.add(e -> seen.add("first " + EventQueue.isDispatchThread()));
        listeners.add(e -> seen.add("second " + e.getSource()));
        new DefaultEventDispatcher().fireEvent(new EventObject("src"), (l, e) -> ((Listener) l).happened(e), listeners);
        new DefaultEventDispatcher().fireEvent(new EventObject("none"), (l, e) -> ((Listener) l).happened(e), null);
        listeners.clear();
        EventQueue.invokeAndWait(() -> { });
        assertEquals(List.of("first true", "second src"), seen);
    }
}
