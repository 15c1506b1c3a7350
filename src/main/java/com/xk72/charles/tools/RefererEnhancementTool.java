/*
 * Referer Enhancement tool: a simple filter tool that takes its name, blurb and help from the
 * resource bundle under the tools.RefererEnhancement keys and creates a RefererEnhancementFilter
 * for itself. Unlike the other tools here that set a shortcut, it defines no accelerator.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.util.logging.Logger;

public class RefererEnhancementTool extends AbstractSimpleFilterTool {

	static final Logger LOG = Logger.getLogger(RefererEnhancementTool.class.getName());

	private static int order = 100;

	public RefererEnhancementTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.RefererEnhancement.name"));
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new RefererEnhancementFilter(this);
	}

	@Override
	protected final String getBlurb() {
		return ctx.getBundle().getString("tools.RefererEnhancement.blurb");
	}

	@Override
	protected final String getHelp() {
		return ctx.getBundle().getString("tools.RefererEnhancement.help");
	}

}
