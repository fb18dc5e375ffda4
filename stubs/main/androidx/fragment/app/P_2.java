// Stands for AndroidX fragment SpecialEffectsController.Operation: a = final state (0 removed, 1 visible,
// 2 gone, 3 invisible), c = the fragment.
package androidx.fragment.app;

public final class P_2 {
    public int a;
    public Fragment c;
}
