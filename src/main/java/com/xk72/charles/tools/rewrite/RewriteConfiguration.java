package com.xk72.charles.tools.rewrite;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewrite sets, in the order they are applied, and whether each rule's work is logged.
 */
@XStreamAlias("rewrite")
public class RewriteConfiguration extends AbstractEnabledToolConfiguration {

    /**
     * List order is application order. Moving a set changes the result.
     */
    private List<RewriteSet> sets = new ArrayList<RewriteSet>();
    private boolean debugging;

    public List<RewriteSet> getSets() {
        return sets;
    }

    public void setSets(List<RewriteSet> sets) {
        // The list is kept as given, not copied.
        this.sets = sets;
    }

    public boolean isDebugging() {
        return debugging;
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

}
