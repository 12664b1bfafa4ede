/*
 * Checks that JsonParser's getters read numbers and booleans given as strings. They fall back to
 * 0, false or null when the field is absent, JSON null or of the wrong type, or when the object
 * itself is null.
 */
package com.vivo.unionsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonParserTest {
    @Test
    public void missingNullOrMistypedFieldsGiveDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"n\":\"12\",\"s\":null,\"b\":\"true\",\"x\":\"abc\"}");
        assertEquals(12, JsonParser.getInt(json, "n"));
        assertEquals(0, JsonParser.getInt(json, "x"));
        assertEquals(0, JsonParser.getInt(json, "missing"));
        assertEquals(0, JsonParser.getInt(null, "n"));
        assertEquals(0L, JsonParser.getLong(json, "s"));
        assertTrue(JsonParser.getBoolean(json, "b"));
        assertFalse(JsonParser.getBoolean(json, "x"));
        assertNull(JsonParser.getString(json, "s"));
        assertNull(JsonParser.getString(json, "missing"));
        // A string field asked for as an object gives null, not a parse of its text.
        assertNull(JsonParser.getJSONObject(json, "n"));
    }
}
