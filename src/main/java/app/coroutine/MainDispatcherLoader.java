package app.coroutine;

import android.os.Looper;

import app.handler.HandlerDispatcher;
import app.handler.HandlerDispatcherFactory;
import app.handler.Handlers;
import app.intrinsics.Checks;
import app.sequence.IteratorSequence;
import app.sequence.OnceSequence;
import app.sequence.Sequences;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

/**
 * Holds the main-thread dispatcher, built once during class initialization. Any exception thrown
 * while building it surfaces as a class initialization error on first access.
 */
public abstract class MainDispatcherLoader {
    public static final HandlerDispatcher mainDispatcher;

    static {
        // Reading the value makes sure the configuration class is initialized first.
        int configValue = CoroutineConfig.value;
        Object next = null;
        String str = null;
        try {
            str = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException unused) {
        }
        if (str != null) {
            Boolean.parseBoolean(str);
        }
        Iterator it;
        try {
            it = Arrays.asList(new HandlerDispatcherFactory[]{new HandlerDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
        Checks.checkParameterNotNull(it, "<this>");
        IteratorSequence sequence = new IteratorSequence(it);
        // Only the first factory produced is the one used; any further entries are only walked by
        // the loop below.
        Iterator factories = Sequences.toList(new OnceSequence(sequence)).iterator();
        if (factories.hasNext()) {
            next = factories.next();
            if (factories.hasNext()) {
                ((HandlerDispatcherFactory) next).getClass();
                do {
                    ((HandlerDispatcherFactory) factories.next()).getClass();
                } while (factories.hasNext());
            }
        }
        // Reached only when no factory was produced at all.
        if (next == null) {
            throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        // getMainLooper can return null where no main looper exists; failing here stops a
        // dispatcher from being built on nothing.
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            throw new IllegalStateException("The main looper is not available");
        }
        mainDispatcher = new HandlerDispatcher(Handlers.asyncHandler(mainLooper), false);
    }
}
