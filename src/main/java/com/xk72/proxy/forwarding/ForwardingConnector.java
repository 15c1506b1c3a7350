/*
 * Tunnels each accepted TCP client to one fixed host and port, recording it as a CONNECT
 * transaction with protocol "socket". createConnectionHandler returns a ForwardingTunnel, which
 * calls openTunnel to report the request and open the server socket. It then calls relay to copy
 * bytes both ways and report the response. Parent callbacks fire in this order: request address,
 * URL, header, then request, response header, response and transaction complete.
 */
package com.xk72.proxy.forwarding;

import com.xk72.protobuf.MessageReader;
import com.xk72.proxy.NtlmMessage;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.StreamCopier;
import com.xk72.proxy.handler.ProxyHandlerContext;
import com.xk72.proxy.server.RequestCopier;
import com.xk72.proxy.server.ResponseCopier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public final class ForwardingConnector extends ProxyHandlerContext
{
   String host;
   int port;

   /**
    * ForwardingTunnel reads host and port directly for each connection, so they need setting
    * before connections arrive.
    */
   public ForwardingConnector()
   {
      setForwardingMode(true);
   }

   @Override
   protected final NtlmMessage createConnectionHandler()
   {
      return new ForwardingTunnel(this, this);
   }

   private String getHost()
   {
      return host;
   }

   public final void setHost(String host)
   {
      this.host = host;
   }

   private int getPort()
   {
      return port;
   }

   public final void setPort(int port)
   {
      this.port = port;
   }

   public static Socket openTunnel(ProxyEvent event, final Socket clientSocket, String targetHost, int targetPort) throws ProxyException, IOException
   {
      // The event's source has to be a ProxyHandlerContext, or this cast throws
      // ClassCastException.
      final ProxyHandlerContext parent = (ProxyHandlerContext) event.getSource();
      event.setStartTime(new Date());
      event.initWithClientSocket(null, clientSocket);
      parent.transactionStarted(event);

      event.setMethod("CONNECT");
      event.setProtocol("socket");
      event.setHost(targetHost);
      event.setPort(targetPort);

      // These listeners run before the connection is made, so they can change host, port or remote
      // address. Afterwards, remote address and port are filled from host and port only if they
      // are still null or 0.
      parent.receivedRequestAddress(event);
      parent.receivedRequestURL(event);
      parent.receivedRequestHeader(event);
      
      if (event.getRemoteAddress() == null)
         event.setRemoteAddress(MessageReader.resolveHost(event.getHost()));
      if (event.getRemotePort() == 0)
         event.setRemotePort(event.getPort());      

      // create a socket to the remote host for communication
      return parent.connectSocket(
            event.getProtocol(),
            event.getRemoteAddress(),
            event.getHost(),
            event.getRemotePort()
            );
   }

   public static void relay(ProxyEvent event, Socket clientSocket, Socket serverSocket) throws ProxyException, IOException
   {
      final ProxyHandlerContext parent = (ProxyHandlerContext) event.getSource();
      final OutputStream clientOut = clientSocket.getOutputStream();
      final InputStream clientIn = clientSocket.getInputStream();
      final OutputStream serverOut = serverSocket.getOutputStream();
      final InputStream serverIn = serverSocket.getInputStream();
      final StreamCopier requestCopier = new RequestCopier(clientIn, serverOut, parent, event);
      final StreamCopier responseCopier = new ResponseCopier(serverIn, clientOut, parent, event);

      // copy across all bytes from the requestCopier and responseCopier channels to the respective
      // output streams.
      requestCopier.start();
      responseCopier.start();

      // wait until either the requestCopier or the responseCopier finishes
      synchronized (responseCopier)
      {
         synchronized (requestCopier)
         {
            // Both monitors are held because wait needs the waited object's monitor. The loop
            // alternates two 100 ms waits and polls isActive, so it notices either copier
            // finishing within about 200 ms even without a notify. Interrupts are swallowed and
            // the loop keeps waiting.
            while (responseCopier.isActive() && requestCopier.isActive())
            {
               try
               {
                  responseCopier.wait(100);
               }
               catch (InterruptedException e)
               {
               }
               try
               {
                  requestCopier.wait(100);
               }
               catch (InterruptedException e)
               {
               }
            }
         }
      }

      // cleanup
      responseCopier.stop();
      requestCopier.stop();

      // interrupted?
      if (responseCopier.getError() != null)
      {
         // A response-side error seen before any response bytes is rethrown, and ForwardingTunnel
         // then reports the transaction as failed. If some bytes did arrive, the error goes to
         // transactionException and the normal completion callbacks still run.
         event.setException(responseCopier.getError());

         // failed before any response bytes arrived, so rethrow for the tunnel to report
         if (event.getResponseSize() == 0)
         {
            throw responseCopier.getError();
         }
         parent.transactionException(event);
      }

      // update and notify header exchange
      event.setReceivingBuffer(null);
      event.setReceivingBufferLength(0);
      // Request and response callbacks fire only here, after all copying has ended, with no
      // receiving buffer set on the event.
      parent.receivedRequest(event);

      // done sending request data
      serverOut.flush();

      parent.receivedResponseHeader(event);

      event.setEndTime(new Date());
      event.setReceivingBuffer(null);
      event.setReceivingBufferLength(0);
      parent.receivedResponse(event);

      clientOut.flush();

      parent.transactionComplete(event);
   }
}
