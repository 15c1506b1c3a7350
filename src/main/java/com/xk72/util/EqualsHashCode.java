package com.xk72.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a class whose equals and hashCode compare its field values.
 */
@Target(ElementType.TYPE)
public @interface EqualsHashCode {
}
