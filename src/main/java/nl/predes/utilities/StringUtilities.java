package nl.predes.utilities;

import java.text.Normalizer;

/**
 * String helpers.
 */
public class StringUtilities {

    /** The text without accents and other diacritical marks, e.g. "café crème" gives "cafe creme" */
    public static String removeDiacriticalMarks(String text) {
        // NFD splits an accented letter into its base letter and a combining mark, and \p{M} then
        // removes the marks. A null text throws.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
