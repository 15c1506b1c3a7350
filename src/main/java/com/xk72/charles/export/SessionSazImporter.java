/*
 * Imports a Fiddler zip archive into a session. Session numbers are collected from the request
 * entries and sorted numerically. For each number, the optional metadata XML is parsed into a
 * FiddlerSession with a SAX parser that ignores external entities and DTDs. toTransaction then
 * builds a Transaction from the raw request and response files together with those timers and
 * flags. Transactions are added in session-number order, and the zip stays open until every one
 * has been read.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ByteLineStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Reads a Fiddler session archive: for each session number NN the zip holds raw/NN_c.txt (the
 * request), raw/NN_s.txt (the response) and raw/NN_m.xml (its timers and flags).
 */
public final class SessionSazImporter implements SessionImporter {

   @Override
   public final Session importSession(File file, Session session) throws IOException {
      // A null session means the transactions go into a new one, and that new session is returned.
      if(session == null) {
         session = new Session();
      }
      ZipFile zip = new ZipFile(file);
      try {
         // Session numbers in numeric order, whatever order the entries are stored in.
         TreeMap<Integer, String> ids = new TreeMap<Integer, String>();
         // Only request entries define a session, so a session with a response or metadata entry
         // but no _c.txt entry is skipped.
         for(ZipEntry entry : Collections.list(zip.entries())) {
            String name = entry.getName();
            if(name.startsWith("raw/") && name.endsWith("_c.txt")) {
               // Strips the 4-character prefix raw/ and the 6-character suffix _c.txt:
               // raw/012_c.txt has length 13, so substring(4, 7) gives 012.
               String id = name.substring(4, name.length() - 6);
               // The map key is the parsed number and the value is the name as written. Because
               // 012 sorts as 12 but is still looked up as raw/012_..., 2 comes before 10. A name
               // that is not a number throws NumberFormatException. Two names with the same
               // number, such as 1 and 01, keep only the later entry.
               ids.put(Integer.valueOf(id), id);
            }
         }
         for(String id : ids.values()) {
            FiddlerSession fiddlerSession = new FiddlerSession();
            ZipEntry metadata = zip.getEntry("raw/" + id + "_m.xml");
            // Metadata is optional. Without it, the transaction gets no timers, no addresses and
            // keptAlive false.
            if(metadata != null) {
               InputStream in = zip.getInputStream(metadata);
               try {
                  SAXParserFactory factory = SAXParserFactory.newInstance();
                  // These three features stop the parser from reading outside entities or DTDs
                  // that the metadata XML may name. A parser that rejects a feature throws
                  // ParserConfigurationException, which is reported below as an IOException.
                  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                  factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                  factory.newSAXParser().parse(in, new FiddlerXmlHandler(this, fiddlerSession));
               } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
                  throw new IOException("Failed to read " + metadata.getName() + ": " + e.getMessage(), e);
               } finally {
                  in.close();
               }
            }
            session.addTransaction(toTransaction(zip, id, fiddlerSession));
         }
      } finally {
         zip.close();
      }
      return session;
   }

   /**
    * Every imported transaction is marked complete. The request file is required; the response
    * file is used only when present and non-empty.
    */
   private static Transaction toTransaction(ZipFile zip, String id, FiddlerSession fiddlerSession) throws IOException {
      Transaction transaction = new Transaction();
      transaction.setStatus(ProxyEvent.STATUS_COMPLETE);

      ByteLineStream request = open(zip, "raw/" + id + "_c.txt");
      HttpFields requestHeader = new HttpFields();
      requestHeader.read(request);
      String[] requestLine = requestHeader.getFirstLine().split(" ", 3);
      transaction.setMethod(requestLine[0]);
      transaction.setProtocolVersion(requestLine.length > 2 ? requestLine[2] : null);
      try {
         transaction.setURL(new URL(requestLine[1]));
      } catch (java.net.MalformedURLException e) {
         // a request line with a path only: the Host header names the server
         transaction.setProtocol("http");
         transaction.setHost(requestHeader.get("Host"));
         transaction.setFile(requestLine[1]);
      }
      transaction.setRequestHeader(requestHeader);
      // The header size is the length of the header as HttpFields serialises it, not the byte
      // count in the file.
      transaction.setRequestHeaderSize(requestHeader.toByteArray().length);
      // After the header is read, the rest of the stream is the request body.
      byte[] requestBody = request.readAllBytes();
      transaction.setRequestBody(requestBody);
      transaction.setRequestSize(requestBody.length);

      ZipEntry responseEntry = zip.getEntry("raw/" + id + "_s.txt");
      // An empty response file means there is no response. getSize is -1 when the size is unknown,
      // so that case is still read. Without a response header, TransactionExporter2 writes no
      // response element.
      if(responseEntry != null && responseEntry.getSize() != 0) {
         ByteLineStream response = open(zip, responseEntry.getName());
         HttpFields responseHeader = new HttpFields();
         responseHeader.read(response);
         transaction.setResponseHeader(responseHeader);
         transaction.setResponseHeaderSize(responseHeader.toByteArray().length);
         byte[] responseBody = response.readAllBytes();
         transaction.setResponseBody(responseBody);
         transaction.setResponseSize(responseBody.length);
      }

      FiddlerSessionTimers timers = fiddlerSession.sessionTimers;
      if(timers != null) {
         Date connected = parseTime(timers.clientConnected);
         // When clientConnected is missing or has no zone, the start time falls back to
         // clientBeginRequest; if that also fails, it is null.
         transaction.setStartTime(connected != null ? connected : parseTime(timers.clientBeginRequest));
         transaction.setRequestBeginTime(parseTime(timers.clientBeginRequest));
         transaction.setRequestCompleteTime(parseTime(timers.clientDoneRequest));
         transaction.setResponseBeginTime(parseTime(timers.serverBeginResponse));
         transaction.setEndTime(parseTime(timers.clientDoneResponse));
         // Unset durations stay 0, so DNS and connect times of 0 are kept and only negative ones
         // become null. The SSL duration needs a positive value, so 0 also gives null.
         transaction.setDnsDuration(timers.dnsTime >= 0 ? timers.dnsTime : null);
         transaction.setConnectDuration(timers.tcpConnectTime >= 0 ? timers.tcpConnectTime : null);
         transaction.setSslDuration(timers.httpsHandshakeTime > 0 ? timers.httpsHandshakeTime : null);
      }
      // Absent flags give null from the map, and parseAddress turns that into a null address.
      transaction.setKeptAlive(fiddlerSession.pipeReused);
      transaction.setClientAddress(parseAddress(fiddlerSession.flags.get("x-clientip")));
      transaction.setRemoteAddress(parseAddress(fiddlerSession.flags.get("x-hostip")));
      return transaction;
   }

   /**
    * The whole entry is copied into memory so its zip stream can be closed at once; the returned
    * stream no longer depends on the zip.
    */
   private static ByteLineStream open(ZipFile zip, String name) throws IOException {
      ZipEntry entry = zip.getEntry(name);
      InputStream in = zip.getInputStream(entry);
      try {
         return new ByteLineStream(new ByteArrayInputStream(in.readAllBytes()));
      } finally {
         in.close();
      }
   }

   /**
    * Fiddler writes times such as 2011-06-22T13:33:33.9375000+02:00; an unset time has no zone
    * and gives null.
    */
   private static Date parseTime(String time) {
      try {
         // OffsetDateTime.parse applies the offset, so +02:00 at 13:33:33 becomes 11:33:33 UTC.
         // Date.from keeps whole milliseconds only.
         return time != null ? Date.from(OffsetDateTime.parse(time).toInstant()) : null;
      } catch (DateTimeParseException e) {
         return null;
      }
   }

   private static InetAddress parseAddress(String address) {
      try {
         // an IPv6 address may carry the ::ffff: prefix of a mapped IPv4 one
         return address != null && address.length() > 0 ? InetAddress.getByName(address) : null;
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * The metadata of one Fiddler session.
    */
   static final class FiddlerSession {
      /**
       * Null until setSessionTimers is called; toTransaction then sets no times.
       */
      private FiddlerSessionTimers sessionTimers;
      /**
       * Flags keyed by name; a repeated name keeps its last value.
       */
      private final Map<String, String> flags = new HashMap<String, String>();
      private boolean pipeReused;

      void setSessionTimers(FiddlerSessionTimers sessionTimers) {
         this.sessionTimers = sessionTimers;
      }

      void setFlag(String name, String value) {
         flags.put(name, value);
      }

      void setPipeReused(String reused) {
         // Boolean.parseBoolean ignores case, so True gives true; anything else, including null,
         // gives false.
         this.pipeReused = Boolean.parseBoolean(reused);
      }
   }

   /**
    * The timestamps of a Fiddler session as written, and its durations in ms.
    */
   static final class FiddlerSessionTimers {
      private String clientConnected;
      private String clientBeginRequest;
      private String clientDoneRequest;
      private long gatewayTime;
      /**
       * Durations are plain longs and default to 0 when no setter is called, which matters for the
       * checks in toTransaction.
       */
      private long dnsTime;
      private long tcpConnectTime;
      private long httpsHandshakeTime;
      private String serverConnected;
      private String fiddlerBeginRequest;
      private String serverGotRequest;
      private String serverBeginResponse;
      private String serverDoneResponse;
      private String clientBeginResponse;
      private String clientDoneResponse;

      void setClientConnected(String clientConnected) {
         this.clientConnected = clientConnected;
      }

      void setClientBeginRequest(String clientBeginRequest) {
         this.clientBeginRequest = clientBeginRequest;
      }

      void setClientDoneRequest(String clientDoneRequest) {
         this.clientDoneRequest = clientDoneRequest;
      }

      void setGatewayTime(long gatewayTime) {
         this.gatewayTime = gatewayTime;
      }

      void setDnsTime(long dnsTime) {
         this.dnsTime = dnsTime;
      }

      void setTcpConnectTime(long tcpConnectTime) {
         this.tcpConnectTime = tcpConnectTime;
      }

      void setHttpsHandshakeTime(long httpsHandshakeTime) {
         this.httpsHandshakeTime = httpsHandshakeTime;
      }

      void setServerConnected(String serverConnected) {
         this.serverConnected = serverConnected;
      }

      void setFiddlerBeginRequest(String fiddlerBeginRequest) {
         this.fiddlerBeginRequest = fiddlerBeginRequest;
      }

      void setServerGotRequest(String serverGotRequest) {
         this.serverGotRequest = serverGotRequest;
      }

      void setServerBeginResponse(String serverBeginResponse) {
         this.serverBeginResponse = serverBeginResponse;
      }

      void setServerDoneResponse(String serverDoneResponse) {
         this.serverDoneResponse = serverDoneResponse;
      }

      void setClientBeginResponse(String clientBeginResponse) {
         this.clientBeginResponse = clientBeginResponse;
      }

      void setClientDoneResponse(String clientDoneResponse) {
         this.clientDoneResponse = clientDoneResponse;
      }
   }
}
