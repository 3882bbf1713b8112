/*
 * Loads key:value lines from a stream into a static in-memory map once, then serves string lookups
 * from that map. Keys that are absent give an empty string rather than null.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class PropertyStore {
    private static HashMap<String, String> sCache = new HashMap<String, String>();

    private static boolean sLoaded = false;

    public static String getString(String key) {
        String value = sCache.get(key);
        if (value == null) {
            return "";
        }

        return value;
    }

    public static String getStringById(int key) {
        String value = sCache.get(String.valueOf(key));
        if (value == null) {
            return "";
        }
        return value;
    }

    public static boolean isLoaded() {
        return sLoaded;
    }

    public static void load(InputStream is) {
        try {
            DataInputStream bis = new DataInputStream(is);
            String txt = "";
            int pos = 0;

            do {
                txt = bis.readLine();
                if (txt != null) {
                    // readLine turns each byte into one char, so converting back with ISO-8859-1
                    // restores the original bytes. Decoding them as UTF-8 then recovers multi-byte
                    // characters.
                    txt = new String(txt.trim().getBytes("ISO-8859-1"), "UTF-8");
                    // Splits at the first colon, so "a:b:c" stores key "a" with value "b:c". Lines
                    // without a colon are skipped, and a repeated key keeps its last value.
                    if ((pos = txt.indexOf(":")) != -1) {
                        sCache.put(txt.substring(0, pos), txt.substring(pos + 1));
                    }
                }
            } while (txt != null);

            // Set only after the whole stream has been read. An IOException leaves any lines
            // already read in the map and sLoaded false.
            sLoaded = true;

        } catch (IOException e) {

        }
    }
}
