// Stands for AndroidX fragment DefaultSpecialEffectsController (only passed to EegTask's kind 6 constructor).
package androidx.fragment.app;

public final class DefaultSpecialEffectsController extends SpecialEffectsController {
}
