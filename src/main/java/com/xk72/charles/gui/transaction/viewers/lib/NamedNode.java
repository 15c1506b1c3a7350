package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * A labelled value in a viewer tree. Made with a type and a display value, the node shows those
 * instead of the ones its value would give.
 */
public final class NamedNode {
    private final String name;
    private final Object value;
    private final boolean labelled;
    private final String type;
    private final Object displayValue;

    public NamedNode(String name, Object value) {
        this.name = name;
        this.value = value;
        // With this constructor the type and display value stay null and the node is not labelled.
        this.labelled = false;
        this.type = null;
        this.displayValue = null;
    }

    public NamedNode(String name, Object value, String type, Object displayValue) {
        this.name = name;
        this.value = value;
        // A node is labelled whenever this constructor is used, even if the type and display value
        // passed are null.
        this.labelled = true;
        this.type = type;
        this.displayValue = displayValue;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * True when the node has its own type and display value.
     */
    public boolean isLabelled() {
        return labelled;
    }

    public String getType() {
        return type;
    }

    public Object getDisplayValue() {
        return displayValue;
    }

    @Override
    public String toString() {
        // The name is what the tree column shows.
        return name;
    }
}
