/*
 * Writes captured transactions as an HTTP Archive (HAR 1.2) JSON document. exportTransactions
 * sorts the transactions, wraps the stream in a UTF-8 writer and hands one JSONWriter to writeHar.
 * writeHar emits the log header and one entry per finished transaction, filling each entry through
 * writeRequest, writeResponse and writeTimings. Those methods share small helpers for headers,
 * cookies, form parameters and multipart parts. Every method streams into the same JSONWriter, so
 * each must close exactly the objects and arrays it opens, and keys are written in the order the
 * calls are made.
 */
package com.xk72.charles.export;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.ErrorMessages;
import com.xk72.charles.lib.UrlEncodedParams;
import com.xk72.charles.lib.cookies.RequestCookie;
import com.xk72.charles.lib.cookies.SetCookie;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.model.StartTimeComparator;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.model.TransactionTimings;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.codec.Base64Codec;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONWriter;

public class HarExporter extends AbstractSessionExporter {
  /**
   * Returned as the file extension; the display name comes from description below.
   */
  private static String formatName = "har";
  private static String description = "HTTP Archive";

  /**
   * Written as log.version, the HAR format version, which is separate from the application version
   * written under creator.
   */
  private static final String version = "1.2";

  @Override
  public final String getFileExtension() {
    return formatName;
  }

  @Override
  public final String getDisplayName() {
    return description;
  }

  @Override
  public final void exportTransactions(TransactionCollector collector, OutputStream outputStream) throws IOException {
    List<Transaction> transactions = collector.getTransactions();
    // Collections.sort reorders the list it is given, so entries come out in ascending start time
    // whatever order the collector held them in.
    Collections.sort(transactions, new StartTimeComparator());

    OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
    // JSONWriter writes straight to the writer as each call is made; nothing is built in memory,
    // so output is produced in the same order as the calls.
    JSONWriter json = new JSONWriter(writer);

    try {
      writeHar(json, transactions);
    } catch (JSONException e) {
      // JSON errors are rethrown as IOException so callers handle a single failure type. On this
      // path the writer is not closed.
      throw new IOException(e);
    }

    // Closing flushes whatever the UTF-8 writer still buffers and also closes the given output
    // stream. Without it, the end of the JSON may never reach the stream.
    writer.close();
  }

  private void writeHar(JSONWriter json, List<Transaction> transactions) {
    json.object();
    json.key("log");
    json.object();

    json.key("version").value(version);
    json.key("creator").object().key("name").value("Charles Proxy").key("version").value(CharlesContext.getInstance().getVersionName());
    json.endObject();

    json.key("entries");
    json.array();
    for (Transaction transaction : transactions) {
      // Entries need both a start and an end for startedDateTime and time, so transactions missing
      // either are left out of the archive entirely.
      if (transaction.getStartTime() == null || transaction.getEndTime() == null) {
        continue;
      }

      json.object();
      // The date is printed in ISO 8601 with milliseconds and the zone offset of the default time
      // zone. For time, take start 0, request begin 300, dns 20, connect 30, ssl 50 and end 1000:
      // blocked is 300-20-30-50 = 200, so time is 1000-200 = 800.
      json.key("startedDateTime").value(ISODateTimeFormat.dateTime().print(new DateTime(transaction.getStartTime())));
      // total time, excluding the blocked time before the request began (dns, connect and ssl stay included)
      json.key("time").value((transaction.getEndTime().getTime() - transaction.getStartTime().getTime()) - ((transaction.getRequestBeginTime() != null) ?
          (transaction.getRequestBeginTime().getTime() - transaction.getStartTime().getTime()) - ((transaction.getDnsDuration() != null) ? transaction.getDnsDuration() : 0) - ((transaction.getConnectDuration() != null) ? transaction.getConnectDuration() : 0) - ((transaction.getSslDuration() != null) ? transaction.getSslDuration() : 0) : 0));

      json.key("request");
      writeRequest(transaction, json);

      json.key("response");
      writeResponse(transaction, json);

      // serverIPAddress and comment are optional in HAR, so each key is written only when its
      // value exists.
      if (transaction.getRemoteAddress() != null) {
        json.key("serverIPAddress").value(transaction.getRemoteAddress().getHostAddress());
      }
      if (transaction.getNotes() != null) {
        json.key("comment").value(transaction.getNotes());
      }
      // HAR requires a cache object on every entry; it is written empty because no cache data is
      // recorded.
      json.key("cache").object().endObject();

      json.key("timings");
      writeTimings(transaction, json);

      json.endObject();
    }
    json.endArray();

    json.endObject();
    json.endObject();
  }

  private static void writeTimings(Transaction transaction, JSONWriter json) {
    json.object();
    // Each timing uses -1, HAR's value for "not applicable", when its duration was not measured.
    json.key("dns").value((transaction.getDnsDuration() != null) ? transaction.getDnsDuration() : -1);
    // HAR counts ssl time inside connect, so the two are added: connect 30 with ssl 50 gives
    // connect 80 and ssl 50. If connect is missing, -1 is written even when ssl is known.
    json.key("connect").value((transaction.getConnectDuration() != null) ? transaction.getConnectDuration() + ((transaction.getSslDuration() != null) ? transaction.getSslDuration() : 0) : -1);
    json.key("ssl").value((transaction.getSslDuration() != null) ? transaction.getSslDuration() : -1);
    // Each TransactionTimings call gets -1 as its fallback, the same marker used for the absent
    // durations above.
    json.key("send").value(TransactionTimings.requestDuration(transaction, -1l));
    json.key("wait").value(TransactionTimings.responseDuration(transaction, -1l));
    json.key("receive").value(TransactionTimings.responseToEndDuration(transaction, -1l));
    json.endObject();
  }

  private void writeRequest(Transaction transaction, JSONWriter json) {
    json.object();
    json.key("method").value(transaction.getMethod());

    String url;
    try {
      url = transaction.toURL().toString();
    } catch (MalformedURLException e) {
      // a tunnel to a port of no known protocol has no URL: it is written as the raw socket it
      // relays, as a port forward is, so that the archive opens again
      url = "socket://" + transaction.getHost() + ":" + transaction.getPort();
    }
    json.key("url").value(url);
    // as in the response, a string that is empty when the version is unknown, as for a port forward
    json.key("httpVersion").value((transaction.getProtocolVersion() != null) ? transaction.getProtocolVersion() : "");
    json.key("cookies");
    writeCookies(transaction.getRequestHeader(), json);
    json.key("headers");
    writeHeaders(transaction.getRequestHeader(), json);

    // queryString is required by HAR, so an empty array is written when there is no query.
    if (transaction.getQuery() != null) {
      json.key("queryString");
      UrlEncodedParams params = UrlEncodedParams.fromQuery(transaction);
      writeFormParams(params, json);
    }
    else {
      json.key("queryString");
      json.array();
      json.endArray();
    }

    if (transaction.hasRequestBody()) {
      json.key("postData");
      json.object();
      // With no request header, postData stays an empty object: no mimeType, params or text.
      if (transaction.getRequestHeader() != null) {
        String mimeType = ContentHeaders.getContentType(transaction.getRequestHeader());
        // empty when there is no content type, as for the bytes sent through a tunnel
        json.key("mimeType").value((mimeType != null) ? mimeType : "");
        // URL-encoded bodies are decoded with the header's charset and written as params.
        // Multipart bodies are also written as params. Any other body is written as plain text.
        if (UrlEncodedParams.isUrlEncoded(transaction.getRequestHeader())) {
          UrlEncodedParams params = new UrlEncodedParams(transaction.getDecodedRequestBodyAsString(), ContentHeaders.getCharset(transaction.getRequestHeader()));
          json.key("params");
          writeFormParams(params, json);
        } else if (MultipartBody.isMultipart(transaction.getRequestHeader())) {
          // If the multipart body cannot be read, the IOException is dropped and postData keeps
          // only its mimeType, so one bad body does not stop the export.
          try {
            MultipartBody multipartBody = new MultipartBody(transaction.getDecodedRequestBodyStream(), ContentHeaders.getContentType(transaction.getRequestHeader()));
            json.key("params");
            writeMultipartParams(multipartBody, json);
          } catch (IOException ignored) {
          }
        } else {
          json.key("text").value(transaction.getDecodedRequestBodyAsString());
        }
      }
      json.endObject();
    }

    json.key("headersSize").value(transaction.getRequestHeaderSize());
    json.key("bodySize").value(transaction.getRequestSize());

    json.endObject();
  }

  private void writeResponse(Transaction transaction, JSONWriter json) {
    json.object();
    // The underscore prefix marks a custom field that is not part of the HAR schema.
    json.key("_charlesStatus").value(Transaction.statusName(transaction.getStatus()));
    json.key("status").value(transaction.getResponseStatus());
    // The reason phrase is read only from HTTP headers. When it is missing or cannot be parsed,
    // statusText is an empty string rather than absent.
    if (transaction.getResponseHeader() instanceof HttpFields) {
      try {
        String statusText = ((HttpFields) transaction.getResponseHeader()).parseResponseFirstLine().getReasonPhrase();
        json.key("statusText").value(statusText);
      } catch (ProxyException e) {
        json.key("statusText").value("");
      }
    } else {
      json.key("statusText").value("");
    }
    json.key("httpVersion").value((transaction.getResponseProtocolVersion() != null) ? transaction.getResponseProtocolVersion() : "");
    json.key("cookies");
    writeCookies(transaction.getResponseHeader(), json);
    json.key("headers");
    writeHeaders(transaction.getResponseHeader(), json);

    json.key("content");
    json.object();
    json.key("size").value(transaction.getDecodedResponseSize());

    // The difference between the decoded size and the size on the wire gives the bytes saved:
    // 10000 decoded from 2500 received gives compression 7500. The key is left out when the
    // difference is zero or negative.
    long compression = transaction.getDecodedResponseSize() - transaction.getResponseSize();
    if (compression > 0) {
      json.key("compression").value(compression);
    }

    if (transaction.getResponseHeader() != null) {
      String mimeType = ContentHeaders.getContentType(transaction.getResponseHeader());
      json.key("mimeType").value((mimeType != null) ? mimeType : "");
    } else {
      json.key("mimeType").value("");
    }

    if (transaction.hasResponseBody()) {
      String contentType = (transaction.getResponseHeader() != null) ? ContentHeaders.getBaseContentType(transaction.getResponseHeader()) : "";
      // Only base types starting with "text/" are written as text. Everything else, including
      // application/json and a missing or empty content type, is base64-encoded and marked with
      // encoding "base64".
      if (!(contentType != null && contentType.startsWith("text/"))) {
        json.key("text").value(Base64Codec.encode(transaction.getDecodedResponseBody()));
        json.key("encoding").value("base64");
      } else {
        json.key("text").value(transaction.getDecodedResponseBodyAsString());
      }
    }

    json.endObject();

    // redirectURL is required by HAR, so it falls back to an empty string when there is no
    // Location header.
    if (transaction.getResponseHeader() != null && transaction.getResponseHeader().get("Location") != null) {
      json.key("redirectURL").value(transaction.getResponseHeader().get("Location"));
    } else {
      json.key("redirectURL").value("");
    }

    json.key("headersSize").value(transaction.getResponseHeaderSize());
    json.key("bodySize").value(transaction.getResponseSize());

    // A failed transaction puts its error message in the response comment.
    if (transaction.getException() != null) {
      json.key("comment").value(ErrorMessages.getMessage(transaction.getException()));
    }

    json.endObject();
  }

  /**
   * Parts are written in index order. Attachments carry their client file name and base64 bytes,
   * while plain fields keep their value and add contentType only when one is set.
   */
  private static void writeMultipartParams(MultipartBody multipartBody, JSONWriter json) {
    json.array();
    int count = multipartBody.getPartCount();
    for (int i = 0; i < count; i++) {
      json.object();
      MultipartNameValue nameValue = multipartBody.getPart(i);

      json.key("name").value(nameValue.getName());
      if (nameValue.isAttachment()) {
        MultipartAttachment attachment = (MultipartAttachment) nameValue.getValue();
        json.key("fileName").value(attachment.getClientFileName());
        json.key("contentType").value(nameValue.getContentType());
        json.key("value").value(Base64Codec.encode(attachment.getBytes()));
      } else {
        if (nameValue.getContentType() != null) {
          json.key("contentType").value(nameValue.getContentType());
        }
        json.key("value").value(nameValue.getValue());
      }
      json.endObject();
    }
    json.endArray();
  }

  /**
   * Used both for the query string and for URL-encoded bodies, writing one name/value object per
   * parameter in order.
   */
  private static void writeFormParams(UrlEncodedParams params, JSONWriter json) {
    json.array();
    int count = params.size();
    for (int i = 0; i < count; i++) {
      json.object();
      json.key("name").value(params.get(i).getName());
      String value = params.get(i).getValue();
      // A null value becomes an empty string, since HAR requires value to be a string.
      json.key("value").value((value != null) ? value : "");
      json.endObject();
    }
    json.endArray();
  }

  /**
   * A null header gives an empty array. Duplicate fields are kept as separate entries in their
   * original order.
   */
  private static void writeHeaders(Fields header, JSONWriter json) {
    json.array();
    if (header != null) {
      int count = header.getFieldCount();
      for (int i = 0; i < count; i++) {
        json.object();
        json.key("name").value(header.getFieldName(i));
        json.key("value").value(header.getFieldValue(i));
        json.endObject();
      }
    }
    json.endArray();
  }

  /**
   * Both the Cookie parser and the Set-Cookie parser run on whichever header is passed, so one
   * method serves requests and responses. A null header gives an empty array.
   */
  private static void writeCookies(Fields header, JSONWriter json) {
    json.array();
    if (header != null) {
      for (RequestCookie cookie : RequestCookie.parse(header)) {
        json.object();
        json.key("name").value(cookie.getName());
        json.key("value").value(cookie.getValue());
        json.endObject();
      }
      for (SetCookie cookie : SetCookie.parseSetCookies(header)) {
        json.object();
        json.key("name").value(cookie.getName());
        json.key("value").value(cookie.getValue());
        json.key("path").value(cookie.getPath());
        json.key("domain").value(cookie.getDomain());

        json.key("expires").value(cookie.getExpires());
        json.key("httpOnly").value(cookie.isHttpOnly());
        json.key("secure").value(cookie.isSecure());

        json.key("comment").value(cookie.getComment());
        // maxAge has no HAR field, so it gets an underscore-prefixed custom key.
        json.key("_maxAge").value(cookie.getMaxAge());
        json.endObject();
      }
    }
    json.endArray();
  }

}
