/*
 * Builds finished transactions for viewer tests and searches the Swing component tree that those
 * viewers produce. onEdt runs each test body on the event dispatch thread and rethrows whatever it
 * threw. transaction puts together a transaction with parsed request and response heads, fixed
 * times and complete status. find collects components of a type in pre-order, and tabTitles,
 * selectTab and findOne are built on it, so they all see tab panes and components in the same
 * parent-before-child order.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.awt.Component;
import java.awt.Container;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Transactions as the proxy records them, and a look into the windows that show them.
 */
public final class ViewerTestSupport {

    /**
     * The work handed to onEdt; unlike Runnable it may throw checked exceptions, so test lambdas
     * need no try blocks of their own.
     */
    public interface Task {
        void run() throws Exception;
    }

    /**
     * Blocks until the task has finished on the event dispatch thread, then rethrows its exception
     * or error unchanged rather than wrapped in InvocationTargetException, so a failed assertion
     * still reports as an AssertionError. invokeAndWait throws an Error when called from the
     * dispatch thread itself, so onEdt must not be called from inside another onEdt task.
     */
    public static void onEdt(Task task) throws Exception {
        // Called on the calling thread before each task is queued.
        CharlesContext.testInstance();
        // One-element arrays carry the outcome out of the lambda, which can only capture
        // effectively final locals; a task can fill at most one of the two slots.
        Exception[] failure = new Exception[1];
        Error[] error = new Error[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception e) {
                failure[0] = e;
            } catch (Error e) {
                error[0] = e;
            }
        });
        if (failure[0] != null)
            throw failure[0];
        if (error[0] != null)
            throw error[0];
    }

    /**
     * A completed exchange; headers are written one a line after the first line.
     */
    public static Transaction transaction(String method, String url, String requestHeaders, byte[] requestBody, String responseHeaders, byte[] responseBody) throws Exception {
        Transaction t = new Transaction();
        t.setMethod(method);
        t.setURL(new URL(url));
        t.setProtocolVersion("HTTP/1.1");
        // The request head is rebuilt from the host and file the transaction reports after setURL,
        // so the Host line follows the URL. requestHeaders must not be null, since isEmpty is
        // called on it, and extra headers must be separated by CRLF because they are appended as
        // given; for "" the head is just the request line and Host.
        t.setRequestHeader(HttpFields.parse(method + " " + t.getFile() + " HTTP/1.1\r\nHost: " + t.getHost() + (requestHeaders.isEmpty() ? "" : "\r\n" + requestHeaders)));
        t.setRequestBody(requestBody);
        // A null responseHeaders leaves the transaction with no response head or body, while ""
        // gives a head of only the status line; the status is 200 in both non-null cases.
        if (responseHeaders != null) {
            t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK" + (responseHeaders.isEmpty() ? "" : "\r\n" + responseHeaders)));
            t.setResponseBody(responseBody);
        }
        // Fixed times 1000 ms and 1250 ms after the epoch give every transaction the same 250 ms
        // duration, so output that depends on timing stays stable.
        t.setStartTime(new Date(1000));
        t.setEndTime(new Date(1250));
        t.setStatus(ProxyEvent.STATUS_COMPLETE);
        return t;
    }

    /**
     * Titles of every tab pane under the component, outer panes before the panes nested in them,
     * because find lists a parent before its children.
     */
    public static List<String> tabTitles(Component component) {
        List<String> titles = new ArrayList<String>();
        for (JTabbedPane tabs : find(component, JTabbedPane.class)) {
            for (int i = 0; i < tabs.getTabCount(); i++)
                titles.add(tabs.getTitleAt(i));
        }
        return titles;
    }

    /**
     * Selects the first tab of that title and returns what it shows.
     */
    public static Component selectTab(Component component, String title) {
        // Panes are tried in find's pre-order, so a title in an outer pane wins over the same
        // title in a nested one; indexOfTab gives -1 when the title is absent.
        for (JTabbedPane tabs : find(component, JTabbedPane.class)) {
            int index = tabs.indexOfTab(title);
            if (index >= 0) {
                tabs.setSelectedIndex(index);
                return tabs.getComponentAt(index);
            }
        }
        // The failure message lists every title that was found, to show what the view did contain.
        throw new AssertionError("No tab " + title + " in " + tabTitles(component));
    }

    /**
     * Depth-first: the component itself first, then each child's subtree in container order; the
     * root is included when it matches. Only components already added to a container are reached.
     */
    public static <T> List<T> find(Component component, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(component))
            found.add(type.cast(component));
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents())
                found.addAll(find(child, type));
        }
        return found;
    }

    /**
     * First match in find's pre-order; further matches are ignored, so when there are several of a
     * type this is the outermost, earliest one.
     */
    public static <T> T findOne(Component component, Class<T> type) {
        List<T> found = find(component, type);
        if (found.isEmpty())
            throw new AssertionError("No " + type.getSimpleName() + " in the view");
        return found.get(0);
    }
}
