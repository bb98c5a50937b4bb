/*
 * Maps each character in one pass by its offset from the zero of its digit block.
 */
package com.sytelor.app.soorin.utils;

/**
 * Turns Persian (U+06F0-U+06F9) and Arabic-Indic (U+0660-U+0669) digits into ASCII digits, so
 * typed numbers, usernames and passwords reach the server in one form. Every other character is
 * kept as it is.
 */
public class DigitNormalizer {

    public static String normalize(String text) {
        // The output is exactly as long as the input, since every character maps to exactly one
        // character.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                // Example: U+06F5 is 5 above U+06F0, so it becomes '0' + 5, which is '5'.
                builder.append((char) ('0' + (c - '\u06F0')));
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) ('0' + (c - '\u0660')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
