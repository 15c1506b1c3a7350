package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import com.xk72.util.BackgroundTasks;

/**
 * The SocketRelay class connects a pair of client streams
 * to a local socket and copies data between them using
 * background copiers.
 */
public final class SocketRelay implements Runnable
{
	private final ServerSocket serverSocket;

	private Socket portalSocket;
	private Socket clientSocket;

	private final InputStream clientIn;
	private final OutputStream clientOut;

	/**
	 * Written by run() when accepting or relaying fails.
	 */
	private IOException error;

	private SocketRelay(Socket client) throws IOException
	{
		this(client.getInputStream(), client.getOutputStream());
	}

	private SocketRelay(InputStream clientIn, OutputStream clientOut) throws IOException
	{
		this.clientIn = clientIn;
		this.clientOut = clientOut;

		// Create a new, unbound server socket
		serverSocket = new ServerSocket();
		// Bind it somewhere
		serverSocket.bind(null);

		// The bound socket queues incoming connections, so the connect below can complete before
		// run() calls accept.
		BackgroundTasks.register(this);

		// A null host name resolves to the loopback address.
		InetAddress addr = InetAddress.getByName(null);
		try
		{
			Socket socket = new Socket(addr, serverSocket.getLocalPort());
			synchronized (this)
			{
				// Published under the lock so that run(), waiting on this monitor, sees the
				// socket.
				portalSocket = socket;
				notifyAll();
			}
		}
		catch (IOException e)
		{
			throw new IOException("Failed to connect to local portal " + addr + ": " + e);
		}
	}

	private Socket awaitClient()
	{
		synchronized (this)
		{
			while (clientSocket == null)
				try
				{
					// Interrupts are ignored; the method returns only once a client socket is set.
					wait();
				}
				catch (InterruptedException e)
				{
					// Do nothing
				}
			return clientSocket;
		}
	}

	private IOException getError()
	{
		return error;
	}

	public final void run()
	{
		try
		{
			// Wait for client connection
			synchronized (this)
			{
				// The monitor stays held while accept blocks, so the constructor cannot publish
				// portalSocket until a client has been accepted.
				clientSocket = serverSocket.accept();
				notifyAll();
			}

		}
		catch (IOException e)
		{
			error = e;
			return;
		}
		finally
		{
			try
			{
				serverSocket.close();
			}
			catch (IOException e)
			{
				// Ignore
			}
		}

		try
		{
			// Wait for the portal socket to be connected
			synchronized (this)
			{
				while (portalSocket == null)
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						// Do nothing
					}
			}

			InputStream portalIn = portalSocket.getInputStream();
			OutputStream portalOut = portalSocket.getOutputStream();

			StreamCopier out, in;

			// out copies client to portal; in copies portal to client.
			out = new StreamCopier(clientIn, portalOut);
			in = new StreamCopier(portalIn, clientOut);

			out.start();
			in.start();

			// Both copier monitors are held; each wait releases only the monitor being waited on,
			// for up to 100 ms.
			synchronized (in)
			{
				synchronized (out)
				{
					// Loop until either copier stops
					while (in.isActive() && out.isActive())
					{
						// Timed wait on the input copier
						try
						{
							in.wait(100);
						}
						catch (InterruptedException e)
						{
							// Ignore
						}
						// Timed wait on the output copier
						try
						{
							out.wait(100);
						}
						catch (InterruptedException e)
						{
							/* Do nothing */
						}
					}
				}
			}

			// An error from the portal-to-client copier is raised only if it copied nothing.
			if (in.getError() != null && in.getBytesCopied() == 0)
				throw in.getError();

			portalOut.flush();

			// The portal streams are closed here, but the client streams are only flushed and stay
			// open.
			portalOut.close();
			portalIn.close();

			clientOut.flush();
		}
		catch (IOException e)
		{
			error = e;
		}
	}
}
