/*
 * Formats a long with a comma every three digits counted from the right, and puts the minus sign
 * in front.
 */
package sk.minotra;

/** Amounts with a comma between thousands: 1234567 gives "1,234,567". */
public final class NumberFormatter {
    public static String format(long amount) {
        String digits = String.valueOf(Math.abs(amount));
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // With "1234567" (7 digits), a comma goes before index 1 and before index 4, which
            // gives "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        // The sign is added after grouping, so -1000 gives "-1,000".
        return amount < 0 ? "-" + text : text.toString();
    }
}
