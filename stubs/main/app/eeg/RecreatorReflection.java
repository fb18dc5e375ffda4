// Stands for AndroidX core ActivityRecreator's ActivityThread.performStopActivity handles (with and
// without the reason string), which EegTask kind 2 invokes.
package app.eeg;

import java.lang.reflect.Method;

public final class RecreatorReflection {
    public static Method withReason;
    public static Method withoutReason;
}
