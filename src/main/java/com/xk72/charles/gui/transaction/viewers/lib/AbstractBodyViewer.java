package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.find.ModelNodeHit;

/**
 * Base of the viewers that decode a body into a structure (accepts, createView); a find hit is
 * shown when getHitTabIndex says the viewer has a place for it.
 */
public abstract class AbstractBodyViewer extends BaseViewer {

    @Override
    public Integer findHit(ModelNodeHit hit) {
        // By default getHitTabIndex gives null, so the viewer offers no place for a hit.
        return getHitTabIndex(hit);
    }

    public Integer getHitTabIndex(ModelNodeHit hit) {
        return null;
    }
}
