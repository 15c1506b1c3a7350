package com.xk72.util;

/**
 * A Cloneable whose clone() is public, so copies can be made without knowing the class.
 */
public interface PublicCloneable extends Cloneable {
    /**
     * Redeclared public and without CloneNotSupportedException, so implementations must override
     * clone as public.
     */
    Object clone();
}
