// Stands for a MenuHostHelper entry of AndroidX fragment: provider = its MenuProvider,
// onMenuItemSelected() = the provider's onMenuItemSelected.
package androidx.fragment.app;

public final class MenuHostEntry {
    public Provider provider;

    public interface Provider {
        boolean onMenuItemSelected();
    }
}
