/*
 * Editor for URL-encoded POST form bodies shown as an editable name/value table with up/down
 * buttons. showTransaction decodes the body into UrlEncodedParams and binds it to the table
 * through EditableURLEncodedParserTableModel. It also records the transaction and index, which
 * commitChanges needs. commitChanges ends any open cell edit, serialises the parameters back into
 * the body and sets Content-Type to the standard form type.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.UrlEncodedParams;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class URLEncodedBodyEditor extends AbstractTransactionViewer
{
	private final JPanel panel = new JPanel();
	private final JTable table;

	private Transaction transaction;
	private int index;
	private UrlEncodedParams parser;

	public URLEncodedBodyEditor()
	{
		panel.setLayout(new BorderLayout());

		panel.add(super.getComponent(), BorderLayout.CENTER);

		table = new MemoryJTable("URLEncodedBodyEditor.TABLE_COLUMN_STATES")
		{
			protected void layoutColumns()
			{
				// Column 0 (names) is packed and column 1 (values) fills the remaining width.
				TableColumns.packColumn(this, 0, 5);
				TableColumns.fillColumn(this, 1);
			}
		};
		TableColumns.configure(table);
		TableColumns.configureEditing(table);

		final JPanel buttonPanel = UpDownTableHelper.createPanel(table, 0);
		panel.add(buttonPanel, BorderLayout.SOUTH);
	}

	public JComponent getComponent()
	{
		return panel;
	}

	public String getTitle()
	{
		return "Form";
	}

	public boolean isApplicable(final Transaction transaction, final int type)
	{
		// Only POST requests qualify, compared case-insensitively.
		if (transaction.getMethod() == null || !transaction.getMethod().equalsIgnoreCase("POST"))
			return false;

		final Fields headers = ViewerUtils.getHeaders(transaction, type);
		if (headers != null)
		{
			final String contentType = ContentHeaders.getBaseContentType(headers);
			// A missing content type is accepted, as are both form spellings. With no headers at
			// all, the editor also applies.
			if (contentType == null || contentType.equals("application/x-www-form-urlencoded") || contentType.equals("application/x-www-urlencoded"))
			{
				return true;
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	public TableColumns showTransaction(final Transaction transaction, final int type)
	{
		this.transaction = transaction;
		this.index = type;

		final Fields headers = ViewerUtils.getHeaders(transaction, type);
		final String content;

		final byte[] rawBytes = getBody(transaction, type);
		// The raw bytes become a String with the platform default charset. The header charset is
		// passed separately to the parser, and a null body is parsed as an empty form.
		if (rawBytes != null)
			content = new String(rawBytes);
		else
			content = "";

		parser = new UrlEncodedParams(content, ContentHeaders.getCharset(headers));

		table.setModel(new EditableURLEncodedParserTableModel(parser));

		return new TableColumns(table);
	}

	public void clear()
	{
		super.clear();
		this.transaction = null;
	}

	public boolean commitChanges()
	{
		if (!super.commitChanges())
			return false;

		// Ending the open edit first makes sure the parser's params include the last typed cell.
		TableColumns.stopEditing((Container)table);

		if (transaction != null)
		{
			final String text = parser.toString();
			final byte[] body;
			// An empty parameter set clears the body by storing null rather than an empty array.
			// Non-empty text is encoded with the platform default charset.
			if (text.length() > 0)
				body = text.getBytes();
			else
				body = null;

			setBody(transaction, index, body);
			final Fields headers = ViewerUtils.getHeaders(transaction, index);

			if (headers != null)
			{
				// Removing before adding leaves exactly one Content-Type field, which replaces any
				// earlier type or charset parameter.
				headers.removeField("Content-Type");
				headers.addField("Content-Type", "application/x-www-form-urlencoded");
			}
		}
		return true;
	}
}
