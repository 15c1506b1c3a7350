package com.xk72.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose state is its bean properties, so copies and stored forms carry only those.
 */
@Target(ElementType.TYPE)
public @interface ValueBean {
}
