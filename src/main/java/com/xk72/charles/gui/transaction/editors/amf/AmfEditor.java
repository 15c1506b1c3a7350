package com.xk72.charles.gui.transaction.editors.amf;

import com.xk72.charles.gui.transaction.viewers.amf.AMFBodyViewer;

/**
 * An AMF body among the editors: shown as its tree, read-only, as AMF is not written back.
 */
public final class AmfEditor extends AMFBodyViewer {
}
