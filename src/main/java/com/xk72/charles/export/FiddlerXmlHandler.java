/*
 * SAX handler that copies session metadata XML into a SessionSazImporter.FiddlerSession as the
 * parser reports each element. SessionTimers becomes a FiddlerSessionTimers, each SessionFlag
 * becomes one name/value flag, and PipeInfo sets the reused marker; any other element is ignored.
 */
package com.xk72.charles.export;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class FiddlerXmlHandler extends DefaultHandler {
   private SessionSazImporter.FiddlerSession session;
   private SessionSazImporter importer;

   FiddlerXmlHandler(SessionSazImporter importer, SessionSazImporter.FiddlerSession session) {
      this.session = session;
   }

   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) {
      if(qName.equals("SessionTimers")) {
         // Clock values are kept as the raw attribute strings, null where absent, and only the
         // four durations are parsed here.
         SessionSazImporter.FiddlerSessionTimers timers;
         (timers = new SessionSazImporter.FiddlerSessionTimers()).setClientConnected(attributes.getValue("ClientConnected"));
         timers.setClientBeginRequest(attributes.getValue("ClientBeginRequest"));
         timers.setClientDoneRequest(attributes.getValue("ClientDoneRequest"));
         timers.setGatewayTime(parseLongOrZero(attributes.getValue("GatewayTime")));
         timers.setDnsTime(parseLongOrZero(attributes.getValue("DNSTime")));
         timers.setTcpConnectTime(parseLongOrZero(attributes.getValue("TCPConnectTime")));
         timers.setHttpsHandshakeTime(parseLongOrZero(attributes.getValue("HTTPSHandshakeTime")));
         timers.setServerConnected(attributes.getValue("ServerConnected"));
         timers.setFiddlerBeginRequest(attributes.getValue("FiddlerBeginRequest"));
         timers.setServerGotRequest(attributes.getValue("ServerGotRequest"));
         timers.setServerBeginResponse(attributes.getValue("ServerBeginResponse"));
         timers.setServerDoneResponse(attributes.getValue("ServerDoneResponse"));
         timers.setClientBeginResponse(attributes.getValue("ClientBeginResponse"));
         timers.setClientDoneResponse(attributes.getValue("ClientDoneResponse"));
         // A second SessionTimers element would replace the first, since each one builds a fresh
         // object.
         this.session.setSessionTimers(timers);
      } else if(qName.equals("SessionFlag")) {
         this.session.setFlag(attributes.getValue("N"), attributes.getValue("V"));
      } else if(qName.equals("PipeInfo")) {
         // The raw attribute string is passed on, null when PipeInfo has no Reused attribute.
         this.session.setPipeReused(attributes.getValue("Reused"));
      }

   }

   private static long parseLongOrZero(String value) {
      // A missing attribute reads as 0, while non-numeric text throws NumberFormatException out of
      // startElement.
      return value == null?0L:Long.parseLong(value);
   }
}
