package app.coroutine;

import app.continuation.BaseContinuation;
import app.result.ResultValue;
import app.support.ContinuationSupport;

public abstract class StackTraceRecovery {
    public static final int VERSION;

    static {
        VERSION = 0;
        Throwable exception = new Exception();
        String simpleName = ContinuationSupport.class.getSimpleName();
        StackTraceElement element = exception.getStackTrace()[0];
        // Synthetic frame named after the support class, reusing file and line of this
        // initializer's own frame.
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
        Object obj;
        try {
            obj = BaseContinuation.class.getCanonicalName();
        } catch (Throwable th) {
            obj = ContinuationSupport.createFailure(th);
        }
        // If getCanonicalName throws, the failure is wrapped and the fixed fallback name is taken,
        // so this lookup never fails class initialization.
        String baseContinuationImplClassName = (String) (ResultValue.exceptionOrNull(obj) != null ? "kotlin.coroutines.jvm.internal.BaseContinuationImpl"
                : obj);
        Object obj2;
        try {
            obj2 = StackTraceRecovery.class.getCanonicalName();
        } catch (Throwable th) {
            obj2 = ContinuationSupport.createFailure(th);
        }
        // Same fallback rule as above.
        String stackTraceRecoveryClassName = (String) (ResultValue.exceptionOrNull(obj2) != null ? "kotlinx.coroutines.internal.StackTraceRecoveryKt"
                : obj2);
    }
}
