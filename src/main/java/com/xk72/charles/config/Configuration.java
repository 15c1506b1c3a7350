package com.xk72.charles.config;

/**
 * A section of the settings that is saved with the rest, exported and imported on its own, and
 * kept by a tool under its name.
 */
public interface Configuration {
}
