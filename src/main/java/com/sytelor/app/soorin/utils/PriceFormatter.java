/*
 * Splits the text at the first dot and strips each side down to digits with digitsOf. It then
 * trims leading zeros from the integer part and inserts commas, counting from the right.
 */
package com.sytelor.app.soorin.utils;

/**
 * Groups the digits of a price by thousands with ",", for example "1500000" becomes "1,500,000".
 * Digits of any script (Persian, Arabic-Indic, ASCII) are read as ASCII digits.
 * Separators and any other non-digit characters are dropped first, so an already grouped text
 * with one more typed digit ("1,2500") is grouped again ("12,500"). A decimal part after the first
 * "." is kept as it is.
 */
public class PriceFormatter {

    public static String format(String price) {
        if (price == null)
            return "";

        String integerPart = price;
        String fraction = null;
        int dot = price.indexOf('.');
        if (dot >= 0) {
            integerPart = price.substring(0, dot);
            fraction = digitsOf(price.substring(dot + 1));
        }

        String digits = digitsOf(integerPart);
        // leading zeros are dropped, one zero is kept for a zero price
        int start = 0;
        // The loop stops one character short of the end, so "000" becomes "0" and "0075" becomes
        // "75".
        while (start < digits.length() - 1 && digits.charAt(start) == '0')
            start++;
        digits = digits.substring(start);

        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A comma goes before each digit that has a multiple of three digits after it. For
            // "1234567" that is before indexes 1 and 4, giving "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0)
                grouped.append(',');
            grouped.append(digits.charAt(i));
        }

        // The fraction is added only when something comes before it or it has digits. So "." alone
        // formats to an empty string, while "12." keeps its dot.
        if (fraction != null && (grouped.length() > 0 || fraction.length() > 0))
            grouped.append('.').append(fraction);

        return grouped.toString();
    }

    private static String digitsOf(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Character.digit reads any Unicode decimal digit, and the value is then rewritten as
            // its ASCII character.
            int digit = Character.digit(text.charAt(i), 10);
            if (digit >= 0)
                digits.append((char) ('0' + digit));
        }
        return digits.toString();
    }
}
