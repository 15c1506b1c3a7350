/*
 * Holds one rewrite set as a bean for XStream: its name, an on/off flag, the location patterns it
 * covers and its rules in order.
 */
package com.xk72.charles.tools.rewrite;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.config.LocationPatternConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of rules applied to the requests and responses at its locations; with no
 * locations it applies everywhere.
 */
@XStreamAlias("rewriteSet")
public class RewriteSet {

    /**
     * A new set is active, named "Untitled Set", with no locations and no rules.
     */
    private String name = "Untitled Set";
    private boolean active = true;
    private LocationPatternConfiguration hosts = new LocationPatternConfiguration();
    private List<RewriteRule> rules = new ArrayList<RewriteRule>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public LocationPatternConfiguration getHosts() {
        return hosts;
    }

    public void setHosts(LocationPatternConfiguration hosts) {
        this.hosts = hosts;
    }

    /**
     * There is no setter for the rules; callers change this list in place.
     */
    public List<RewriteRule> getRules() {
        return rules;
    }

}
