// Stands for kotlin.jvm.internal.Intrinsics: hands on to the served checks.
package runtime;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    public static void requireParameter(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
