/*
 * Receives descendant added, removed and changed model events, each delivered by its matching
 * dispatcher class.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelDescendantListener extends EventListener {

  public void modelDescendantAdded(ModelEvent event);

  public void modelDescendantRemoved(ModelEvent event);

  public void modelDescendantChanged(ModelEvent event);

}
