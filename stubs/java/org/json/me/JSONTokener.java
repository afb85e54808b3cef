// Stand-in for the org.json.me library (the J2ME port of org.json), which no registry serves.
package org.json.me;

/**
 * Reads JSON text into JSONObject, JSONArray, String, Boolean, Integer, Long, Double or
 * JSONObject.NULL values.
 */
class JSONTokener {

    private final String text;
    private int pos;

    JSONTokener(String text) {
        this.text = text == null ? "" : text;
    }

    /** Parses the whole text as one value; anything but white space after it is an error. */
    Object nextValueToEnd() throws JSONException {
        Object value = nextValue();
        if (nextClean() != 0) {
            throw syntaxError("Unexpected text after the value");
        }
        return value;
    }

    private char next() {
        return pos < text.length() ? text.charAt(pos++) : 0;
    }

    private char nextClean() {
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c > ' ') {
                return c;
            }
        }
        return 0;
    }

    private void back() {
        if (pos > 0) {
            pos--;
        }
    }

    JSONException syntaxError(String message) {
        return new JSONException(message + " at character " + pos);
    }

    Object nextValue() throws JSONException {
        char c = nextClean();
        switch (c) {
            case '{':
                return readObject();
            case '[':
                return readArray();
            case '"':
            case '\'':
                return readString(c);
            case 0:
                throw syntaxError("Unexpected end of text");
            default:
                back();
                return readLiteral();
        }
    }

    private JSONObject readObject() throws JSONException {
        JSONObject object = new JSONObject();
        char c = nextClean();
        if (c == '}') {
            return object;
        }
        back();
        while (true) {
            c = nextClean();
            String key;
            if (c == '"' || c == '\'') {
                key = readString(c);
            } else if (c == 0) {
                throw syntaxError("A JSON object text must end with '}'");
            } else {
                back();
                key = String.valueOf(readLiteral());
            }
            c = nextClean();
            if (c != ':' && c != '=') {
                throw syntaxError("Expected a ':' after a key");
            }
            object.put(key, nextValue());
            c = nextClean();
            if (c == '}') {
                return object;
            }
            if (c != ',' && c != ';') {
                throw syntaxError("Expected a ',' or '}'");
            }
        }
    }

    private JSONArray readArray() throws JSONException {
        JSONArray array = new JSONArray();
        char c = nextClean();
        if (c == ']') {
            return array;
        }
        back();
        while (true) {
            array.put(nextValue());
            c = nextClean();
            if (c == ']') {
                return array;
            }
            if (c != ',' && c != ';') {
                throw syntaxError("Expected a ',' or ']'");
            }
        }
    }

    private String readString(char quote) throws JSONException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length()) {
                throw syntaxError("Unterminated string");
            }
            char c = next();
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                c = next();
                switch (c) {
                    case 'b': sb.append('\b'); break;
                    case 't': sb.append('\t'); break;
                    case 'n': sb.append('\n'); break;
                    case 'f': sb.append('\f'); break;
                    case 'r': sb.append('\r'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw syntaxError("Bad unicode escape");
                        }
                        try {
                            sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException e) {
                            throw syntaxError("Bad unicode escape");
                        }
                        pos += 4;
                        break;
                    default:
                        sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
    }

    private Object readLiteral() throws JSONException {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (c <= ' ' || ",:]}/\\\"[{;=#".indexOf(c) >= 0) {
                break;
            }
            pos++;
        }
        String s = text.substring(start, pos);
        if (s.length() == 0) {
            throw syntaxError("Missing value");
        }
        return JSONObject.stringToValue(s);
    }
}
