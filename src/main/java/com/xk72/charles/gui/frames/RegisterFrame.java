/*
 * Modal dialog that collects a registered name and licence key and hands them to
 * RegisterActionListener, which reads the package-visible text fields directly. Cancel, Escape or
 * a successful registration closes it, and Enter presses Register, the default button.
 */
package com.xk72.charles.gui.frames;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class RegisterFrame extends JDialog {
  final JTextField tName;
  final JTextField tSerial;
  private final JButton bRegister;
  private final JButton bCancel;

  public RegisterFrame(Frame parent) {
    super(parent, true);
    setTitle("Register Charles");

    tName = new JTextField(20);
    tSerial = new JTextField(20);

    bRegister = new JButton("Register");

    bCancel = new JButton("Cancel");

    Container root = super.getContentPane();
    // With two columns and wrap, each label is followed by its growing text field and every second
    // component starts a new row.
    root.setLayout(new MigLayout("wrap,fill", "[label][fill,grow]"));
    root.add(new JLabel("Registered Name:"));
    root.add(tName);
    root.add(new JLabel("Licence Key:"));
    root.add(tSerial);

    // Both buttons share one cell spanning the row; the ok and cancel tags let the layout order
    // them by the platform's button convention.
    root.add(bCancel, "tag cancel,split 2,span,center");
    root.add(bRegister, "tag ok");

    bCancel.addActionListener(new CancelActionListener(this));
    bRegister.addActionListener(new RegisterActionListener(this));

    pack();
    // Places the dialog 20 pixels right of and below the parent's top-left corner; with a null
    // parent, as from main, it keeps its default position.
    if (parent != null) {
      Point p = new Point(parent.getLocation());
      p.translate(20, 20);
      setLocation(p);
    }

    getRootPane().setDefaultButton(bRegister);

    // Escape closes the dialog while any of its components has focus.
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "escape");
    getRootPane().getActionMap().put("escape", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }

  public static void main(String[] args) {
    new RegisterFrame(null).setVisible(true);
  }
}
