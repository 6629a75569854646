package text;

import kotlin.text.StringsKt;

/**
 * Stand-in for the renamed Kotlin string slices, handed on to kotlin.text.StringsKt: take keeps the
 * first n characters, takeEnd the last 4.
 */
public final class StringSlices {
    public static String take(String value, int n) {
        return StringsKt.take(value, n);
    }

    public static String takeEnd(String value) {
        return StringsKt.takeLast(value, 4);
    }
}
