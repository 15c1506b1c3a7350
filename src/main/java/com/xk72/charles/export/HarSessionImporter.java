/*
 * Reads a HAR (HTTP Archive) JSON file into Transactions with a streaming Gson JsonReader, so the
 * file is walked once in key order rather than loaded as a tree. importSession finds log, readLog
 * finds entries, and readEntries builds one Transaction per entry by passing request, response and
 * timings to their own readers, which fill the same Transaction in place. Because keys are handled
 * in the order they appear, some steps wait until an object closes: timings are applied after the
 * entry, and the request and response first lines are built after their objects end.
 */
package com.xk72.charles.export;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.xk72.charles.lib.AbstractBodyBuilder;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.FormBodyBuilder;
import com.xk72.charles.lib.UrlDecoder;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartBoundary;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public final class HarSessionImporter implements SessionImporter {
   private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZ";

   public HarSessionImporter() {
   }

   @Override
   public final Session importSession(File file, Session session) throws IOException {
      // With a null session a new one is returned; otherwise the entries are added to the given
      // session, which is also the return value.
      if(session == null) {
         session = new Session();
      }

      // Closing the reader in the finally block also closes the file stream under it, even when
      // parsing fails.
      JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

      try {
         reader.beginObject();

         while(reader.hasNext()) {
            String name = reader.nextName();
            // Only the log member is read; every other top-level key is skipped with its whole
            // value.
            if("log".equals(name)) {
               this.readLog(reader, session);
            } else {
               reader.skipValue();
            }
         }

         reader.endObject();
      } finally {
         reader.close();
      }

      return session;
   }

   /**
    * Creator members are read and discarded, entries is read, and version and any other key fall
    * through to the skipValue at the end of the loop.
    */
   private void readLog(JsonReader reader, Session session) throws IOException {
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if(!"version".equals(name)) {
            if("creator".equals(name)) {
               reader.beginObject();

               while(reader.hasNext()) {
                  String creatorName = reader.nextName();
                  if(!"name".equals(creatorName)) {
                     "version".equals(creatorName);
                  }

                  reader.skipValue();
               }

               reader.endObject();
               continue;
            }

            if("entries".equals(name)) {
               this.readEntries(reader, session);
               continue;
            }
         }

         reader.skipValue();
      }

      reader.endObject();
   }

   /**
    * Entries are added to the session in array order.
    */
   private void readEntries(JsonReader reader, Session session) throws IOException {
      reader.beginArray();

      while(reader.hasNext()) {
         // Every entry starts with status 80, which a _charlesStatus in the response replaces.
         Transaction transaction;
         (transaction = new Transaction()).setStatus(80);
         // Timings are only kept here and applied after the entry closes, because applyTo needs
         // the start and end times, which the entry may list after its timings.
         TransactionTimings timings = null;
         reader.beginObject();

         while(reader.hasNext()) {
            String name = reader.nextName();
            if("startedDateTime".equals(name)) {
               try {
                  transaction.setStartTime(parseIsoDate(reader.nextString()));
                  // The request is taken to begin when the entry starts.
                  transaction.setRequestBeginTime(transaction.getStartTime());
               } catch (ParseException e) {
                  throw new JsonParseException(e.getMessage(), e);
               }
            } else if("time".equals(name)) {
               // Rounds to whole milliseconds (1234.6 becomes 1235) and adds that to the start
               // time; startedDateTime must come before time in the entry, since the start time is
               // read here.
               long duration = Math.round(reader.nextDouble());
               transaction.setEndTime(new Date(transaction.getStartTime().getTime() + duration));
            } else if("request".equals(name)) {
               this.readRequest(reader, transaction);
            } else if("response".equals(name)) {
               this.readResponse(reader, transaction);
            } else if("serverIPAddress".equals(name)) {
               // For a literal IP address getByName does no lookup, but a host name here would be
               // resolved.
               transaction.setRemoteAddress(InetAddress.getByName(reader.nextString()));
            } else if("comment".equals(name)) {
               transaction.appendNotes(reader.nextString());
            } else if("timings".equals(name)) {
               timings = this.readTimings(reader, transaction);
            } else {
               reader.skipValue();
            }
         }

         reader.endObject();
         if(timings != null) {
            // By now the start, request begin and end times are set, whatever order the entry's
            // keys had.
            timings.applyTo(transaction);
         }

         session.addTransaction(transaction);
      }

      reader.endArray();
   }

   private void readEntry(JsonReader reader, Session session) throws IOException {
      Transaction transaction;
      (transaction = new Transaction()).setStatus(80);
      TransactionTimings timings = null;
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if("startedDateTime".equals(name)) {
            try {
               transaction.setStartTime(parseIsoDate(reader.nextString()));
               transaction.setRequestBeginTime(transaction.getStartTime());
            } catch (ParseException e) {
               throw new JsonParseException(e.getMessage(), e);
            }
         } else if("time".equals(name)) {
            long duration = Math.round(reader.nextDouble());
            transaction.setEndTime(new Date(transaction.getStartTime().getTime() + duration));
         } else if("request".equals(name)) {
            this.readRequest(reader, transaction);
         } else if("response".equals(name)) {
            this.readResponse(reader, transaction);
         } else if("serverIPAddress".equals(name)) {
            transaction.setRemoteAddress(InetAddress.getByName(reader.nextString()));
         } else if("comment".equals(name)) {
            transaction.appendNotes(reader.nextString());
         } else if("timings".equals(name)) {
            timings = this.readTimings(reader, transaction);
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
      if(timings != null) {
         timings.applyTo(transaction);
      }

      session.addTransaction(transaction);
   }

   /**
    * Tries the full ISO 8601 form with fraction and zone first; on failure it tries a pattern with
    * no fraction, and if that fails too the ISO error message is reported as a ParseException at
    * offset 0.
    */
   private static Date parseIsoDate(String text) throws ParseException {
      DateTimeFormatter formatter = ISODateTimeFormat.dateTime();

      try {
         return formatter.parseDateTime(text).toDate();
      } catch (IllegalArgumentException isoError) {
         // fall back to a timestamp without milliseconds
         try {
            return (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")).parse(text);
         } catch (ParseException fallbackError) {
            throw new ParseException(isoError.getMessage(), 0);
         }
      }
   }

   /**
    * DNS, connect and SSL go straight onto the transaction, while send, wait and receive are
    * returned for applyTo, which needs the entry's start and end times.
    */
   private TransactionTimings readTimings(JsonReader reader, Transaction transaction) throws IOException {
      Long send = null;
      Long wait = null;
      Long receive = null;
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if("dns".equals(name)) {
            transaction.setDnsDuration(readDuration(reader));
         } else if("connect".equals(name)) {
            transaction.setConnectDuration(readDuration(reader));
         } else if("ssl".equals(name)) {
            transaction.setSslDuration(readDuration(reader));
         } else if("send".equals(name)) {
            send = readDuration(reader);
         } else if("wait".equals(name)) {
            wait = readDuration(reader);
         } else if("receive".equals(name)) {
            receive = readDuration(reader);
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
      // keep the SSL handshake out of the connect duration
      if(transaction.getConnectDuration() != null && transaction.getSslDuration() != null) {
         // The handshake is taken to be part of connect, so connect 120 and ssl 80 leave a connect
         // duration of 40.
         transaction.setConnectDuration(transaction.getConnectDuration().longValue() - transaction.getSslDuration().longValue());
      }

      return new TransactionTimings(send, wait, receive);
   }

   // -1 marks a timing that does not apply
   private static Long readDuration(JsonReader reader) throws IOException {
      long duration;
      // The value is rounded first, so -1.4 also becomes -1 and reads as null, as does any value
      // that rounds to -1.
      return (duration = Math.round(reader.nextDouble())) == -1L?null:Long.valueOf(duration);
   }

   /**
    * Keys are handled in file order, so headers must come before postData for a multipart boundary
    * to be found.
    */
   private void readRequest(JsonReader reader, Transaction transaction) throws IOException {
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if("method".equals(name)) {
            transaction.setMethod(reader.nextString());
         } else if("headers".equals(name)) {
            transaction.setRequestHeader(readHeaders(reader));
         } else {
            int size;
            if("headersSize".equals(name)) {
               // Negative sizes, such as -1 for unknown, are skipped so the transaction keeps its
               // earlier value.
               if((size = reader.nextInt()) >= 0) {
                  transaction.setRequestHeaderSize(size);
               }
            } else if("bodySize".equals(name)) {
               if((size = reader.nextInt()) >= 0) {
                  transaction.setRequestSize(size);
               }
            } else if("url".equals(name)) {
               // A malformed url throws MalformedURLException, an IOException, which ends the
               // whole import.
               transaction.setURL(new URL(reader.nextString()));
            } else if("httpVersion".equals(name)) {
               transaction.setProtocolVersion(reader.nextString());
            } else if("queryString".equals(name)) {
               transaction.setQuery(readQueryString(reader));
            } else if("postData".equals(name)) {
               readPostData(reader, transaction);
            } else {
               reader.skipValue();
            }
         }
      }

      reader.endObject();
      // The line is built after the object closes because method, url, httpVersion and headers can
      // come in any order; without a protocol version it ends in HTTP/1.1.
      if(transaction.getMethod() != null && transaction.getFile() != null && transaction.getRequestHeader() != null) {
         Fields requestHeader = transaction.getRequestHeader();
         HttpFields fields;
         (fields = new HttpFields()).concat(requestHeader);
         fields.setFirstLine(transaction.getMethod() + " " + transaction.getFile() + (transaction.getProtocolVersion() != null?" " + transaction.getProtocolVersion():" HTTP/1.1"));
         transaction.setRequestHeader(fields);
      }

   }

   private void readResponse(JsonReader reader, Transaction transaction) throws IOException {
      // -1 marks a missing status; the status line is only built when status, statusText and
      // headers are all present.
      int status = -1;
      String statusText = null;
      String httpVersion = null;
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if("_charlesStatus".equals(name)) {
            transaction.setStatus(Transaction.parseStatus(reader.nextString()));
         } else if("status".equals(name)) {
            status = reader.nextInt();
         } else if("statusText".equals(name)) {
            statusText = reader.nextString();
         } else if("httpVersion".equals(name)) {
            httpVersion = reader.nextString();
         } else if("headers".equals(name)) {
            transaction.setResponseHeader(readHeaders(reader));
         } else if("headersSize".equals(name)) {
            // Unlike the request, response sizes are stored even when negative.
            transaction.setResponseHeaderSize(reader.nextInt());
         } else if("bodySize".equals(name)) {
            transaction.setResponseSize(reader.nextInt());
         } else if("content".equals(name)) {
            readContent(reader, transaction);
         } else if("comment".equals(name)) {
            transaction.appendNotes(reader.nextString());
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
      if(httpVersion == null) {
         // Falls back to the request's protocol version and then to HTTP/1.1, so status 404, text
         // Not Found and a request version of HTTP/1.0 give HTTP/1.0 404 Not Found.
         httpVersion = transaction.getProtocolVersion();
      }

      if(status != -1 && statusText != null && transaction.getResponseHeader() != null) {
         Fields responseHeader = transaction.getResponseHeader();
         HttpFields fields;
         (fields = new HttpFields()).concat(responseHeader);
         fields.setFirstLine((httpVersion != null?httpVersion:"HTTP/1.1") + " " + status + " " + statusText);
         transaction.setResponseHeader(fields);
      }

   }

   private static void readPostData(JsonReader reader, Transaction transaction) throws IOException {
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if("params".equals(name)) {
            // Parameters start as a plain form body and switch to multipart on the first one with
            // a fileName or contentType.
            AbstractBodyBuilder builder = new FormBodyBuilder();
            reader.beginArray();

            while(reader.hasNext()) {
               String paramName = null;
               String value = null;
               String fileName = null;
               String contentType = null;
               reader.beginObject();

               while(reader.hasNext()) {
                  String key = reader.nextName();
                  if("name".equals(key)) {
                     paramName = reader.nextString();
                  } else if("value".equals(key)) {
                     value = reader.nextString();
                  } else if("fileName".equals(key)) {
                     fileName = reader.nextString();
                  } else if("contentType".equals(key)) {
                     contentType = reader.nextString();
                  } else {
                     reader.skipValue();
                  }
               }

               reader.endObject();
               MultipartBodyBuilder multipart;
               // files and typed parts need a multipart body
               if(fileName != null) {
                  MultipartAttachment attachment;
                  (attachment = new MultipartAttachment()).setClientFileName(fileName);
                  // An uploaded file's value is taken as Base64 and decoded into the attachment's
                  // bytes.
                  attachment.setBytes(Base64Codec.decode(value));
                  if(builder instanceof MultipartBodyBuilder) {
                     multipart = (MultipartBodyBuilder)builder;
                  } else {
                     multipart = new MultipartBodyBuilder();
                     if(transaction.getRequestHeader() != null) {
                        // The boundary comes from the request's Content-Type header, so it is only
                        // found when headers were read earlier in the request object.
                        multipart.setBoundary(MultipartBoundary.parse(ContentHeaders.getContentType(transaction.getRequestHeader())));
                     }

                     // Fields collected before the switch are carried into the multipart builder,
                     // and later parameters keep going to it.
                     multipart.addParameters(builder.getParameters());
                     builder = multipart;
                  }

                  multipart.addPart(new MultipartNameValue(paramName, attachment, contentType));
               } else if(contentType != null) {
                  if(builder instanceof MultipartBodyBuilder) {
                     multipart = (MultipartBodyBuilder)builder;
                  } else {
                     multipart = new MultipartBodyBuilder();
                     if(transaction.getRequestHeader() != null) {
                        multipart.setBoundary(MultipartBoundary.parse(ContentHeaders.getContentType(transaction.getRequestHeader())));
                     }

                     multipart.addParameters(builder.getParameters());
                     builder = multipart;
                  }

                  multipart.addPart(new MultipartNameValue(paramName, value, contentType));
               } else {
                  // Parameters with neither a file name nor a content type stay plain fields, even
                  // once the body is multipart.
                  builder.addField(paramName, (Object)value);
               }
            }

            reader.endArray();
            transaction.setRequestBody(builder.toByteArray());
            transaction.setRequestBodyDecoded(true);
         } else if("text".equals(name)) {
            // If a postData object has both params and text, whichever comes last sets the body.
            transaction.setRequestBody(reader.nextString().getBytes("UTF-8"));
            transaction.setRequestBodyDecoded(true);
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
   }

   private static void readContent(JsonReader reader, Transaction transaction) throws IOException {
      reader.beginObject();
      String text = null;
      String encoding = null;

      while(reader.hasNext()) {
         String name = reader.nextName();
         if("text".equals(name)) {
            text = reader.nextString();
         } else if("encoding".equals(name)) {
            encoding = reader.nextString();
         } else {
            reader.skipValue();
         }
      }

      reader.endObject();
      if(text != null) {
         // Only an encoding of exactly base64 is decoded; any other or missing encoding stores the
         // text as UTF-8 bytes.
         if("base64".equals(encoding)) {
            transaction.setResponseBody(Base64Codec.decode(text));
         } else {
            transaction.setResponseBody(text.getBytes("UTF-8"));
         }

         // Content without text leaves the response body and its decoded flag unchanged.
         transaction.setResponseBodyDecoded(true);
      }

   }

   private static String readQueryString(JsonReader reader) throws IOException {
      StringBuilder builder = new StringBuilder();
      reader.beginArray();

      while(reader.hasNext()) {
         String name = null;
         String value = null;
         reader.beginObject();

         while(reader.hasNext()) {
            String key = reader.nextName();
            if("name".equals(key)) {
               name = reader.nextString();
            } else if("value".equals(key)) {
               value = reader.nextString();
            } else {
               reader.skipValue();
            }
         }

         reader.endObject();
         // Each pair becomes name=value followed by '&', so pairs a=1 and b=2, when convert leaves
         // them unchanged, give a=1&b=2& before the trim below.
         builder.append(UrlDecoder.convert(name));
         builder.append('=');
         builder.append(UrlDecoder.convert(value));
         builder.append('&');
      }

      reader.endArray();
      // drop the trailing '&'
      if(builder.length() > 0) {
         builder.setLength(builder.length() - 1);
         return builder.toString();
      } else {
         // An empty queryString array gives null rather than an empty string.
         return null;
      }
   }

   private static Fields readHeaders(JsonReader reader) throws IOException {
      Fields fields = new Fields();

      reader.beginArray();

      while(reader.hasNext()) {
         String name = null;
         String value = null;
         reader.beginObject();

         while(reader.hasNext()) {
            String key = reader.nextName();
            if("name".equals(key)) {
               name = reader.nextString();
            } else if("value".equals(key)) {
               value = reader.nextString();
            } else {
               reader.skipValue();
            }
         }

         reader.endObject();
         // Entries without a name are dropped, and a missing value is passed on as null.
         if(name != null) {
            fields.addField(name, value);
         }
      }

      reader.endArray();
      return fields;
   }

   private static void skipObject(JsonReader reader) throws IOException {
      reader.beginObject();

      while(reader.hasNext()) {
         String name = reader.nextName();
         if(!"name".equals(name)) {
            "version".equals(name);
         }

         reader.skipValue();
      }

      reader.endObject();
   }
}
