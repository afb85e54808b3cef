package org.json.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The settings files (SettingsStore) and the server messages are JSON texts read and written
 * through this library: typed getters, defaults for missing keys, and a text that parses back.
 */
public class JSONObjectTest {

    @Test
    public void parsesTypedValuesAndWritesTextThatParsesBack() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"a\\\"b\",\"count\":3,\"big\":12345678901,"
                + "\"on\":true,\"ratio\":0.5,\"list\":[{\"id\":1},{\"id\":2}],\"flags\":[true,false]}");
        assertEquals("a\"b", json.getString("name"));
        assertEquals(3, json.getInt("count"));
        assertEquals(12345678901L, json.getLong("big"));
        assertTrue(json.getBoolean("on"));
        assertEquals(0.5, json.getDouble("ratio"), 0.0);
        JSONArray list = json.getArray("list");
        assertEquals(2, list.size());
        assertEquals(2, list.getObject(1).getInt("id"));
        boolean second = json.getArray("flags").get(1);
        assertFalse(second);

        JSONObject again = new JSONObject(json.toString());
        assertEquals(json.toString(), again.toString());
        assertEquals("a\"b", again.getString("name"));
    }

    @Test
    public void missingKeysGiveDefaultsOrNullButPlainGettersThrow() throws Exception {
        JSONObject json = new JSONObject();
        json.put("n", "7");
        json.put("s", (Object) null);
        assertEquals(7, json.getInt("n"));
        assertEquals(5, json.getInt("x", 5));
        assertEquals("d", json.optString("x", "d"));
        assertTrue(json.getBoolean("x", true));
        assertNull(json.getArray("x"));
        try {
            json.getString("x");
            fail("missing key must throw");
        } catch (JSONException expected) {
        }
        try {
            new JSONObject("{\"a\":1");
            fail("unterminated text must throw");
        } catch (JSONException expected) {
        }
    }
}
