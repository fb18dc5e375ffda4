// Stands for a MenuHostHelper entry of AndroidX fragment: a = its MenuProvider, o() = onMenuItemSelected.
package androidx.fragment.app;

public final class y_2 {
    public Provider a;

    public interface Provider {
        boolean o();
    }
}
