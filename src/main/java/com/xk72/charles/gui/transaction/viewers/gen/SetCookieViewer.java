/*
 * Shows the Set-Cookie headers of one side as a name/value tree with Permanent Cookies and Session
 * Cookies groups. Each cookie lists its known attributes and, when present, an Other attributes
 * subtree. createView parses the headers, builds the model in createTreeTable, wraps it in a
 * NameValueTreeTable and passes it to configureTable. createTreeTable and configureTable are
 * protected hooks for subclasses. NameValueTreeTable is also the base of the tree tables in
 * CookiesViewer and SWFBodyViewer.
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
import com.xk72.charles.lib.cookies.CookieAttribute;
import com.xk72.charles.lib.cookies.CookieAttributes;
import com.xk72.charles.lib.cookies.SetCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public class SetCookieViewer extends AbstractTransactionViewer {

	/**
	 * Replaced on every createView call; protected so subclasses can reach the current table.
	 */
	protected JTreeTable treeTable;

	@Override
	public final String getName() {
		return "Set Cookie";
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
	public final boolean matches(Transaction t, int side) {
		Fields metaData = ViewerUtils.getHeaders(t, side);
		if (metaData != null) {
			// Only the Set-Cookie header is checked, not Set-Cookie2.
			return (metaData.get("Set-Cookie") != null);
		} else {
			return false;
		}
	}

	@Override
	public TableColumns createView(Transaction t, int side) {
		Fields metaData = ViewerUtils.getHeaders(t, side);
		List<SetCookie> setCookies = SetCookie.parseSetCookies(metaData);
		TreeTableModel treeTableModel = createTreeTable(setCookies);
		treeTable = new NameValueTreeTable(this, treeTableModel);
		treeTable.getTree().setRootVisible(false);
		treeTable.getTree().setShowsRootHandles(true);
		treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
		// No column header row is shown.
		treeTable.setTableHeader(null);
		configureTable(treeTable);
		TreeUtils.expand(treeTable.getTree(), true);
		return new TableColumns(treeTable);
	}

	protected TreeTableModel createTreeTable(List<SetCookie> setCookies) {
		List<SetCookie> permanentCookies = new ArrayList<SetCookie>();
		List<SetCookie> sessionCookies = new ArrayList<SetCookie>();
		for (SetCookie setCookie : setCookies) {
			// Presence of Max-Age or Expires makes a cookie permanent, whatever the value; a
			// cookie with neither is a session cookie.
			if (setCookie.getMaxAge() != null || setCookie.getExpires() != null) {
				permanentCookies.add(setCookie);
			} else {
				sessionCookies.add(setCookie);
			}
		}

		DefaultTreeTableNode rootNode = new DefaultTreeTableNode("Root");

		// Empty groups are left out, so a response with only session cookies shows a single group.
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
		return treeTableModel;
	}

	protected void configureTable(JTreeTable table) {
		// Column 1 is the Value column built in createTreeTable.
		table.addMouseListener(new ColumnMouseListener(1));
		TableColumns.configureColumns(table);
	}

	private void addCookieNodes(DefaultTreeTableNode parent, List<SetCookie> sessionCookies) {
		for (SetCookie setCookie : sessionCookies) {
			DefaultTreeTableNode node = new DefaultTreeTableNode(setCookie.getName(), new String[]{setCookie.getValue()});
			addAttributeNode(node, "Expires", setCookie.getExpires());
			addAttributeNode(node, "Max Age", setCookie.getMaxAge());
			addAttributeNode(node, "Domain", setCookie.getDomain());
			addAttributeNode(node, "Path", setCookie.getPath());
			if (setCookie.isSecure()) addAttributeNode(node, "Secure", "true");
			if (setCookie.isHttpOnly()) addAttributeNode(node, "Http Only", "true");
			addAttributeNode(node, "Comment", setCookie.getComment());
			CookieAttributes attrs = setCookie.getOtherAttributes();
			// A non-null attribute container always gets an Other attributes node. This holds even
			// when every attribute in it has a null value and is skipped.
			if (attrs != null) {
				DefaultTreeTableNode otherAttributesRoot = new DefaultTreeTableNode("Other attributes");
				for (CookieAttribute attr : attrs.getAttributes()) {
					addAttributeNode(otherAttributesRoot, attr.getName(), attr.getValue());
				}
				node.add(otherAttributesRoot);
			}
			parent.add(node);
		}
	}

	private static void addAttributeNode(DefaultTreeTableNode parent, String name, String value) {
		if (value != null) {
			parent.add(new DefaultTreeTableNode(name, new String[]{value}));
		}
	}

	/**
	 * The name and value tree of SetCookieViewer (and of CookiesViewer and SWFBodyViewer); the name
	 * column fits its content and the value column takes the rest.
	 */
	static class NameValueTreeTable extends JTreeTable {

		NameValueTreeTable(Object owner, TreeTableModel treeTableModel) {
			super(treeTableModel);
		}

		@Override
		public void doLayout() {
			// Column widths are set before super.doLayout so that the layout uses them. Column 0
			// is packed to its content and column 1 takes the remaining width.
			TableColumns.packColumn(this, 0, 10);
			TableColumns.fillColumn(this, 1);
			super.doLayout();
		}
	}
}
