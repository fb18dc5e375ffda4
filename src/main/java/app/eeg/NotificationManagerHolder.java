/*
 * Looks up the system NotificationManager once, from the given Context, and keeps it for callers
 * to reuse.
 */
package app.eeg;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationManagerHolder {
    public final NotificationManager notificationManager;

    static {
        new HashSet<>();
    }

    public NotificationManagerHolder(Context context) {
        // The string passed here is the notification service name.
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }
}
