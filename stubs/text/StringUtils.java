package text;

import kotlin.text.StringsKt;

/** Stand-in for the renamed Kotlin string helpers: each call is handed on to kotlin.text.StringsKt. */
public final class StringUtils {
    public static CharSequence trim(CharSequence value) {
        return StringsKt.trim(value);
    }

    public static boolean isBlank(CharSequence value) {
        return StringsKt.isBlank(value);
    }
}
