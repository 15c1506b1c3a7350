/*
 * Shows itself as "XML Summary File" in export choices and overrides the exportHeaders hook with
 * an empty body, so that hook emits nothing.
 */
package com.xk72.charles.export;

import com.xk72.proxy.Fields;

public class XmlSummaryExporter extends TransactionExporter2
{
    private static String DISPLAY_NAME = "XML Summary File";

    @Override
    public final String getDisplayName()
    {
        return XmlSummaryExporter.DISPLAY_NAME;
    }

    @Override
    protected final void exportHeaders(final Fields fields)
    {
    }

    private static void init()
    {
    }
}
