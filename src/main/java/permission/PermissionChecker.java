package permission;

import android.content.Context;
import android.os.Build;

/**
 * The Bluetooth connect permission every GATT call needs. Before API 31 it is granted at install.
 */
public final class PermissionChecker {
    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 31) {
            return context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0;
        }
        return true;
    }
}
