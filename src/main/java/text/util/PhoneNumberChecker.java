/*
 * The whole text must match one regular expression, so null, spaces, a "+98" prefix or Persian
 * digits all give false.
 */
package text.util;

/**
 * Tells whether a text is a mobile number written in ASCII digits: the 11-digit form "09123456789"
 * or the 10-digit form "9123456789" that the SMS login sends.
 */
public class PhoneNumberChecker {

    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("0?9[0-9]{9}");
    }
}
