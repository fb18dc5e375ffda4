// Stands for AndroidX core ActivityRecreator.LifecycleCheckCallbacks (owner = currentlyRecreatingToken),
// which EegTask kinds 0 and 1 update and unregister.
package app.eeg;

import android.app.Application;

public abstract class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public Object owner;
}
