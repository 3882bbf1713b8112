/*
 * Stand-in for the Base64 library it.sauronsoftware.base64 (no registry serves it): the two
 * String calls the statistics and key-store code make, UTF-8 text in and out.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String s) {
        return new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
