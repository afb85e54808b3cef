// Stand-in for the org.json.me library (the J2ME port of org.json), which no registry serves.
package org.json.me;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The JSON object of the bundled JSON library (a J2ME-style JSON object): an unordered set of
 * key/value pairs. Values are String, Boolean, Integer, Long, Double, JSONObject, JSONArray or
 * NULL. The plain getters throw JSONException for a missing key or a wrong type; the opt*
 * getters return a default instead.
 */
public class JSONObject {

    /** The JSON null value. */
    public static final Object NULL = new Object() {
        @Override
        public boolean equals(Object o) {
            return o == null || o == this;
        }

        @Override
        public int hashCode() {
            return 0;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    private final Hashtable<String, Object> map = new Hashtable<String, Object>();
    /** Keys in insertion order, so toString writes them in the order they were put. */
    private final Vector<String> order = new Vector<String>();

    public JSONObject() {
    }

    /** Parses a JSON object text. */
    public JSONObject(String source) throws JSONException {
        Object value = new JSONTokener(source).nextValueToEnd();
        if (!(value instanceof JSONObject)) {
            throw new JSONException("A JSON object text must begin with '{'");
        }
        JSONObject parsed = (JSONObject) value;
        for (int i = 0; i < parsed.order.size(); i++) {
            String key = parsed.order.elementAt(i);
            putValueInternal(key, parsed.map.get(key));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Raw access
    // ------------------------------------------------------------------------------------------

    public Object get(String key) throws JSONException {
        Object value = opt(key);
        if (value == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] not found.");
        }
        return value;
    }

    public Object opt(String key) {
        return key == null ? null : map.get(key);
    }

    public Enumeration<String> keys() {
        return new Vector<String>(order).elements();
    }

    public Object remove(String key) {
        order.removeElement(key);
        return map.remove(key);
    }

    // ------------------------------------------------------------------------------------------
    // Typed getters
    // ------------------------------------------------------------------------------------------

    public String getString(String key) throws JSONException {
        return get(key).toString();
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object value = opt(key);
        return value == null || value == NULL ? defaultValue : value.toString();
    }

    public boolean getBoolean(String key) throws JSONException {
        Boolean b = toBoolean(get(key));
        if (b == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a Boolean.");
        }
        return b.booleanValue();
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Boolean b = toBoolean(opt(key));
        return b == null ? defaultValue : b.booleanValue();
    }

    /** False when missing or not a boolean. */
    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public int getInt(String key) throws JSONException {
        Object value = get(key);
        Double d = toDouble(value);
        if (d == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
        return value instanceof Number ? ((Number) value).intValue() : d.intValue();
    }

    public int optInt(String key, int defaultValue) {
        Object value = opt(key);
        Double d = toDouble(value);
        if (d == null) {
            return defaultValue;
        }
        return value instanceof Number ? ((Number) value).intValue() : d.intValue();
    }

    /** 0 when missing or not a number. */
    public int optInt(String key) {
        return optInt(key, 0);
    }

    public long getLong(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Long l = toLong(value);
        if (l == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
        return l.longValue();
    }

    public long optLong(String key, long defaultValue) {
        Object value = opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Long l = toLong(value);
        return l == null ? defaultValue : l.longValue();
    }

    /** 0 when missing or not a number. */
    public long optLong(String key) {
        return optLong(key, 0L);
    }

    public double getDouble(String key) throws JSONException {
        Double d = toDouble(get(key));
        if (d == null) {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
        }
        return d.doubleValue();
    }

    public double optDouble(String key, double defaultValue) {
        Double d = toDouble(opt(key));
        return d == null ? defaultValue : d.doubleValue();
    }

    /** The array under the key; null when the key is missing or holds no array. */
    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object value = get(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
    }

    /** The object under the key; null when the key is missing or holds no object. */
    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    // ------------------------------------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------------------------------------

    /** Puts a value; a null value removes the key. */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        if (value == null) {
            remove(key);
        } else {
            testValidity(value);
            putValueInternal(key, value);
        }
        return this;
    }

    public JSONObject put(String key, boolean value) throws JSONException {
        return put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    public JSONObject put(String key, int value) throws JSONException {
        return put(key, Integer.valueOf(value));
    }

    public JSONObject put(String key, long value) throws JSONException {
        return put(key, Long.valueOf(value));
    }

    public JSONObject put(String key, double value) throws JSONException {
        return put(key, Double.valueOf(value));
    }

    private void putValueInternal(String key, Object value) {
        if (!map.containsKey(key)) {
            order.addElement(key);
        }
        map.put(key, value);
    }

    // ------------------------------------------------------------------------------------------
    // Text
    // ------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < order.size(); i++) {
            String key = order.elementAt(i);
            if (i > 0) {
                sb.append(',');
            }
            sb.append(quote(key)).append(':').append(valueToString(map.get(key)));
        }
        return sb.append('}').toString();
    }

    static String valueToString(Object value) {
        if (value == null || value == NULL) {
            return "null";
        }
        if (value instanceof Number) {
            return numberToString((Number) value);
        }
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return quote(value.toString());
    }

    static String numberToString(Number n) {
        String s = n.toString();
        if ((n instanceof Double || n instanceof Float) && s.indexOf('.') > 0 && s.indexOf('e') < 0
                && s.indexOf('E') < 0) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    public static String quote(String string) {
        if (string == null || string.length() == 0) {
            return "\"\"";
        }
        StringBuilder sb = new StringBuilder(string.length() + 4);
        sb.append('"');
        char prev = 0;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    sb.append('\\').append(c);
                    break;
                case '/':
                    if (prev == '<') {
                        sb.append('\\');
                    }
                    sb.append(c);
                    break;
                case '\b': sb.append("\\b"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\f': sb.append("\\f"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < ' ') {
                        String hex = "000" + Integer.toHexString(c);
                        sb.append("\\u").append(hex.substring(hex.length() - 4));
                    } else {
                        sb.append(c);
                    }
            }
            prev = c;
        }
        return sb.append('"').toString();
    }

    // ------------------------------------------------------------------------------------------
    // Conversions shared with JSONArray
    // ------------------------------------------------------------------------------------------

    static Object stringToValue(String s) {
        if (s.equalsIgnoreCase("true")) {
            return Boolean.TRUE;
        }
        if (s.equalsIgnoreCase("false")) {
            return Boolean.FALSE;
        }
        if (s.equalsIgnoreCase("null")) {
            return NULL;
        }
        char first = s.charAt(0);
        if ((first >= '0' && first <= '9') || first == '-' || first == '+' || first == '.') {
            try {
                if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
                    return Double.valueOf(s);
                }
                long l = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) l);
                }
                return Long.valueOf(l);
            } catch (NumberFormatException e) {
                return s;
            }
        }
        return s;
    }

    static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if (((String) value).equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            }
            if (((String) value).equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Long toLong(Object value) {
        if (value instanceof Number) {
            return Long.valueOf(((Number) value).longValue());
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                Double d = toDouble(value);
                return d == null ? null : Long.valueOf(d.longValue());
            }
        }
        return null;
    }

    static void testValidity(Object value) throws JSONException {
        if (value instanceof Double && (((Double) value).isInfinite() || ((Double) value).isNaN())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
        if (value instanceof Float && (((Float) value).isInfinite() || ((Float) value).isNaN())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
    }
}
