package com.xk72.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose name must survive shrinking, because stored settings name it.
 */
@Target(ElementType.TYPE)
public @interface KeepClass {
}
