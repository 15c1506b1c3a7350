/*
 * Provides one isolated class loader, cached in ValidatorState, plus reflective launchers for a
 * class's static main or its no-argument run method. The first getIsolatedClassLoader call wraps
 * the thread's context loader in a ChildFirstClassLoader when it is a URLClassLoader, and installs
 * the wrapper as that thread's context loader. Later calls return the cached loader unchanged.
 */
package com.xk72.lib;

import com.xk72.charles.validator.ValidatorState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLClassLoader;

public final class ClassLoaderUtils {
    private static ClassLoader sharedClassLoader;

    public static ClassLoader getIsolatedClassLoader() {
        if (ValidatorState.classLoader == null) {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            if (classLoader instanceof URLClassLoader) {
                classLoader = new ChildFirstClassLoader((URLClassLoader) classLoader);
                Thread.currentThread().setContextClassLoader(classLoader);
            }
            // When the context loader is not a URLClassLoader, it is cached as is.
            ValidatorState.classLoader = classLoader;
        }
        return ValidatorState.classLoader;
    }

    public static void invokeMain(String class_, String[] args, ClassLoader classLoader) throws Throwable {
        Class cls = classLoader.loadClass(class_);
        // Throws NoSuchMethodException if there is no public main(String[]). args is wrapped in an
        // Object array so it is passed as one argument rather than spread.
        Method method = cls.getMethod("main", String[].class);
        try {
            method.invoke(null, new Object[]{args});
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception that main itself threw.
            throw e.getTargetException();
        }
    }

    private static void invokeRun(String class_, ClassLoader classLoader) throws Throwable {
        Class cls = classLoader.loadClass(class_);
        Object obj = cls.newInstance();
        Method method = cls.getMethod("run", null);
        try {
            method.invoke(obj, null);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
