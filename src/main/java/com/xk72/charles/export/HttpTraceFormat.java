package com.xk72.charles.export;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Header names and the timestamp conversion for the HTTP trace format.
 */
public final class HttpTraceFormat {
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
      // A new formatter on each call, since SimpleDateFormat is not thread-safe.
      String formatted = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).format(date);
      // Pattern letter Z always ends in four offset digits, so the last two are the minutes.
      return formatted = formatted.substring(0, formatted.length() - 2) + ":" + formatted.substring(formatted.length() - 2);
   }

   // removes the colon from the zone offset before parsing
   public static Date parseTimestamp(String text) throws ParseException {
      // The colon must sit exactly three characters from the end, so "+01:00" becomes "+0100". A
      // string shorter than three characters throws StringIndexOutOfBoundsException.
      String withoutColon = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
      return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).parse(withoutColon);
   }
}
