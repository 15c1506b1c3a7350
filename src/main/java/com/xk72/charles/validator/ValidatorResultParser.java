/*
 * Parses a validator's SOAP reply into lists of error and warning messages, and offers static
 * helpers to share a class loader and to invoke classes by name. The constructor decodes the body
 * using the response headers. A namespace-aware SAX parse then drives ValidatorSaxHandler, which
 * appends directly to the errors and warnings fields.
 */
package com.xk72.charles.validator;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.lib.SimpleSaxParser;
import com.xk72.lib.UrlDelegatingClassLoader;
import com.xk72.proxy.ProxyEvent;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ValidatorResultParser
{
	/**
	 * Package-private so that ValidatorSaxHandler can add to these lists during parsing.
	 */
	List<ValidatorMessage> errors;
	List<ValidatorMessage> warnings;

	public static ClassLoader sharedClassLoader;

	public ValidatorResultParser(ProxyEvent event, byte[] body) throws ValidatorException, IOException
	{
		this.errors = new ArrayList<ValidatorMessage>();
		this.warnings = new ArrayList<ValidatorMessage>();

		SimpleSaxParser spr;
		(spr = new SimpleSaxParser(new ValidatorSaxHandler(this))).setNamespaceAware(true);
		String responseText = ContentHeaders.decodeBody(event.getResponseHeader(), body);
		InputSource is;
		(is = new InputSource(new StringReader(responseText))).setSystemId(event.toURL().toString());
		try
		{
			spr.parse(is);
		}
		catch (SAXException e)
		{
			// SAX errors are wrapped so that callers handle a malformed reply as a
			// ValidatorException.
			throw new ValidatorException(e);
		}
	}

	public ValidatorResultParser()
	{
	}

	public final List<ValidatorMessage> getErrors()
	{
		return errors;
	}

	private void setErrors(List<ValidatorMessage> errors)
	{
		this.errors = errors;
	}

	public final List<ValidatorMessage> getWarnings()
	{
		return warnings;
	}

	private void setWarnings(List<ValidatorMessage> warnings)
	{
		this.warnings = warnings;
	}

	public static ClassLoader getSharedClassLoader()
	{
		// The loader is created on the first call. A URLClassLoader context loader is wrapped, and
		// the wrapper also becomes the current thread's context loader. Any other loader is shared
		// as it is.
		if (sharedClassLoader == null)
		{
			// Wrap a URLClassLoader context loader and install the wrapper as the context loader
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl instanceof URLClassLoader)
			{
				cl = new UrlDelegatingClassLoader((URLClassLoader) cl);
				Thread.currentThread().setContextClassLoader(cl);
			}
			sharedClassLoader = cl;
		}

		return sharedClassLoader;
	}

	public static void invokeMain(String className, String[] args, ClassLoader loader) throws Throwable
	{
		Class clazz = loader.loadClass(className);
		Method main = clazz.getMethod("main", String[].class);

		try
		{
			main.invoke(null, new Object[]{ args });
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the reflection wrapper so that callers see the exception that main itself
			// threw.
			throw e.getTargetException();
		}
	}

	private static void invokeRun(String runnableName, ClassLoader loader) throws Throwable
	{
		Class clazz = loader.loadClass(runnableName);
		Object runnable = clazz.newInstance();
		Method run = clazz.getMethod("run");

		try
		{
			run.invoke(runnable);
		}
		catch (InvocationTargetException e)
		{
			throw e.getTargetException();
		}
	}
}
