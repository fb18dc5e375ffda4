/*
 * Stateless helpers that ask a given NotificationManager whether notifications are enabled and
 * what its importance level is.
 */
package app.eeg;

import android.app.NotificationManager;

public abstract class NotificationUtils {
    public static boolean isNotificationsEnabled(NotificationManager notificationManager) {
        return notificationManager.areNotificationsEnabled();
    }

    public static int getNotificationImportance(NotificationManager notificationManager) {
        return notificationManager.getImportance();
    }
}
