package com.xk72.charles.gui.session;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * The keyword filter field of the sequence view; it is given a part of the view's width.
 */
final class SequenceKeywordFilterField extends JTextField {
    private final AbstractSessionFrame owner;
    private final int fraction;

    /**
     * The fraction must not be 0, because the tabs' width is divided by it.
     */
    SequenceKeywordFilterField(AbstractSessionFrame owner, int fraction) {
        this.owner = owner;
        this.fraction = fraction;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // The tabs do not exist yet while the frame is built, and then the field keeps its own
        // preferred width.
        if (owner.navTabs != null) {
            // For example, tabs 600 wide with a fraction of 3 give the field at least 200.
            size.width = Math.max(size.width, owner.navTabs.getWidth() / fraction);
        }
        return size;
    }
}
