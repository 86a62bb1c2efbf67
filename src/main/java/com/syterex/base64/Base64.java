/*
 * Converts text to and from Base64 through UTF-8 bytes with Android's codec in NO_WRAP mode, so
 * encoded output has no line breaks.
 */
package com.syterex.base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(android.util.Base64.decode(text, android.util.Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
