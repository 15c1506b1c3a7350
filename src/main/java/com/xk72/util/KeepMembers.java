package com.xk72.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose field and method names must survive shrinking, because stored settings name them.
 */
@Target(ElementType.TYPE)
public @interface KeepMembers {
}
