/*
 * Launcher (the host's part only): starts MainActivity under Robolectric as Android would launch it,
 * with the stand-in headband advertising nearby, and prints what the home page shows and the relay
 * port. Run by the README's run command (surefire, -Dtest=Launcher).
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisaro.mindarena.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class Launcher {
    @Test
    public void launch() {
        new Headband("C0:FF:EE:00:00:01", "LC_EEG_01").advertise();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        print(activity.pageView);
        System.out.println("relay port: " + activity.relayServer.port);
    }

    // Visible texts in screen order; buttons with their state.
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString().replace('\n', ' ');
            System.out.println(view instanceof android.widget.Button
                    ? "[" + text + (view.isEnabled() ? "]" : " (disabled)]") : text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
