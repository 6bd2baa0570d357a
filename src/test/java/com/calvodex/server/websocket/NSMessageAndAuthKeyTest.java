/*
 * Checks, without a server, that a Properties message round-trips through NSEncoder and NSDecoder,
 * and that the server key from NSAuthKeyGenerator is lower case and passes isValidAuthKey.
 */
package com.calvodex.server.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class NSMessageAndAuthKeyTest {

    @Test
    void messageSurvivesEncodeAndDecodeAndOnlyJsonObjectsDecode() throws Exception {
        Properties message = new Properties();
        message.setProperty("clientID", "probe1");
        message.setProperty("content", "hello \"all\"");
        NSDecoder decoder = new NSDecoder();
        assertEquals(message, decoder.decode(new NSEncoder().encode(message)));
        // A nested object value comes back as its JSON text, not flattened into separate keys.
        assertEquals("{\"a\":[1]}", decoder.decode("{\"content\":{\"a\":[1]}}").getProperty("content"));
        // Plain text and a JSON array are both refused, because only JSON objects decode.
        assertFalse(decoder.willDecode("not json"));
        assertFalse(decoder.willDecode("[1]"));
    }

    @Test
    void onlyTheLowerCaseServerKeyIsValid() {
        NSAuthKeyGenerator generator = NSAuthKeyGenerator.getInstance();
        String key = generator.getServerAuthKey();
        assertEquals(key.toLowerCase(), key);
        assertTrue(generator.isValidAuthKey(key));
        // The upper-cased key must fail, so the key check is case-sensitive.
        assertFalse(generator.isValidAuthKey(key.toUpperCase()));
    }
}
