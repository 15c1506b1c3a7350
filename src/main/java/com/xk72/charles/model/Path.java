/*
 * A Path is one directory segment below a Host, and a chain of Paths from a Host downward spells
 * out a URL path. Climbing the parents finds the owning Host and the full path, which toURL and
 * toLocation combine with the Host's fields.
 */
package com.xk72.charles.model;

import com.xk72.net.Location;

import java.net.MalformedURLException;
import java.net.URL;

public class Path extends ModelNode {

    private static final long serialVersionUID = 7188669661629736221L;
    private String pathName;

    public synchronized Path getPathByName(String pathName) {
        if (children != null) {
            for (ModelNode modelNode : children) {
                if (modelNode instanceof Path && ((Path) modelNode).getPathName().equals(pathName)) {
                    return (Path) modelNode;
                }
            }
        }
        return null;
    }

    public Host getHost() {
        Path p;
        for (p = this; !(p instanceof Host) && p != null; p = (Path) p.getParent()) ;
        return (Host) p;
    }

    /**
     * Prepends each segment plus "/" while climbing until the Host is reached. For Host > "a" >
     * "b", b gives "b/", then "a/b/", and the last insert makes "/a/b/"; a Host itself yields "/".
     */
    public String getFullPathName() {
        StringBuffer fullPathName = new StringBuffer();
        for (Path p = this; !(p instanceof Host) && p != null; p = (Path) p.getParent()) {
            fullPathName.insert(0, '/');
            fullPathName.insert(0, p.getPathName());
        }
        fullPathName.insert(0, '/');
        return fullPathName.toString();
    }

    /**
     * When the last child goes, the Path removes itself from its parent, and this can cascade
     * upward. A Host emptied this way leaves its Session and is dropped from the Session's host
     * map.
     */
    public boolean removeChild(ModelNode node) {
        boolean removed = super.removeChild(node);
        if (removed && isEmpty()) {
            remove();
        }
        return removed;
    }

    public String toString() {
        return pathName;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String s) {
        pathName = s;
    }

    public URL toURL() throws MalformedURLException {
        Host host;
        if ((host = getHost()) != null) {
            URL hostURL;
            if ((hostURL = host.toURL()) != null) {
                return new URL(hostURL, getFullPathName());
            }
            return null;
        }
        return null;
    }

    public Location toLocation() {
        Host host;
        if ((host = getHost()) != null) {
            return new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), getFullPathName() + "*");
        }
        return null;
    }
}
