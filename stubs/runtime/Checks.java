package runtime;

import kotlin.jvm.internal.Intrinsics;

/**
 * Stand-in for the renamed Kotlin null and equality checks: each call is handed on to
 * kotlin.jvm.internal.Intrinsics.
 */
public final class Checks {
    public static void paramNotNull(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static void valueNotNull(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
