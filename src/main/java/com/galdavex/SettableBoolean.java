package com.galdavex;

/**
 * Makes a boolean that can be shared between threads.
 */
public class SettableBoolean {
    private boolean value;

    public SettableBoolean() {
        value = false;
    }

    public SettableBoolean(boolean initialValue) {
        value = initialValue;
    }

    /**
     * Synchronized so a value set on one thread is seen by others; returns the new value.
     */
    public synchronized boolean setBoolean(boolean setValue) {
        value = setValue;
        return value;
    }

    public synchronized boolean getBoolean() {
        return value;
    }
}
