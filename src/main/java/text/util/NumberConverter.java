/*
 * Rewrites ASCII digits as Persian digits in one left-to-right scan while copying markup through
 * untouched. At each index it checks, in order, whether an HTML tag starts there, then whether a
 * character entity starts there (entityEnd finds its end), and otherwise maps the single
 * character.
 */
package text.util;

/**
 * Shows ASCII digits as Persian digits (U+06F0-U+06F9) in display text such as titles and HTML
 * content. Markup is left alone: nothing inside an HTML tag (between "<" and ">") changes, nor any
 * character entity such as "&#8211;", so the image and link URLs of the content keep their digits.
 */
public class NumberConverter {

    public static String convertDigits(String text) {
        // A null text gives back null, not an empty string.
        if (text == null)
            return null;

        StringBuilder builder = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '<') {
                // copy the whole tag unchanged
                int end = text.indexOf('>', i);
                // An unclosed "<" counts as a tag that runs to the end of the text, so every digit
                // after a stray "<" stays ASCII; "a<5" comes back unchanged.
                if (end < 0)
                    end = text.length() - 1;
                builder.append(text, i, end + 1);
                i = end + 1;
            } else if (c == '&' && entityEnd(text, i) > 0) {
                int end = entityEnd(text, i);
                builder.append(text, i, end + 1);
                i = end + 1;
            } else {
                if (c >= '0' && c <= '9')
                    builder.append((char) ('\u06F0' + (c - '0')));
                else
                    builder.append(c);
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * The index of the ";" that closes a character entity starting at start ("&amp;", "&#8211;",
     * "&#x2013;"), or -1 when no entity starts there.
     */
    private static int entityEnd(String text, int start) {
        int i = start + 1;
        // An optional "#" lets numeric forms like "&#8211;" and "&#x2013;" through; the "x" and
        // hex digits pass the letter-or-digit test below.
        if (i < text.length() && text.charAt(i) == '#')
            i++;
        int nameStart = i;
        // The name is capped at 32 characters and must be ASCII, because isLetterOrDigit alone
        // would also accept non-Latin letters.
        while (i < text.length() && i - nameStart < 32 && Character.isLetterOrDigit(text.charAt(i)) && text.charAt(i) < 128)
            i++;
        // The name must have at least one character and end at ";", so "&;" and "AT&T 5" are not
        // entities and the "5" in "AT&T 5" still becomes Persian.
        if (i > nameStart && i < text.length() && text.charAt(i) == ';')
            return i;
        return -1;
    }
}
