/*
 * Writes the collected transactions as a zip archive in the .saz session layout, with three
 * entries per transaction in collection order. exportTransactions does it all in one pass: it
 * builds each request with a URL-based first line, copies the stored response, and assembles the
 * metadata XML by string concatenation. The helpers time, duration and flag turn missing values
 * into the defaults that the XML carries.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.proxy.http.HttpFields;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FiddlerSazExporter extends AbstractSessionExporter {
   private static String EXTENSION = "saz";
   private static String DESCRIPTION = "Fiddler session";

   public FiddlerSazExporter() {
   }

   /**
    * Writes each transaction as raw/NN_c.txt (the request with its absolute URL), raw/NN_s.txt
    * (the response) and raw/NN_m.xml (its timers and addresses), as SessionSazImporter reads them.
    */
   @Override
   public final void exportTransactions(TransactionCollector collector, OutputStream stream) throws IOException {
      List<Transaction> transactions = collector.getTransactions();
      // Pads ids to the number of digits in the transaction count, so 120 transactions give the
      // format %03d and entries 001 to 120, which sort in order by name.
      String format = "%0" + String.valueOf(transactions.size()).length() + "d";
      ZipOutputStream zip = new ZipOutputStream(stream);
      int n = 0;
      for(Transaction t : transactions) {
         // The pre-increment numbers ids from 1, and the same n becomes the SID in the metadata,
         // so entry name and session id always agree.
         String id = String.format(format, ++n);
         zip.putNextEntry(new ZipEntry("raw/" + id + "_c.txt"));
         HttpFields request = new HttpFields();
         // The first line is set on this new HttpFields object rather than on the transaction's
         // own header object, and a transaction without a request header still gets a request
         // line.
         if(t.getRequestHeader() != null) {
            request.concat(t.getRequestHeader());
         }
         try {
            request.setFirstLine(t.getMethod() + " " + t.toURL() + " " + t.getProtocolVersion());
         } catch (MalformedURLException e) {
            // If the transaction cannot form a URL, the request line falls back to the file part
            // alone.
            request.setFirstLine(t.getMethod() + " " + t.getFile() + " " + t.getProtocolVersion());
         }
         request.write(zip);
         write(zip, t.getRequestBody());
         zip.putNextEntry(new ZipEntry("raw/" + id + "_s.txt"));
         // Without a response header the _s.txt entry is left empty, and the response body is
         // skipped too.
         if(t.getResponseHeader() != null) {
            t.getResponseHeader().write(zip);
            write(zip, t.getResponseBody());
         }
         zip.putNextEntry(new ZipEntry("raw/" + id + "_m.xml"));
         // GatewayTime is always written as 0, and DNS, connect and handshake times are written as
         // 0 when unknown; PipeInfo gets Reused only when getKeptAlive is exactly TRUE, so null
         // counts as not reused.
         String metadata = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<Session SID=\"" + n + "\">"
               + "<SessionTimers ClientConnected=\"" + time(t.getStartTime()) + "\" ClientBeginRequest=\"" + time(t.getRequestBeginTime())
               + "\" ClientDoneRequest=\"" + time(t.getRequestCompleteTime()) + "\" GatewayTime=\"0\" DNSTime=\"" + duration(t.getDnsDuration())
               + "\" TCPConnectTime=\"" + duration(t.getConnectDuration()) + "\" HTTPSHandshakeTime=\"" + duration(t.getSslDuration())
               + "\" ServerBeginResponse=\"" + time(t.getResponseBeginTime()) + "\" ClientDoneResponse=\"" + time(t.getEndTime()) + "\" />"
               + "<PipeInfo" + (Boolean.TRUE.equals(t.getKeptAlive()) ? " Reused=\"true\"" : "") + " />"
               + "<SessionFlags>" + flag("x-clientip", t.getClientAddress()) + flag("x-hostip", t.getRemoteAddress()) + "</SessionFlags></Session>";
         zip.write(metadata.getBytes(StandardCharsets.UTF_8));
      }
      // finish completes the zip without closing the underlying stream, which stays with the
      // caller.
      zip.finish();
   }

   private static void write(OutputStream out, byte[] body) throws IOException {
      if(body != null) {
         out.write(body);
      }
   }

   /**
    * Unset times are written as Fiddler writes them, without a zone.
    */
   private static String time(Date date) {
      return date != null ? OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).toString() : "0001-01-01T00:00:00";
   }

   private static long duration(Long duration) {
      return duration != null ? duration : 0;
   }

   private static String flag(String name, InetAddress address) {
      // An absent address yields an empty string, so that flag is left out of SessionFlags
      // entirely.
      return address != null ? "<SessionFlag N=\"" + name + "\" V=\"" + address.getHostAddress() + "\" />" : "";
   }

   @Override
   public final String getFileExtension() {
      return EXTENSION;
   }

   @Override
   public final String getDisplayName() {
      return DESCRIPTION;
   }
}
