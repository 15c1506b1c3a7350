/*
 * Exposes the start and end times an object carries.
 */
package com.xk72.charles.model;

import java.util.Date;

public interface Timed {

  public Date getStartTime();

  public Date getEndTime();

}
