/*
 * Checks that a field is filled: null, "" and whitespace-only text such as "  " all count as
 * empty.
 */
package misc;

import android.content.Context;

public class CheckIfValidText {

    /** True when the field holds text: the callers go on only when it does. */
    public static boolean is_not_empty_field(Context context, String text) {
        return text != null && !text.trim().isEmpty();
    }
}
