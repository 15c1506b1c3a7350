/*
 * Renders a byte array as a hex dump: each line has an eight-digit hex offset, sixteen two-digit
 * hex bytes and a sixteen-character text column, and setFont keeps the font monospaced so these
 * columns line up.
 */
package com.xk72.charles.gui.transaction.lib;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.plaf.FontUIResource;

public class HexAsciiTextPane extends JTextArea
{
	public HexAsciiTextPane()
	{
		super();
		this.setTabSize(4);
	}

	public void setFont(Font f)
	{
		// Keeping the FontUIResource type lets a look-and-feel update still replace the font;
		// style and size carry over.
		if (f instanceof FontUIResource)
		{
			super.setFont(new FontUIResource("Monospaced", f.getStyle(), f.getSize()));
		}
		else
		{
			super.setFont(new Font("Monospaced", f.getStyle(), f.getSize()));
		}
	}

	public void clear()
	{
		setText("");
	}

	public void setBytes(byte[] bytes)
	{
		int length = bytes.length;
		int i = 0;
		StringBuffer text = new StringBuffer();
		// An empty array yields empty text. A short last row pads each missing byte with three
		// spaces, so 20 bytes give rows 00000000 and 00000010, the second holding 4 bytes.
		while (i < length)
		{
			String hex = Integer.toHexString(i);
			text.append(padLeftWithZeros(hex, 8));
			text.append("  ");
			for (int j = 0; j < 16; j++)
			{
				if (i + j < length)
				{
					int b = bytes[i + j];
					// Bytes are signed, so -1 becomes 255 and prints ff, and 10 prints 0a.
					if (b < 0)
						b += 256;
					if (b < 16)
						text.append("0" + Integer.toHexString(b));
					else
						text.append(Integer.toHexString(b));
					text.append(' ');
				}
				else
				{
					text.append("   ");
				}
			}
			text.append("  ");
			for (int j = 0; j < 16; j++)
			{
				if (i + j < length)
				{
					byte b = bytes[i + j];
					// Space, control bytes and negative bytes all print as a space.
					if (b > 32)
						text.append((char)b);
					else
						text.append(' ');
				}
				else
				{
					text.append(' ');
				}
			}
			text.append('\n');
			i += 16;
		}
		super.setText(text.toString());
	}

	private static String toUnsignedHex(final int i)
	{
		int j = i;
		if (j < 0)
			j += 256;
		if (j < 16)
			return "0" + Integer.toHexString(j);
		else
			return Integer.toHexString(j);
	}

	private static String padLeftWithZeros(final String s, final int totalLength)
	{
		StringBuffer sb = new StringBuffer(s);
		while (sb.length() < 8)
		{
			sb.insert(0, "0");
		}
		return sb.toString();
	}

}
