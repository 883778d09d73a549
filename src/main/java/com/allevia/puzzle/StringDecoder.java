package com.allevia.puzzle;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Helper class that extracts a Base64 payload from a padded string and decodes it.
 */
public class StringDecoder {

    /**
     * Drops the first 18 chars, keeps the next 15, skips 5 more and the last 14, then decodes the
     * two kept parts joined. The input must be over 52 chars or substring throws.
     */
    public static String extractPayload(String input) {
        String inString = input.substring(18);
        String firstPart = inString.substring(0, 15);
        inString = inString.substring(15);
        inString = inString.substring(5);
        String secondPart = inString.substring(0, inString.length() - 14);
        String base64EncodedString = firstPart + secondPart;
        return decodeBase64(base64EncodedString);
    }

    // Helper method to decode some base64 encodedString
    public static String decodeBase64(String encodedString) {
        byte[] decodedBytes = Base64.decode(encodedString, Base64.DEFAULT);
        try {
            return new String(decodedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        // Return Empty String instead of NULL
        return "";
    }

}
