/*
 * Handles one accepted TCP client by tunnelling it to the connector's host and port. A failure
 * inside openTunnel propagates to the caller. A failure during relay, including the error relay
 * rethrows when no response bytes arrived, is set on the event and reported as a failed
 * transaction. Once opened, the server socket is closed in every case; the client socket is not
 * closed here.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.server.ConnectionHandler;
import com.xk72.proxy.handler.ProxyHandlerContext;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

public final class ForwardingTunnel extends ConnectionHandler
{
   private ForwardingConnector connector;

   public ForwardingTunnel(ForwardingConnector connector, ProxyHandlerContext parent)
   {
      super(parent);
      this.connector = connector;
   }

   @Override
   public final void handle(Socket socket) throws ProxyException, IOException
   {
      ProxyEvent event = new ProxyEvent(parent);

      Socket serverSocket = ForwardingConnector.openTunnel(event, socket, connector.host, connector.port);
      try
      {
         // Relay errors, including a rethrown copier error, are reported as a failed transaction
         // instead of propagating.
         ForwardingConnector.relay(event, socket, serverSocket);
      }
      catch (Exception e)
      {
         event.setTransactionEndIfUnset(new Date());

         event.setException(e);
         parent.transactionException(event);
      }
      finally
      {
         try
         {
            serverSocket.close();
         }
         catch (IOException e)
         {
         }          
      }
   }   
}
