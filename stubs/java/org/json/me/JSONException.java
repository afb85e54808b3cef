// Stand-in for the org.json.me library (the J2ME port of org.json), which no registry serves.
package org.json.me;

/**
 * The checked exception of the bundled JSON library: thrown when a text cannot be parsed,
 * when a required key is missing or when a value has the wrong type.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
