/*
 * Loads the Sequence view options from the user interface configuration into a checkbox pair and a
 * row-count field, then writes them back when save is called.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SequenceSettingsPanel extends SettingsPanel
{
   private final JCheckBox autoScroll = new JCheckBox("Auto scroll");
   private final JCheckBox filterRegex = new JCheckBox("Filter uses regex");
   private final JTextField maxTransactions = new JTextField(5);

   public SequenceSettingsPanel()
   {
      super("Sequence");

      UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
      autoScroll.setSelected(userInterfaceConfiguration.isAutoScroll());
      filterRegex.setSelected(userInterfaceConfiguration.getBooleanProperty("sequence.filterRegex", false));
      int intProperty = userInterfaceConfiguration.getIntProperty("sequence.maxTransactions", 0);
      // A stored value of 0 or less shows as an empty field, so 0 gives "" and 250 gives "250";
      // save turns an empty field back into 0, so the two round-trip.
      maxTransactions.setText(intProperty > 0 ? ("" + intProperty) : "");

      // Check we have regex available
      try
      {
         Class.forName("java.util.regex.Pattern");
      }
      catch (ClassNotFoundException e)
      {
         // If Pattern cannot be loaded, the regex option is greyed out and unticked, so the next
         // save stores false for it.
         filterRegex.setEnabled(false);
         filterRegex.setSelected(false);
      }

      setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
      add(autoScroll, "span");
      add(filterRegex, "span");

      add(new JLabel("Max rows:"), "label");
      add(maxTransactions);
   }

   @Override
   public boolean save()
   {
      UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();
      userInterfaceConfiguration.setAutoScroll(autoScroll.isSelected());
      userInterfaceConfiguration.setBooleanProperty("sequence.filterRegex", filterRegex.isSelected());
      if (maxTransactions.getText().length() > 0)
      {
         try
         {
            // Text such as "abc" throws NumberFormatException and leaves the stored count
            // unchanged, while a negative number such as "-5" parses and is stored as typed.
            userInterfaceConfiguration.setIntProperty("sequence.maxTransactions", Integer.parseInt(maxTransactions.getText()));
         }
         catch (NumberFormatException e)
         {
            // ignore
         }
      }
      else
      {
         userInterfaceConfiguration.setIntProperty("sequence.maxTransactions", 0);
      }
      // The result is true even when the row count was ignored.
      return true;
   }
}
