/*
 * Shows the cookies of one side of a transaction as a two-column name/value tree. matches looks
 * for any of the Cookie, Set-Cookie or Set-Cookie2 headers. createView parses request cookies and
 * set-cookies from the same headers. It puts request cookies straight under the hidden root and
 * sorts set-cookies into Permanent and Session groups, each set-cookie carrying its attributes as
 * child rows. The tree table is rebuilt on each createView call and kept in treeTable, replacing
 * the previous one.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeUtils;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableModel;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.cookies.RequestCookie;
import com.xk72.charles.lib.cookies.SetCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public final class CookiesViewer extends AbstractTransactionViewer {

	/**
	 * Header names used only by matches; createView leaves header selection to the cookie parsers.
	 */
	private static String cookieHeader = "Cookie";
	private static String setCookieHeader = "Set-Cookie";
	private static String setCookie2Header = "Set-Cookie2";

	private JTreeTable treeTable;

	@Override
	public final String getName() {
		return "_Cookies_";
	}

	@Override
	public final int getPriority() {
		return 4;
	}

	@Override
	public final int getPreferredWidth() {
		return 70;
	}

	@Override
	public final TableColumns createView(Transaction t, int side) {
		Fields metaData = ViewerUtils.getHeaders(t, side);
		List<RequestCookie> cookies = RequestCookie.parse(metaData);
		List<SetCookie> setCookies = SetCookie.parseSetCookies(metaData);
		List<RequestCookie> permanentCookies = new ArrayList<RequestCookie>();
		List<RequestCookie> sessionCookies = new ArrayList<RequestCookie>();
		// A set-cookie counts as permanent when either Max-Age or Expires is present, whatever the
		// value. For example, 'a=1; Max-Age=60' goes to Permanent Cookies and 'b=2' goes to
		// Session Cookies. SetCookie is a RequestCookie, so both lists share the element type that
		// addCookieNodes takes.
		for (SetCookie setCookie : setCookies) {
			if (setCookie.getMaxAge() != null || setCookie.getExpires() != null) {
				permanentCookies.add(setCookie);
			} else {
				sessionCookies.add(setCookie);
			}
		}

		DefaultTreeTableNode rootNode = new DefaultTreeTableNode("Root");

		// Request cookies are added directly under the hidden root, so they appear as top-level
		// rows beside the groups.
		addCookieNodes(rootNode, cookies);

		if (!permanentCookies.isEmpty()) {
			DefaultTreeTableNode permanentRoot = new DefaultTreeTableNode("Permanent Cookies");
			addCookieNodes(permanentRoot, permanentCookies);
			rootNode.add(permanentRoot);
		}

		if (!sessionCookies.isEmpty()) {
			DefaultTreeTableNode sessionRoot = new DefaultTreeTableNode("Session Cookies");
			addCookieNodes(sessionRoot, sessionCookies);
			rootNode.add(sessionRoot);
		}

		DefaultTreeTableModel treeTableModel = new DefaultTreeTableModel(rootNode);
		treeTableModel.addColumn("Name");
		treeTableModel.addColumn("Value");
		treeTable = new CookiesTreeTable(this, treeTableModel);
		treeTable.getTree().setRootVisible(false);
		// Request-cookie nodes never get children, so handles are shown only when a Permanent or
		// Session group exists. A side with only a Cookie header therefore shows a flat list.
		treeTable.getTree().setShowsRootHandles(!permanentCookies.isEmpty() || !sessionCookies.isEmpty());
		// Column 1 is the Value column of the model built above.
		treeTable.addMouseListener(new ColumnMouseListener(1));
		treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
		// Removing the header hides the Name and Value column titles.
		treeTable.setTableHeader(null);
		TableColumns.configureColumns(treeTable);
		TreeUtils.expand(treeTable.getTree(), true);
		return new TableColumns(treeTable);
	}

	private void addCookieNodes(DefaultTreeTableNode parent, List<RequestCookie> sessionCookies) {
		for (RequestCookie cookie : sessionCookies) {
			DefaultTreeTableNode node = new DefaultTreeTableNode(cookie.getName(), new String[]{cookie.getValue()});
			// Only set-cookies get attribute children, so a plain request cookie stays a leaf.
			// Each attribute is added only when non-null, and Secure and Http Only only when their
			// flag is set.
			if (cookie instanceof SetCookie) {
				SetCookie setCookie = (SetCookie)cookie;
				addAttributeNode(node, "Expires", setCookie.getExpires());
				addAttributeNode(node, "Max Age", setCookie.getMaxAge());
				addAttributeNode(node, "Domain", setCookie.getDomain());
				addAttributeNode(node, "Path", setCookie.getPath());
				if (setCookie.isSecure()) addAttributeNode(node, "Secure", "true");
				if (setCookie.isHttpOnly()) addAttributeNode(node, "Http Only", "true");
				addAttributeNode(node, "Comment", setCookie.getComment());
			}
			parent.add(node);
		}
	}

	/**
	 * Skips null values so absent attributes produce no row; an empty string still gets a row.
	 */
	private static void addAttributeNode(DefaultTreeTableNode parent, String name, String value) {
		if (value != null) {
			parent.add(new DefaultTreeTableNode(name, new String[]{value}));
		}
	}

	@Override
	public final boolean matches(Transaction t, int side) {
		Fields metaData = ViewerUtils.getHeaders(t, side);
		if (metaData != null) {
			return (metaData.get(cookieHeader) != null || metaData.get(setCookieHeader) != null || metaData.get(setCookie2Header) != null);
		} else {
			return false;
		}
	}

	/**
	 * The name and value tree of CookiesViewer.
	 */
	static class CookiesTreeTable extends SetCookieViewer.NameValueTreeTable {

		CookiesTreeTable(CookiesViewer owner, TreeTableModel treeTableModel) {
			super(owner, treeTableModel);
		}
	}
}
