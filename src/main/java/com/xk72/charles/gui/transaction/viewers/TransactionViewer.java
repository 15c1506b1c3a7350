package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * One tab of a transaction panel: shows (or edits) one side of a transaction. The int argument of
 * accepts and view names the side: bit 1 set for the request, otherwise the response.
 */
public interface TransactionViewer {
    /**
     * REQUEST and RESPONSE are separate bits; a side value is read by bit 1 alone, so RESPONSE
     * (bit 1 clear) and any other value without that bit both mean the response.
     */
    int REQUEST = 1;
    int RESPONSE = 2;

    /**
     * The content type a user can force with "View As"; null for viewers that are not chosen by
     * content type.
     */
    ViewerContentType getContentType();

    /**
     * The tab title of the viewer.
     */
    String getViewerName();

    /**
     * Tabs are ordered by priority, highest first.
     */
    int getPriority();

    /**
     * The side last shown.
     */
    int getIndex();

    boolean accepts(Transaction transaction, int i);

    void view(Transaction transaction, int i);

    void clear();

    JComponent getComponent();

    void addViewerMouseListener(MouseListener mouseListener);

    TransactionViewerPopupMenu createPopupMenu(Transaction transaction);

    /**
     * The tab (of the viewer's own) that shows a find hit, or null when the viewer cannot show it.
     */
    Integer findHit(ModelNodeHit modelNodeHit);

    void showHit(ModelNodeHit modelNodeHit);

    /**
     * False when the viewer cannot work in this runtime.
     */
    boolean isAvailable();

    /**
     * toString returns the display name, so Swing lists and combo boxes show these values as
     * "JavaScript" or "Protocol Buffers" without a custom renderer.
     */
    enum ViewerContentType {
        TEXT("Text"),
        HTML("HTML"),
        CSS("CSS"),
        JAVASCRIPT("JavaScript"),
        JSON("JSON"),
        XML("XML"),
        MULTIPART("Multipart"),
        IMAGE("Image"),
        SWF("Flash"),
        AMF("AMF"),
        PROTOBUF("Protocol Buffers"),
        ARCHIVE("Archive");

        private final String displayName;

        ViewerContentType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }
}
