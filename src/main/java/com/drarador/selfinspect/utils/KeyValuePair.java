/*
 * Holds one key and one value, both final and set only by the constructor.
 */
package com.drarador.selfinspect.utils;

// A query parameter for HTTPModel.buildURL
public class KeyValuePair {
    public final String key;
    public final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
