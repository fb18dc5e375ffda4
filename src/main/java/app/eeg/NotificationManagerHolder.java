package app.eeg;

import android.app.NotificationManager;

import java.util.HashSet;

import ui.HostContext;

public final class NotificationManagerHolder {
    public final NotificationManager notificationManager;

    static {
        new HashSet<>();
    }

    public NotificationManagerHolder(HostContext context) {
        // "notification" is the system service name for NotificationManager; the cast requires
        // that service.
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }
}
