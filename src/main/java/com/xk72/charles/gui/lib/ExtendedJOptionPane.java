package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Option pane that wraps message text at 80 characters and whose chooseOption reports the user's
 * choice as an int.
 */
public class ExtendedJOptionPane extends JOptionPane
{
    /**
     * Passthru constructor to the JOptionPane super class
     * @param message The <code>Object</code> to display
     * @param messageType An integer designating the kind of message this is,
	 *		current choices are ERROR_MESSAGE, INFORMATION_MESSAGE, WARNING_MESSAGE,
	 *		QUESTION_MESSAGE, or PLAIN_MESSAGE.
	 * @param optionType An integer designating the options available on the dialog:
	 *		YES_NO_OPTION, YES_NO_CANCEL_OPTION, or OK_CANCEL_OPTION.
	 * @param icon The icon to display in the dialog
	 * @param options An array of objects indicating the possible choices the
	 *		user can make. If the objects are components, they are rendered
	 * 		properly. Non-<code>String</code> objects are
	 *		rendered using their <code>toString</code> methods.
	 * @param initialValue The object that represents the default selection
	 *		for the dialog.
     */
    public ExtendedJOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    /**
     * Shows a modal option dialog and waits for the user's choice.
     *
     * @return the index of the chosen option when options are given, otherwise the
     *		selected option value, or -1 if the dialog was closed without a choice
     */
    public static int chooseOption(Component parentComponent,
					Object message,
					String title,
					int optionType,
                    int messageType,
					Icon icon,
					Object[] options,
					Object initialValue)
    {
        ExtendedJOptionPane pane = new ExtendedJOptionPane(message, messageType, optionType, icon, options, initialValue);
        pane.setInitialValue(initialValue);

        // With no parent, the shared root frame supplies the orientation, but createDialog still
        // receives the original, possibly null, parent.
        Component c = parentComponent == null ? getRootFrame() : parentComponent;
        pane.setComponentOrientation(c.getComponentOrientation());

        JDialog dialog = pane.createDialog(parentComponent, title);
        // Called after createDialog, once the pane is inside the dialog, so the initial value can
        // take focus when it is shown.
        pane.selectInitialValue();

        // The dialog from createDialog is modal, so this blocks until it is closed; the value is
        // read only after dispose.
        dialog.setVisible(true);
        dialog.dispose();

        Object selectedValue = pane.getValue();

        if (selectedValue == null)
            return -1;
        // Without an options array the pane's own buttons store Integer results such as OK_OPTION,
        // which are returned as they are; any other value maps to -1.
        if (options == null)
        {
            if (selectedValue instanceof Integer)
                return ((Integer) selectedValue).intValue();
            return -1;
        }
        for (int i = 0, n = options.length; i < n; i++)
        {
            // The first equal option wins; every entry must be non-null because each one is
            // dereferenced.
            if (options[i].equals(selectedValue))
                return i;
        }
        return -1;
    }

    public static void showNotice(Component parent, Object message, String title, int messageType)
    {
        chooseOption(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, null, null);
    }

    private static void showNoticeWithIcon(Component parent, Object message, String title, int messageType, Icon icon)
    {
        chooseOption(parent, message, title, JOptionPane.DEFAULT_OPTION, messageType, null, null, null);
    }

    /**
     * Returns OK_OPTION (0), CANCEL_OPTION (2) or -1 when there is no selection.
     */
    public static int askChoice(Component parent, Object message, String title, int messageType)
    {
        return showTypedDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, QUESTION_MESSAGE);
    }

    public static int showTypedDialog(Component parentComponent, Object message, String title, int optionType, int messageType)
    {
        return chooseOption(parentComponent, message, title, optionType, messageType, null, null, null);
    }

    private static int chooseOptionWithIcon(Component parentComponent, Object message, String title, int optionType, int messageType, Icon icon)
    {
        return chooseOption(parentComponent, message, title, optionType, messageType, null, null, null);
    }

    /**
     * Wraps message strings at 80 characters per line.
     *
     * @return the maximum number of characters per line
     */
    @Override
    public int getMaxCharactersPerLineCount()
    {
        return 80;
    }

}
