/*
 * Builds a nested request with PbJSONObject and PbJSONArray and checks the exact text produced.
 * The boolean on put decides whether the value is quoted and escaped or inserted as it stands.
 */
package com.galrero.commutils.fileutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PbJSONObjectTest {

    @Test
    public void buildsQuoteRequestText() {
        // as the detail pages build a quote subscription: items quoted, the array inserted raw
        PbJSONArray array = new PbJSONArray();
        PbJSONObject item = new PbJSONObject();
        item.put("2", "2000", false);
        // The embedded quote must come out escaped as \" inside the quoted value.
        item.put("3", "rb\"2501", false);
        array.add(item.getString());
        array.add("\"1000\"");
        PbJSONObject request = new PbJSONObject();
        // true inserts the array text raw; false, as on the next line, quotes the value.
        request.put("1", array.getString(), true);
        request.put("5", "0", false);
        assertEquals("{\"1\":[{\"2\":\"2000\",\"3\":\"rb\\\"2501\"},\"1000\"],\"5\":\"0\"}", request.toJSONString());
        // An object with no entries gives "{}".
        assertEquals("{}", new PbJSONObject().getString());
    }
}
