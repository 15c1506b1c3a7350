package com.xk72.charles.lib;

/**
 * A configured entry that can be switched off without being removed.
 */
public interface Enableable {
   boolean isEnabled();

   void setEnabled(boolean enabled);
}
