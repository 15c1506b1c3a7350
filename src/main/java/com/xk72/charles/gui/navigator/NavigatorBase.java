/*
 * Base for navigators that show items in a Swing component and let callers read or set the
 * selection by item or by screen point. The constructor registers the navigator's NavigatorRef
 * handle with its host, so the host sees the handle before any subclass constructor has built its
 * component. Subclasses call fireStateChanged when the selection changes. It notifies the change
 * listeners and then recomputes the navigable flag that isNavigable reports. Action listeners
 * share the same listener list but are only notified through fireActionPerformed. navigatorOf
 * finds a navigator given either the navigator itself or a component that carries it as a client
 * property.
 */
package com.xk72.charles.gui.navigator;

import com.common.navigation.NavigatorRef;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class NavigatorBase<T> {
    /**
     * TableNavigator and TreeNavigator put themselves on their component under this key, but they
     * repeat the literal, so the key and both literals must change together.
     */
    private static String CLIENT_KEY = "charles.Navigator";
    /**
     * Created on the first notification and reused for every later one, since the event holds only
     * its source.
     */
    private transient ChangeEvent lastChangeEvent;
    private EventListenerList listeners = new EventListenerList();
    /**
     * The same handle is registered with the host and is used by subclasses to report items they
     * could not select.
     */
    protected final NavigatorRef<T> handle = new NavigatorRef(this);
    private final NavigatorHost<T> host;
    /**
     * Cached result of computeNavigable; volatile so that a read on another thread sees the latest
     * write.
     */
    private volatile boolean navigable = true;

    /**
     * Returns the argument if it is a navigator, or the client property if it is a component; a
     * component without the property, or any other object, yields null.
     */
    public static <T> NavigatorBase<T> navigatorOf(Object object) {
        if (object instanceof NavigatorBase) {
            return (NavigatorBase)object;
        }
        if (object instanceof JComponent) {
            return (NavigatorBase)((JComponent)object).getClientProperty(CLIENT_KEY);
        }
        return null;
    }

    public NavigatorBase(NavigatorHost<T> navigatorHost) {
        this.host = navigatorHost;
        this.host.register(this.handle);
    }

    public final NavigatorHost<T> getHost() {
        return this.host;
    }

    public boolean isNavigable() {
        return this.navigable;
    }

    public abstract JComponent getComponent();

    public abstract List<T> getSelectedItems();

    public abstract T getItemAt(int x, int y);

    public abstract boolean selectItem(T item);

    public abstract boolean selectItems(T[] items);

    public abstract void selectAt(int x, int y);

    public final void addChangeListener(ChangeListener changeListener) {
        this.listeners.add(ChangeListener.class, changeListener);
    }

    private void removeChangeListener(ChangeListener changeListener) {
        this.listeners.remove(ChangeListener.class, changeListener);
    }

    public final void addActionListener(ActionListener actionListener) {
        this.listeners.add(ActionListener.class, actionListener);
    }

    private void removeActionListener(ActionListener actionListener) {
        this.listeners.remove(ActionListener.class, actionListener);
    }

    protected final void fireStateChanged() {
        // EventListenerList stores each listener's class and the listener in alternating slots, so
        // stepping back two at a time from the last pair visits the newest listener first.
        Object[] listenerArray = this.listeners.getListenerList();
        int index = listenerArray.length - 2;
        while (index >= 0) {
            if (listenerArray[index] == ChangeListener.class) {
                if (this.lastChangeEvent == null) {
                    this.lastChangeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listenerArray[index + 1]).stateChanged(this.lastChangeEvent);
            }
            index -= 2;
        }
        // The flag is refreshed only after the listeners have run, so isNavigable still reports
        // the previous value inside stateChanged.
        boolean computed = this.computeNavigable();
        this.navigable = computed;
    }

    private boolean computeNavigable() {
        // A host that is not a session model is never navigable.
        if (this.host instanceof AbstractSessionModel) {
            AbstractSessionModel abstractSessionModel = (AbstractSessionModel)this.host;
            if (abstractSessionModel.isUpdating()) {
                // While the model is updating, the previous value is kept instead of judging a
                // node list that is still changing.
                return this.navigable;
            }
            List<T> list = this.getSelectedItems();
            // A null selection, an empty one, or one with several items falls through to false.
            if (list != null && list.size() == 1) {
                ModelNode modelNode;
                // An EditableTransaction is never navigable. Other items must be ModelNode for the
                // cast. With 10 nodes only the node at index 9 passes, since getNodeCount() - 1 is
                // 9.
                T item = list.get(0);
                // navigable only when the single selected node is the last one in the model
                if (!(item instanceof EditableTransaction) && abstractSessionModel.indexOf((modelNode = (ModelNode)item)) == abstractSessionModel.getNodeCount() - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void fireActionPerformed(ActionEvent actionEvent) {
        // Same reverse walk as fireStateChanged, handing the caller's event unchanged to each
        // ActionListener.
        Object[] listenerArray = this.listeners.getListenerList();
        int index = listenerArray.length - 2;
        while (index >= 0) {
            if (listenerArray[index] == ActionListener.class) {
                ((ActionListener)listenerArray[index + 1]).actionPerformed(actionEvent);
            }
            index -= 2;
        }
    }
}
