/*
 * Checks that CremaJsonObject.encodeValues replaces string fields with cipher text, including
 * fields of nested objects and of objects in lists, and that decodeValues restores them after a
 * Gson round trip. Each test calls init first, then works only through these two calls.
 */
package com.garvirio.crema.module.network.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.garvirio.crema.lunar.sync.connection.CremaJsonObject;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 3DES value encryption of the store JSON (CremaJsonObject over SecurityUtil). */
@RunWith(RobolectricTestRunner.class)
public class CremaJsonEncryptionTest {

    public static class Item extends CremaJsonObject {
        public String name = "책 이름";
    }

    public static class Request extends CremaJsonObject {
        public String userId = "reader@example.com";
        public Item item = new Item();
        public ArrayList<Item> items = new ArrayList<Item>();
    }

    @Test
    public void encodedValuesDecodeBackToTheText() {
        CremaJsonObject.init();
        Request request = new Request();
        request.items.add(new Item());

        request.encodeValues("UTF-8");
        assertNotEquals("reader@example.com", request.userId);
        assertNotEquals("책 이름", request.item.name);
        // Equal plain text gives equal cipher text, so the encryption here is deterministic.
        assertEquals(request.item.name, request.items.get(0).name);
        // toJson carries the encrypted values, and the receiver parses them with plain Gson before
        // decoding.
        String json = request.toJson();

        Request received = new com.google.gson.Gson().fromJson(json, Request.class);
        received.decodeValues("UTF-8");
        assertEquals("reader@example.com", received.userId);
        assertEquals("책 이름", received.item.name);
        assertEquals("책 이름", received.items.get(0).name);
    }

    @Test
    public void textThatIsNoCipherDecodesToEmpty() {
        CremaJsonObject.init();
        Item item = new Item();
        item.name = "not-encrypted";
        item.decodeValues("UTF-8");
        // Text that cannot be decrypted becomes empty instead of being kept or raising an
        // exception.
        assertEquals("", item.name);
    }
}
