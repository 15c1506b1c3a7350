// Stands in for the button border of the Quaqua look and feel (no library serves Quaqua). The type
// names the kind of button ("toolBar"); the subclass paints the border itself.
package ch.randelshofer.quaqua;

import javax.swing.border.Border;

public abstract class QuaquaButtonBorder implements Border {

	public QuaquaButtonBorder(String type) {
	}
}
