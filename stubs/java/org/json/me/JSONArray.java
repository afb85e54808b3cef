// Stand-in for the org.json.me library (the J2ME port of org.json), which no registry serves.
package org.json.me;

import java.util.Vector;

/**
 * The JSON array of the bundled JSON library: an ordered sequence of values (see JSONObject for
 * the value types). The typed getters throw JSONException for an index out of range or a value
 * of the wrong type.
 */
public class JSONArray {

    private final Vector<Object> list = new Vector<Object>();

    public JSONArray() {
    }

    /** Parses a JSON array text. */
    public JSONArray(String source) throws JSONException {
        Object value = new JSONTokener(source).nextValueToEnd();
        if (!(value instanceof JSONArray)) {
            throw new JSONException("A JSON array text must begin with '['");
        }
        list.addAll(((JSONArray) value).list);
    }

    public int length() {
        return list.size();
    }

    private Object opt(int index) {
        return index < 0 || index >= list.size() ? null : list.elementAt(index);
    }

    private Object getValue(int index) throws JSONException {
        Object value = opt(index);
        if (value == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return value;
    }

    /** The object at the index. */
    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = getValue(index);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /** The value at the index. */
    public Object get(int index) throws JSONException {
        return getValue(index);
    }

    public String getString(int index) throws JSONException {
        return getValue(index).toString();
    }

    public boolean getBoolean(int index) throws JSONException {
        Boolean b = JSONObject.toBoolean(getValue(index));
        if (b == null) {
            throw new JSONException("JSONArray[" + index + "] is not a Boolean.");
        }
        return b.booleanValue();
    }

    public int getInt(int index) throws JSONException {
        Object value = getValue(index);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        Double d = JSONObject.toDouble(value);
        if (d == null) {
            throw new JSONException("JSONArray[" + index + "] is not a number.");
        }
        return d.intValue();
    }

    public long getLong(int index) throws JSONException {
        Long l = JSONObject.toLong(getValue(index));
        if (l == null) {
            throw new JSONException("JSONArray[" + index + "] is not a number.");
        }
        return l.longValue();
    }

    /** Appends a value (a null value is stored as JSONObject.NULL). */
    public JSONArray put(Object value) {
        list.addElement(value == null ? JSONObject.NULL : value);
        return this;
    }

    /** Sets the value at the index, padding with NULL when the index is past the end. */
    public JSONArray put(int index, Object value) throws JSONException {
        if (index < 0) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        JSONObject.testValidity(value);
        while (list.size() <= index) {
            list.addElement(JSONObject.NULL);
        }
        list.setElementAt(value == null ? JSONObject.NULL : value, index);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(JSONObject.valueToString(list.elementAt(i)));
        }
        return sb.append(']').toString();
    }
}
