// Stands for OnBackPressedDispatcher's onBackInvoked (kinds 0 and 2, API 34 and 33) and onBackCancelled
// (kind 1) lambdas.
package back;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BackActionHandler implements Function0 {
    public final OnBackPressedDispatcher dispatcher;
    public final int kind;

    public BackActionHandler(OnBackPressedDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 1 just clears inProgressCallback; AndroidX also calls that callback's
        // handleOnBackCancelled.
        switch (kind) {
            case 1:
                dispatcher.inProgressCallback = null;
                return Unit.INSTANCE;
            default:
                dispatcher.onBackPressed();
                return Unit.INSTANCE;
        }
    }
}
