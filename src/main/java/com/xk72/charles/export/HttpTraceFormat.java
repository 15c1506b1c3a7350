/*
 * Sessions are both written to and read from a plain-text trace, so exportTransactions and
 * importSession must agree field for field. Export writes a start block, then for each transaction
 * a Fields block of metadata and byte lengths followed by the four raw sections. Import reads the
 * start block, then passes each block to readTransaction, which uses the lengths to take exactly
 * that many bytes off the same stream. formatTimestamp and parseTimestamp convert between Date and
 * timestamp text, and the small null-passing helpers keep absent values out of a block so they
 * come back absent after reading.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.ByteLineStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Header names and the timestamp conversion for the HTTP trace format, which it writes and reads.
 * A trace starts with a block naming its version and generator; each transaction is then a block
 * of "Name: value" lines ended by an empty line, followed by the request header, request body,
 * response header and response body, whose lengths in bytes the block gives.
 */
public final class HttpTraceFormat extends AbstractSessionExporter implements SessionImporter {
   private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
   private static String GENERATOR_HEADER = "Generator";
   private static String TRACE_VERSION = "1.0";
   private static String TRACE_VERSION_HEADER = "HTTP-Trace-Version";
   private static String RESPONSE_BODY_HEADER = "Response-Body";
   private static String REQUEST_BODY_HEADER = "Request-Body";
   private static String RESPONSE_HEADERS_HEADER = "Response-Header";
   private static String REQUEST_HEADERS_HEADER = "Request-Header";
   private static String RESPONSE_BODY_DECODED_HEADER = "Response-Body-Decoded";
   private static String REQUEST_BODY_DECODED_HEADER = "Request-Body-Decoded";
   private static String EXCEPTION_HEADER = "Exception";
   private static String RESPONSE_BODY_SIZE_HEADER = "Response-Body-Size";
   private static String REQUEST_BODY_SIZE_HEADER = "Request-Body-Size";
   private static String RESPONSE_HEADER_SIZE_HEADER = "Response-Header-Size";
   private static String REQUEST_HEADER_SIZE_HEADER = "Request-Header-Size";
   private static String END_TIME_HEADER = "End-Time";
   private static String DNS_DURATION_HEADER = "DNS-Duration";
   private static String CONNECT_DURATION_HEADER = "Connect-Duration";
   private static String REQUEST_BEGIN_TIME_HEADER = "Request-Begin-Time";
   private static String REQUEST_TIME_HEADER = "Request-Time";
   private static String RESPONSE_TIME_HEADER = "Response-Time";
   private static String START_TIME_HEADER = "Start-Time";
   private static String CLIENT_ADDRESS_HEADER = "Client-Address";
   private static String REMOTE_ADDRESS_HEADER = "Remote-Address";
   private static String FILE_HEADER = "File";
   private static String PORT_HEADER = "Port";
   private static String HOST_HEADER = "Host";
   private static String PROTOCOL_HEADER = "Protocol";
   private static String PROTOCOL_VERSION_HEADER = "Protocol-Version";
   private static String METHOD_HEADER = "Method";

   // inserts a colon into the zone offset, e.g. +0100 becomes +01:00
   public static String formatTimestamp(Date date) {
      String formatted = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).format(date);
      // Z always yields a sign and four digits, so splitting two characters from the end puts the
      // colon between hours and minutes.
      return formatted = formatted.substring(0, formatted.length() - 2) + ":" + formatted.substring(formatted.length() - 2);
   }

   // removes the colon from the zone offset before parsing
   public static Date parseTimestamp(String text) throws ParseException {
      // Requires the colon form written by formatTimestamp, since the third character from the end
      // is dropped whatever it is.
      String withoutColon = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
      return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).parse(withoutColon);
   }

   @Override
   public final String getFileExtension() {
      return "trace";
   }

   @Override
   public final String getDisplayName() {
      return "HTTP Trace";
   }

   @Override
   public final void exportTransactions(TransactionCollector collector, OutputStream out) throws IOException {
      Fields start = new Fields();
      start.addField(TRACE_VERSION_HEADER, TRACE_VERSION);
      // Import checks the start block only for the version header and never reads the generator.
      start.addField(GENERATOR_HEADER, "Proxy");
      start.write(out);
      for (Transaction t : collector.getTransactions()) {
         // Headers are serialized once so the lengths in the block match the bytes written after
         // it exactly; a missing header or body becomes zero bytes.
         byte[] requestHeader = t.getRequestHeader() != null ? t.getRequestHeader().toByteArray() : new byte[0];
         byte[] requestBody = body(t.getRequestBody());
         byte[] responseHeader = t.getResponseHeader() != null ? t.getResponseHeader().toByteArray() : new byte[0];
         byte[] responseBody = body(t.getResponseBody());
         Fields block = new Fields();
         add(block, METHOD_HEADER, t.getMethod());
         add(block, PROTOCOL_VERSION_HEADER, t.getProtocolVersion());
         add(block, PROTOCOL_HEADER, t.getProtocol());
         add(block, HOST_HEADER, t.getHost());
         add(block, PORT_HEADER, t.getPort());
         add(block, FILE_HEADER, t.getFile());
         // Addresses are stored as literal IPs, which address() turns back into InetAddress
         // objects on import.
         add(block, REMOTE_ADDRESS_HEADER, t.getRemoteAddress() != null ? t.getRemoteAddress().getHostAddress() : null);
         add(block, CLIENT_ADDRESS_HEADER, t.getClientAddress() != null ? t.getClientAddress().getHostAddress() : null);
         add(block, START_TIME_HEADER, time(t.getStartTime()));
         add(block, DNS_DURATION_HEADER, t.getDnsDuration());
         add(block, CONNECT_DURATION_HEADER, t.getConnectDuration());
         add(block, REQUEST_BEGIN_TIME_HEADER, time(t.getRequestBeginTime()));
         add(block, REQUEST_TIME_HEADER, time(t.getRequestCompleteTime()));
         add(block, RESPONSE_TIME_HEADER, time(t.getResponseBeginTime()));
         add(block, END_TIME_HEADER, time(t.getEndTime()));
         add(block, REQUEST_HEADER_SIZE_HEADER, t.getRequestHeaderSize());
         add(block, RESPONSE_HEADER_SIZE_HEADER, t.getResponseHeaderSize());
         add(block, REQUEST_BODY_SIZE_HEADER, t.getRequestSize());
         add(block, RESPONSE_BODY_SIZE_HEADER, t.getResponseSize());
         // Newlines are replaced so the exception text fits on one Name: value line and cannot end
         // the block early.
         add(block, EXCEPTION_HEADER, t.getException() != null ? t.getException().toString().replace('\n', ' ') : null);
         add(block, REQUEST_BODY_DECODED_HEADER, t.isRequestBodyDecoded());
         add(block, RESPONSE_BODY_DECODED_HEADER, t.isResponseBodyDecoded());
         // readTransaction uses these four lengths to split the sections, so they must stay the
         // byte counts of the arrays written below.
         add(block, REQUEST_HEADERS_HEADER, requestHeader.length);
         add(block, REQUEST_BODY_HEADER, requestBody.length);
         add(block, RESPONSE_HEADERS_HEADER, responseHeader.length);
         add(block, RESPONSE_BODY_HEADER, responseBody.length);
         block.write(out);
         // Section order must match the reading order in readTransaction: request header, request
         // body, response header, response body.
         out.write(requestHeader);
         out.write(requestBody);
         out.write(responseHeader);
         out.write(responseBody);
      }
   }

   @Override
   public final Session importSession(File file, Session session) throws IOException {
      if (session == null) {
         session = new Session();
      }
      // The stream is closed in the finally block whether reading succeeds or fails.
      ByteLineStream in = new ByteLineStream(new BufferedInputStream(new FileInputStream(file)));
      try {
         Fields start = new Fields();
         start.read(in);
         // Any file whose first block lacks HTTP-Trace-Version is rejected before transactions are
         // read.
         if (start.get(TRACE_VERSION_HEADER) == null) {
            throw new IOException(file + " is not an HTTP trace");
         }
         while (true) {
            Fields block = new Fields();
            try {
               // End of file while reading a block marks the end of the trace, so a trace with no
               // transactions gives an empty session.
               block.read(in);
            } catch (EOFException e) {
               break;
            }
            session.addTransaction(readTransaction(block, in));
         }
      } catch (ParseException | NumberFormatException e) {
         // Bad timestamps and numbers are reported as an IOException naming the file, keeping to
         // importSession's declared exception type.
         throw new IOException("Failed to read " + file + ": " + e.getMessage(), e);
      } finally {
         in.close();
      }
      return session;
   }

   private static Transaction readTransaction(Fields block, ByteLineStream in) throws IOException, ParseException {
      Transaction t = new Transaction();
      // Any Exception field marks the transaction as failed; otherwise it is treated as complete.
      t.setStatus(block.get(EXCEPTION_HEADER) != null ? ProxyEvent.STATUS_EXCEPTION : ProxyEvent.STATUS_COMPLETE);
      t.setMethod(block.get(METHOD_HEADER));
      t.setProtocolVersion(block.get(PROTOCOL_VERSION_HEADER));
      t.setProtocol(block.get(PROTOCOL_HEADER));
      t.setHost(block.get(HOST_HEADER));
      // An absent port reads as -1, and absent sizes below read as 0.
      t.setPort(block.getIntField(PORT_HEADER, -1));
      t.setFile(block.get(FILE_HEADER));
      t.setRemoteAddress(address(block.get(REMOTE_ADDRESS_HEADER)));
      t.setClientAddress(address(block.get(CLIENT_ADDRESS_HEADER)));
      t.setStartTime(date(block.get(START_TIME_HEADER)));
      // Durations are null rather than 0 when absent, matching export, which omits null durations.
      t.setDnsDuration(block.get(DNS_DURATION_HEADER) != null ? block.getLongField(DNS_DURATION_HEADER) : null);
      t.setConnectDuration(block.get(CONNECT_DURATION_HEADER) != null ? block.getLongField(CONNECT_DURATION_HEADER) : null);
      t.setRequestBeginTime(date(block.get(REQUEST_BEGIN_TIME_HEADER)));
      t.setRequestCompleteTime(date(block.get(REQUEST_TIME_HEADER)));
      t.setResponseBeginTime(date(block.get(RESPONSE_TIME_HEADER)));
      t.setEndTime(date(block.get(END_TIME_HEADER)));
      t.setRequestHeaderSize(block.getIntField(REQUEST_HEADER_SIZE_HEADER, 0));
      t.setResponseHeaderSize(block.getIntField(RESPONSE_HEADER_SIZE_HEADER, 0));
      t.setRequestSize(block.getLongField(REQUEST_BODY_SIZE_HEADER, 0));
      t.setResponseSize(block.getLongField(RESPONSE_BODY_SIZE_HEADER, 0));
      if (block.get(EXCEPTION_HEADER) != null) {
         // Only the message text survives, and the exception comes back as an IOException whatever
         // its type was.
         t.setException(new IOException(block.get(EXCEPTION_HEADER)));
      }
      // parseBoolean gives false for a missing field.
      t.setRequestBodyDecoded(Boolean.parseBoolean(block.get(REQUEST_BODY_DECODED_HEADER)));
      t.setResponseBodyDecoded(Boolean.parseBoolean(block.get(RESPONSE_BODY_DECODED_HEADER)));
      // Sections must be read in this order, each consuming exactly its stated length from the
      // shared stream.
      t.setRequestHeader(header(in, block.getIntField(REQUEST_HEADERS_HEADER, 0)));
      t.setRequestBody(in.readNBytes(block.getIntField(REQUEST_BODY_HEADER, 0)));
      t.setResponseHeader(header(in, block.getIntField(RESPONSE_HEADERS_HEADER, 0)));
      t.setResponseBody(in.readNBytes(block.getIntField(RESPONSE_BODY_HEADER, 0)));
      return t;
   }

   /**
    * Null for a header of no bytes.
    */
   private static HttpFields header(ByteLineStream in, int length) throws IOException {
      // Export writes zero bytes for a null header, so a length of zero gives back null.
      if (length == 0) {
         return null;
      }
      HttpFields header = new HttpFields();
      // Parsing a copy of exactly length bytes keeps the header reader from consuming any of the
      // body after it.
      header.read(new ByteLineStream(new ByteArrayInputStream(in.readNBytes(length))));
      return header;
   }

   private static byte[] body(byte[] body) {
      return body != null ? body : new byte[0];
   }

   private static void add(Fields block, String name, Object value) {
      if (value != null) {
         // Null values are left out of the block, so import sees the field as absent; other values
         // go in as their String.valueOf text.
         block.addField(name, String.valueOf(value));
      }
   }

   private static String time(Date date) {
      return date != null ? formatTimestamp(date) : null;
   }

   private static Date date(String text) throws ParseException {
      return text != null ? parseTimestamp(text) : null;
   }

   private static InetAddress address(String address) throws IOException {
      return address != null ? InetAddress.getByName(address) : null;
   }
}
