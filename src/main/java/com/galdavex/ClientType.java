/*
 * Enumerates six client kinds, UNKNOWN among them, with no fields or methods.
 */
package com.galdavex;

public enum ClientType {
    CALLER,
    CONSOLE,
    RESPONDER,
    MONITOR,
    TESTCALLER,
    UNKNOWN
}
