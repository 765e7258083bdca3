/*
 * Declares a type built from a JSON string passed to its constructor.
 */
package com.galdavex;

public class JurisdictionMap {
    public JurisdictionMap(String jsonString) {
    }
}
