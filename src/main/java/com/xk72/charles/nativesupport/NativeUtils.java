package com.xk72.charles.nativesupport;

/**
 * What the native library looked up for Java versions that lacked it, standing in with Java's own.
 */
public final class NativeUtils {

    /**
     * @return the value of the environment variable, null if it is not set
     */
    public static String getEnvironmentVariable(String name) {
        // Reads the environment this process was started with.
        return System.getenv(name);
    }
}
