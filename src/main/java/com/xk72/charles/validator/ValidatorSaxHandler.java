/*
 * SAX callback that turns elements of a validator reply into ValidatorMessage objects. An error or
 * warning start tag creates a message and adds it to the parser's matching list. Child elements
 * that end inside it fill in its fields, and the closing tag clears the current message.
 */
package com.xk72.charles.validator;

import com.xk72.lib.ElementHandler;

import org.xml.sax.Attributes;

final class ValidatorSaxHandler implements ElementHandler
{
	private ValidatorMessage currentMessage;
	private ValidatorResultParser parser;

	ValidatorSaxHandler(ValidatorResultParser parser)
	{
		this.parser = parser;
	}

	@Override
	public final void startElement(String elementName, Attributes attrs)
	{
		if (elementName.equals("error"))
		{
			this.currentMessage = new ValidatorMessage(1);
			this.parser.errors.add(this.currentMessage);
		}
		else if (elementName.equals("warning"))
		{
			this.currentMessage = new ValidatorMessage(2);
			this.parser.warnings.add(this.currentMessage);
		}

	}

	@Override
	public final void endElement(String elementName, String text)
	{
		if (elementName.equals("error"))
		{
			this.currentMessage = null;
		}
		else if (elementName.equals("warning"))
		{
			this.currentMessage = null;
		}
		else if (elementName.equals("line"))
		{
			try
			{
				// Non-numeric line or column text is ignored, which leaves that field unset.
				this.currentMessage.setLine(new Integer(text));
			}
			catch (NumberFormatException e)
			{
				// Ignore
			}
		}
		else if (elementName.equals("col") || elementName.equals("column"))
		{
			try
			{
				this.currentMessage.setCol(new Integer(text));
			}
			catch (NumberFormatException e)
			{
				// Ignore
			}
		}
		else if (elementName.equals("message") || elementName.equals("text"))
		{
			// The message and text element names both map to the message text, just as col and
			// column both map to the column.
			this.currentMessage.setMessage(text);
		}
		else if (elementName.equals("messageId"))
		{
			this.currentMessage.setMessageId(text);
		}
		else if (elementName.equals("explanation"))
		{
			this.currentMessage.setExplanation(text);
		}
		else if (elementName.equals("source"))
		{
			this.currentMessage.setSource(text);
		}
		else if (elementName.equals("context"))
		{
			this.currentMessage.setContext(text);
		}
	}
}
