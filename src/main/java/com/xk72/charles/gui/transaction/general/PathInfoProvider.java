package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.net.MalformedURLException;

/**
 * The overview of a host or path: its URL, then the statistics of the transactions under it.
 */
public class PathInfoProvider extends ListInfoProvider {

    @Override
    protected void addHeading(DefaultTreeTableNode root, ModelNode[] nodes) {
        // Only the first node is read, and it must be a Path, or this cast throws.
        Path path = (Path) nodes[0];
        String url;
        try {
            url = path.toURL().toExternalForm();
        } catch (MalformedURLException e) {
            url = path.toString();
        }
        TransactionInfoProvider.add(root, path instanceof Host ? "Host" : "Path", url);
    }
}
