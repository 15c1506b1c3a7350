/*
 * Supplies UI defaults copied from the installed look and feel, with every font resource replaced
 * by plain 11-point "Arial,Sans-serif" and labels then set to bold 11-point Dialog.
 */
package com.xk72.charles.gui;

import java.util.Enumeration;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public final class CharlesLookAndFeel extends LookAndFeel
{
    @Override
    public final String getDescription() {
        return "Look and Feel for Charles";
    }

    @Override
    public final String getID() {
        return "charles";
    }

    @Override
    public final String getName() {
        return "Charles Look and Feel";
    }

    @Override
    public final UIDefaults getDefaults()
    {
        // Works on a copy so that replacing fonts does not touch the installed defaults table.
        final UIDefaults uiDefaults = (UIDefaults)UIManager.getLookAndFeelDefaults().clone();
        final FontUIResource fontUIResource = new FontUIResource("Arial,Sans-serif", 0, 11);
        final Enumeration<Object> keys = uiDefaults.keys();
        while (keys.hasMoreElements()) {
            final Object key = keys.nextElement();
            final Object value = uiDefaults.get(key);
            // Only FontUIResource values are swapped; defaults holding plain Font objects are left
            // as they are.
            if (value instanceof FontUIResource) {
                uiDefaults.put(key, fontUIResource);
            }
        }
        // Put after the loop so labels keep this bold font instead of the shared one.
        uiDefaults.put("Label.font", new FontUIResource("Dialog", 1, 11));
        return uiDefaults;
    }

    @Override
    public final boolean isNativeLookAndFeel() {
        return false;
    }

    @Override
    public final boolean isSupportedLookAndFeel() {
        return true;
    }
}
