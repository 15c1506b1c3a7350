// Stands in for the background border of the Quaqua look and feel (no library serves Quaqua): the
// given border, marked as set by the look and feel so that a change of look and feel replaces it.
package ch.randelshofer.quaqua.border;

import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;

public class BackgroundBorderUIResource extends BorderUIResource {

	public BackgroundBorderUIResource(Border border) {
		super(border);
	}
}
