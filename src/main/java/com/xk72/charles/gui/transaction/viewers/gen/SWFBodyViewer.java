/*
 * Summarises an SWF body as a name/value tree. Header values (version, compression, length, size,
 * frame rate, frames) come first and, when any are found, a Fonts group lists font tags with their
 * sizes. createView reads the body stream twice, once for the header and once for the tag list,
 * because the first read consumes it. A failure reading the header turns the whole view into a
 * message. A failure reading the tags only drops the Fonts group.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeUtils;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableModel;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.swfx.swf.SwfMovie;

public final class SWFBodyViewer extends AbstractTransactionViewer {

	private static final Logger logger = Logger.getLogger(SWFBodyViewer.class.getName());

	/**
	 * Replaced on every createView call.
	 */
	private JTreeTable treeTable;
	private final SizeFormatter byteFormatter = new SizeFormatter();

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.SWF;
	}

	@Override
	public final String getName() {
		return "SWF";
	}

	@Override
	public final boolean matches(Transaction t, int side) {
		String contentType = ViewerUtils.getMimeType(t, side);
		InputStream in = getBodyStream(t, side);
		// Needs both a MIME type and a body stream. The exact Flash type matches without reading
		// the stream; any other type is decided by inspecting the stream, and an IOException there
		// means no match.
		if (contentType != null && in != null) {
			if (contentType.equals("application/x-shockwave-flash")) return true;
			try {
				return org.swfx.swf.m.a(in);
			} catch (IOException e) {
				return false;
			}
		}
		return false;
	}

	@Override
	public final TableColumns createView(Transaction t, int side) {
		InputStream in = getBodyStream(t, side);
		if (in != null) {
			org.swfx.swf.m header = new org.swfx.swf.m();
			try {
				header.b(in);
				// Closed here; the tag pass below opens a fresh stream from getBodyStream.
				in.close();

				DefaultTreeTableNode rootNode = new DefaultTreeTableNode("Root");

				rootNode.add(new DefaultTreeTableNode("Version", String.valueOf(header.a())));
				rootNode.add(new DefaultTreeTableNode("Compressed", String.valueOf(header.f())));
				// Length goes through the shared SizeFormatter rather than being shown as a raw
				// number.
				rootNode.add(new DefaultTreeTableNode("Length", byteFormatter.format(header.b())));
				// Long division by 20 truncates, so both 2010 and 2019 show as 100.
				rootNode.add(new DefaultTreeTableNode("Width", String.valueOf(header.c().b() / 20L)));
				rootNode.add(new DefaultTreeTableNode("Height", String.valueOf(header.c().c() / 20L)));
				rootNode.add(new DefaultTreeTableNode("Frame Rate", String.valueOf(header.d())));
				rootNode.add(new DefaultTreeTableNode("Frames", String.valueOf(header.e())));

				// Parse the SWF tags; only font tags are shown
				try {
					in = getBodyStream(t, side);
					SwfMovie swfMovie = new SwfMovie();
					swfMovie.a(in);
					in.close();

					DefaultTreeTableNode fontsNode = new DefaultTreeTableNode("Fonts");
					int totalFontTagsLength = 0;
					// Tags of type h get a node named by c() with Name, Style, Flags, Char Count,
					// Chars and, when present, a Kerning row. Tags of type g get an '<Anonymous>'
					// node with only Char Count. Other tags are only logged at FINER.
					for (Iterator iterator = swfMovie.a().a().iterator(); iterator.hasNext();) {
						org.swfx.swf.b nextTag = (org.swfx.swf.b)iterator.next();
						if (nextTag instanceof org.swfx.swf.h) {
							org.swfx.swf.h font = (org.swfx.swf.h)nextTag;
							DefaultTreeTableNode fontNode = new DefaultTreeTableNode(font.c(), byteFormatter.format(nextTag.b()));
							fontNode.add(new DefaultTreeTableNode("Name", font.f()));
							fontNode.add(new DefaultTreeTableNode("Style", font.d()));
							fontNode.add(new DefaultTreeTableNode("Flags", font.e()));
							fontNode.add(new DefaultTreeTableNode("Char Count", String.valueOf(font.g())));
							fontNode.add(new DefaultTreeTableNode("Chars", new String(font.h())));
							if (font.i() != null) fontNode.add(new DefaultTreeTableNode("Kerning", font.i().length + " records"));
							fontsNode.add(fontNode);
							// Running total of the per-tag values shown beside each font. For
							// example, tags of 1200 and 800 give a Fonts row of 2000, formatted by
							// SizeFormatter.
							totalFontTagsLength += nextTag.b();
						} else if (nextTag instanceof org.swfx.swf.g) {
							org.swfx.swf.g font2 = (org.swfx.swf.g)nextTag;
							DefaultTreeTableNode fontNode = new DefaultTreeTableNode("<Anonymous>", byteFormatter.format(nextTag.b()));
							fontNode.add(new DefaultTreeTableNode("Char Count", String.valueOf(font2.c())));
							fontsNode.add(fontNode);
							totalFontTagsLength += nextTag.b();
						} else {
							if (logger.isLoggable(Level.FINER)) logger.finer("Unsupported tag: " + nextTag);
						}
					}
					// The Fonts group is added only when at least one font tag was found.
					if (!fontsNode.isEmpty()) {
						fontsNode.setValue(byteFormatter.format(totalFontTagsLength));
						rootNode.add(fontsNode);
					}
				} catch (EOFException e) {
					// Tags that end early are ignored
				} catch (IOException e) {
					// Other read errors are logged but the header rows are still shown; the
					// EOFException above is swallowed silently with the same effect.
					logger.log(Level.WARNING, "SWFBodyViewer failed to parse SWF: " + t + ": " + e, e);
				}

				DefaultTreeTableModel treeTableModel = new DefaultTreeTableModel(rootNode);
				treeTableModel.addColumn("Name");
				treeTableModel.addColumn("Value");
				treeTable = new SWFTreeTable(this, treeTableModel);
				treeTable.getTree().setRootVisible(false);
				treeTable.getTree().setShowsRootHandles(true);
				treeTable.addMouseListener(new ColumnMouseListener(1));
				treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
				TableColumns.configureColumns(treeTable);
				// Expands only to depth 1, unlike the full expansion used by the cookie viewers.
				TreeUtils.expandToDepth(treeTable.getTree(), true, 1);
				return new TableColumns(treeTable);
			} catch (IOException e) {
				logger.log(Level.WARNING, e.toString(), e);
				// A header read failure replaces the whole view with the exception text.
				return createMessageView(e.toString());
			}
		} else {
			return null;
		}
	}

	/**
	 * The name and value tree of SWFBodyViewer.
	 */
	static class SWFTreeTable extends SetCookieViewer.NameValueTreeTable {

		SWFTreeTable(SWFBodyViewer owner, TreeTableModel treeTableModel) {
			super(owner, treeTableModel);
		}
	}
}
