/*
 * Pairs a key string with a value string, both public fields that start out null.
 */
package com.bratavio.cloud;

public class KeyValue {
    public String key = null;
    public String value = null;
}
