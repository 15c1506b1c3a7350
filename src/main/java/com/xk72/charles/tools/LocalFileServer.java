package com.xk72.charles.tools;

import com.xk72.util.BackgroundTasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

/**
 * A small HTTP server on the loopback address. Map Local sends each request it maps here, to a path
 * handed out by serve, which is answered once with the local file.
 */
final class LocalFileServer implements Runnable {

	private final ServerSocket serverSocket;
	private final Map<String, File> files = new ConcurrentHashMap<String, File>();
	private final AtomicLong counter = new AtomicLong();

	LocalFileServer() throws IOException {
		// Port 0 lets the system choose a free port. Binding to loopback means only this machine
		// can connect.
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this, "Map Local");
		// A daemon thread, so the server does not keep the JVM running on exit.
		thread.setDaemon(true);
		thread.start();
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * The path that answers with the file, once.
	 */
	String serve(File file) {
		// Paths run /1, /2, /3 and so on. The counter never repeats, so no two pending files share
		// a path.
		String path = "/" + counter.incrementAndGet();
		files.put(path, file);
		return path;
	}

	@Override
	public void run() {
		while (true) {
			try {
				final Socket socket = serverSocket.accept();
				// Each connection is answered on a background task, so a slow one does not hold up
				// accept.
				BackgroundTasks.execute(() -> answer(socket));
			} catch (IOException e) {
				// Any accept failure ends the loop, and with it this thread.
				return;
			}
		}
	}

	private void answer(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String requestLine = readLine(in);
			long contentLength = 0;
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				// 15 is the length of "Content-Length:". Case is ignored, as it is for HTTP header
				// names.
				if (line.regionMatches(true, 0, "Content-Length:", 0, 15)) {
					contentLength = Long.parseLong(line.substring(15).trim());
				}
			}
			// The request body is read and dropped, so the proxy is not cut off while sending it.
			in.skipNBytes(contentLength);

			String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
			// remove makes each path good for one answer only. A second request for it gets the
			// 404.
			File file = parts.length > 1 ? files.remove(parts[1]) : null;
			OutputStream out = s.getOutputStream();
			if (file == null || !file.isFile()) {
				write(out, "404 Not Found", "text/plain", ("File not found: " + file).getBytes(StandardCharsets.ISO_8859_1));
			} else {
				// The type is guessed from the file name alone, with application/octet-stream when
				// none is known.
				String contentType = URLConnection.guessContentTypeFromName(file.getName());
				write(out, "200 OK", contentType != null ? contentType : "application/octet-stream", Files.readAllBytes(file.toPath()));
			}
		} catch (IOException | NumberFormatException e) {
			// A Content-Length that is not a number also ends here, and the socket is closed
			// without an answer.
			MapLocalTool.LOG.log(Level.WARNING, "Map Local failed to answer: " + e);
		}
	}

	private static void write(OutputStream out, String status, String contentType, byte[] body) throws IOException {
		// An exact Content-Length and Connection: close mark where the body ends. ISO-8859-1
		// writes each header character as one byte.
		String header = "HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
		out.write(header.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/**
	 * A line without its CRLF, or null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		// A last line with no newline is still returned. Null comes only when the stream ends
		// before any byte.
		return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

}
