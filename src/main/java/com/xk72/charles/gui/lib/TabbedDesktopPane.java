/*
 * Shows a list of frames in one panel and switches layout by their count. With no frames the panel
 * is empty, a single frame sits directly in the panel, and two or more go into a JTabbedPane with
 * one tab per frame. addFrame and removeFrame keep the frames list, frame property listeners and
 * tab strip in step, then call updateLayout, which rebuilds the panel only when the count state
 * changes. Selection is an index into frames. Registered ChangeListeners and ContainerListeners
 * are notified of selection changes, additions and removals.
 */
package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public final class TabbedDesktopPane {

    private static final Logger logger = Logger.getLogger(TabbedDesktopPane.class.getName());
    /**
     * Layout states that updateLayout picks from the frame count: 0, 1, or 2 and more.
     */
    private static final int STATE_EMPTY = 0;
    private static final int STATE_SINGLE = 1;
    private static final int STATE_MULTI = 2;
    private final JPanel panel;
    private int layoutState = STATE_EMPTY;
    /**
     * Frames in insertion order; selectedIndex indexes into this list, and in the multi state the
     * tabs are added in this same order.
     */
    private final List<BaseFrame> frames = new ArrayList<BaseFrame>();
    final JTabbedPane tabbedPane;
    /**
     * Index into frames, or -1 when there are none; getSelectedComponent guards against it lying
     * outside the list.
     */
    private int selectedIndex;
    /**
     * Created on the first fire and reused for every later one, since its only content is this
     * pane as source.
     */
    private transient ChangeEvent stateChangeEvent;
    private EventListenerList listeners = new EventListenerList();
    /**
     * Attached to each frame in addFrame and detached in removeFrame.
     */
    private final PropertyChangeListener frameListener = new TabPropertyListener(this);

    public TabbedDesktopPane(int placement) {
        panel = new JPanel();
        panel.setLayout(new BorderLayout());

        tabbedPane = new TabbedDesktopPane$MyJTabbedPane(1);
        tabbedPane.putClientProperty("jgoodies.noContentBorder", Boolean.TRUE);

        tabbedPane.addMouseListener(new TabMouseListener(this));

        // Dragging a tab exports the selected frame's icon as a move.
        tabbedPane.setTransferHandler(new TransferHandler() {
            public boolean canImport(TransferSupport support) {
                return true;
            }
            protected Transferable createTransferable(JComponent component) {
                return ((BaseFrame)getSelectedComponent()).createIcon();
            }
            public int getSourceActions(JComponent component) {
                return MOVE;
            }
            // Reads the Integer carried under BaseFrame.dataFlavor and parks the selected frame
            // with it; flavor or IO errors are printed and the drop is ignored. Returns false in
            // every case.
            public boolean importData(TransferSupport support) {
                try {
                    Integer index = (Integer)support.getTransferable().getTransferData(BaseFrame.dataFlavor);
                    ((BaseFrame)getSelectedComponent()).setParked(index);
                } catch (UnsupportedFlavorException e) {
                    e.printStackTrace(System.err);
                } catch (IOException e) {
                    e.printStackTrace(System.err);
                }
                return false;
            }
        });

        try {
            // Must follow setTransferHandler, which gives the tabbed pane the drop target used
            // here; if the listener cannot be added, only a warning is logged.
            tabbedPane.getDropTarget().addDropTargetListener(new TabDropTargetListener(this));
        } catch (TooManyListenersException e) {
            logger.warning("Failed to install drop target listener.");
        }

        tabbedPane.addContainerListener(new TabContainerListener(this, tabbedPane));

        tabbedPane.addChangeListener(new TabChangeListener(this));

        // With no frames and layoutState already empty, this first call leaves the panel as it is.
        updateLayout();
    }

    public final JComponent getPanel() {
        return panel;
    }

    /**
     * Rebuilds only when the count moves between 0, 1 and 2 or more; adding a third frame keeps
     * STATE_MULTI and relies on addFrame having added its tab. A rebuild clears both containers
     * and resets the selection to the first frame, or to -1 when empty.
     */
    private void updateLayout() {
        int newState;
        int num = frames.size();
        if (num == 0) newState = STATE_EMPTY;
        else if (num == 1) newState = STATE_SINGLE;
        else newState = STATE_MULTI;

        if (layoutState != newState) {
            panel.removeAll();
            tabbedPane.removeAll();
            layoutState = newState;
            switch (layoutState) {
                case STATE_EMPTY:
                    setSelectedIndex(-1);
                    break;

                case STATE_SINGLE:
                    BaseFrame f = frames.get(0);
                    // Going from two frames to one, the remaining frame leaves the tab strip and
                    // fills the panel directly.
                    panel.add((Component) f, BorderLayout.CENTER);
                    setSelectedIndex(0);
                    break;

                case STATE_MULTI:
                    for (Iterator<BaseFrame> i = frames.iterator(); i.hasNext();) {
                        BaseFrame jif = i.next();
                        tabbedPane.add((Component) jif);
                    }
                    setSelectedIndex(0);
                    panel.add(tabbedPane, BorderLayout.CENTER);
                    break;
            }
            panel.validate();
            panel.repaint();
        }

    }

    public final Component getSelectedComponent() {
        // Null when nothing is selected or the stored index is past the end of the list.
        if (selectedIndex < 0 || selectedIndex >= frames.size()) return null;
        return (Component) frames.get(selectedIndex);
    }

    /**
     * Returns the live list, not a copy; changing it directly skips tab, listener and layout
     * updates.
     */
    public final List<BaseFrame> getFrames() {
        return frames;
    }

    public final void addContainerListener(ContainerListener listener) {
        listeners.add(ContainerListener.class, listener);
    }

    private void removeContainerListener(ContainerListener listener) {
        listeners.remove(ContainerListener.class, listener);
    }

    /**
     * If setClosed(false) is vetoed, the frame is dropped without notice: it is not listed,
     * observed or shown.
     */
    public final void addFrame(BaseFrame f) {
        try {
            f.setClosed(false);
        } catch (PropertyVetoException e) {
            return;
        }

        frames.add(f);
        f.addPropertyChangeListener(frameListener);
        // Only when tabs are already showing is the new tab added here; on the change from one to
        // two frames, updateLayout adds every frame itself.
        if (layoutState == STATE_MULTI) tabbedPane.add(f.getComponent());
        updateLayout();

        fireComponentAdded(f.getComponent());
    }

    /**
     * Removing a frame that is not in the list logs it with a stack trace and changes nothing.
     * Otherwise the tab, listener and layout are updated before listeners hear of the removal and
     * of a state change.
     */
    public final void removeFrame(BaseFrame f) {
        boolean removed = frames.remove(f);
        if (removed) {
            if (layoutState == STATE_MULTI) tabbedPane.remove(f.getComponent());
            f.removePropertyChangeListener(frameListener);
            updateLayout();
            fireComponentRemoved(f.getComponent());
            fireStateChanged();
        } else {
            logger.log(Level.SEVERE, "Tried to remove already removed frame: " + f, new Exception("Stack Trace"));
        }
    }

    /**
     * Walks backwards because removeFrame shrinks the list: with [A, B, C] and B kept, C is
     * removed, then A. Each removal fires its own events and may rebuild the layout.
     */
    public final void closeOthers(BaseFrame frame) {
        for (int i = frames.size() - 1; i >= 0; --i) {
            BaseFrame frame2 = frames.get(i);
            if (frame2 != frame) {
                removeFrame(frame2);
            }
        }
    }

    /**
     * Same backward walk as closeOthers; the last removal brings the pane to STATE_EMPTY with the
     * selection at -1.
     */
    public final void closeAll() {
        for (int i = frames.size() - 1; i >= 0; --i) {
            BaseFrame frame2 = frames.get(i);
            removeFrame(frame2);
        }
    }

    public final void revalidatePanel() {
        panel.validate();
    }

    /**
     * Has an effect only with tabs; with one frame it is already shown and nothing fires.
     */
    public final void selectFrame(BaseFrame f) {
        if (layoutState == STATE_MULTI) {
            tabbedPane.setSelectedComponent(f.getComponent());
            fireStateChanged();
        }
    }

    /**
     * Stores the index without clamping. A valid index moves keyboard focus to the frame's initial
     * focus component, if there is one, and listeners are notified even for -1.
     */
    void setSelectedIndex(int index) {
        selectedIndex = index;
        if (selectedIndex >= 0 && selectedIndex < frames.size()) {
            Component comp = frames.get(selectedIndex).getInitialFocusComponent();
            if (comp != null) comp.requestFocusInWindow();
        }
        fireStateChanged();
    }

    public final void addChangeListener(ChangeListener listener) {
        listeners.add(ChangeListener.class, listener);
    }

    private void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class, listener);
    }

    /**
     * EventListenerList holds flat pairs of class and listener, walked from the end so the most
     * recently added listener hears first.
     */
    private void fireStateChanged() {
        Object[] hl = listeners.getListenerList();
        for (int i = hl.length - 2; i >= 0; i -= 2) {
            if (hl[i] == ChangeListener.class) {
                if (stateChangeEvent == null) stateChangeEvent = new ChangeEvent(this);
                ((ChangeListener) hl[i + 1]).stateChanged(stateChangeEvent);
            }
        }
    }

    /**
     * Builds a new event per listener with the panel as source, and passes the frame's component
     * even when it actually sits inside the tabbed pane.
     */
    private void fireComponentAdded(Component comp) {
        Object[] hl = listeners.getListenerList();
        for (int i = hl.length - 2; i >= 0; i -= 2) {
            if (hl[i] == ContainerListener.class) {
                ContainerEvent ce = new ContainerEvent(panel, ContainerEvent.COMPONENT_ADDED, comp);
                ((ContainerListener)hl[i + 1]).componentAdded(ce);
            }
        }
    }

    private void fireComponentRemoved(Component comp) {
        Object[] hl = listeners.getListenerList();
        for (int i = hl.length - 2; i >= 0; i -= 2) {
            if (hl[i] == ContainerListener.class) {
                ContainerEvent ce = new ContainerEvent(panel, ContainerEvent.COMPONENT_REMOVED, comp);
                ((ContainerListener)hl[i + 1]).componentRemoved(ce);
            }
        }
    }
}
