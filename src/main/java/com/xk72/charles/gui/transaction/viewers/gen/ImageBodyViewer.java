/*
 * Displays an image body, choosing a decoder by MIME type. ICO bodies are decoded into several
 * images, BMP bodies by a dedicated decoder, and WebP bodies by an ImageIO reader probed once at
 * construction. Every other type is handed to ImagePanel as raw bytes. matches requires an image/
 * type and a body. The WebP reader is a single instance shared by all createView calls, so its use
 * is synchronized and it is reset before each read.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ImagePanel;
import com.xk72.charles.gui.lib.MultiImagePanel;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.sf.image4j.codec.bmp.BMPDecoder;
import net.sf.image4j.codec.ico.ICODecoder;

public class ImageBodyViewer extends AbstractTransactionViewer {

	private static final Logger logger = Logger.getLogger(ImageBodyViewer.class.getName()); 

	/**
	 * Null when no working WebP reader was found; createView then sends WebP bodies to the generic
	 * branch.
	 */
	private final ImageReader webpReader;

	public ImageBodyViewer() {
		super();
		webpReader = createWebpReader();
	}

	private ImageReader createWebpReader() {
		ImageReader webpReader = null;
		// Only the first reader found for the format is tried.
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("webp");
		if (readers.hasNext()) {
			// Decode a sample image to find out whether the reader works in this JVM
			try {
				ImageReader candidate = readers.next();
				// Any Throwable from the probe leaves the reader unset rather than failing
				// construction.
				if (readImage(candidate, ImageBodyViewer.class.getResourceAsStream("/sample.webp")) != null) {
					webpReader = candidate;
				}
			} catch (Throwable t) {
				// The full stack trace is logged only when FINE logging is on; otherwise only the
				// message is logged at INFO.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Error initialising WebP image reader", t);
				} else {
					logger.log(Level.INFO, String.format("Error initialising WebP image reader: %s", t.getMessage()));
				}
			}
		}
		if (webpReader == null) {
			logger.warning("No WebP image reader initialised, WebP image viewing will not be available");
		}
		return webpReader;
	}

	/**
	 * Reads the first image (index 0) and closes the caller's stream in every case, including when
	 * the read throws.
	 */
	private static BufferedImage readImage(ImageReader reader, InputStream in) throws IOException {
		try {
			ImageInputStream iin = ImageIO.createImageInputStream(in);
			reader.setInput(iin);
			return reader.read(0); 
		} finally {
			in.close();
		}
	}

	@Override
	public final String getName() {
		return "Image";
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.IMAGE;
	}

	public static boolean isImage(Transaction t) {
		// Always checks side 2 of the transaction.
		return hasImageContentType(t, 2);
	}

	private static boolean hasImageContentType(Transaction t, int side) {
		String type = getMimeType(t, side);
		if (type == null) return false;
		// A prefix match, so 'image/png' and 'image/svg+xml' both count as images.
		return type.startsWith("image/");
	}

	@Override
	public final boolean matches(Transaction t, int side) {
		return (hasImageContentType(t, side) && hasBody(t, side));
	}

	@Override
	public final TableColumns createView(Transaction t, int side) {
		String type = ViewerUtils.getMimeType(t, side);
		byte[] imageData = getBody(t, side);
		// No view is produced when the MIME type or the body is missing.
		if (type == null || imageData == null) return null;

		BufferedImage image;
		// In the three specialised branches, a decode IOException becomes a message view showing
		// the exception text.
		if (type.equals("image/x-icon")) {
			try {
				List<BufferedImage> images = ICODecoder.read(new ByteArrayInputStream(imageData));
				MultiImagePanel panel = new MultiImagePanel();
				panel.setImages(images);
				return new TableColumns(panel);
			} catch (IOException e) {
				return createMessageView(e.getMessage());
			}
		} else if (type.equals("image/x-ms-bmp") || type.equals("image/bmp")) {
			try {
				image = BMPDecoder.read(new ByteArrayInputStream(imageData));
				ImagePanel panel = new ImagePanel();
				panel.setImage(image);
				return new TableColumns(panel);
			} catch (IOException e) {
				return createMessageView(e.getMessage());
			}
		} else if (type.equals("image/webp") && webpReader != null) {
			try {
				// The shared reader keeps its input between reads, so concurrent views must not
				// interleave. reset clears the previous input before readImage sets the new one.
				synchronized (webpReader) {
					webpReader.reset();
					image = readImage(webpReader, new ByteArrayInputStream(imageData));
					ImagePanel panel = new ImagePanel();
					panel.setImage(image);
					return new TableColumns(panel);
				}
			} catch (IOException e) {
				return createMessageView(e.getMessage());
			}
		} else {
			// Fallback for other types, and for WebP when no reader is available; the panel
			// receives the raw bytes.
			ImagePanel panel = new ImagePanel();
			panel.setImage(imageData);
			return new TableColumns(panel);
		}
	}

}
