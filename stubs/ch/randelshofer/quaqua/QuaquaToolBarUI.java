// Stands in for the tool bar UI of the Quaqua look and feel (no library serves Quaqua): Swing's
// basic tool bar UI, whose border handling the subclass extends.
package ch.randelshofer.quaqua;

import javax.swing.plaf.basic.BasicToolBarUI;

public class QuaquaToolBarUI extends BasicToolBarUI {
}
