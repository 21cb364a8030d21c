/*
 * Checks whether the current process holds a permission, answering POST_NOTIFICATIONS from the
 * notification settings when h_2.v() is false.
 */
package permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.activity.h_2;
import androidx.activity.k_2;

import notification.NotificationHelper;

/**
 * Static helpers for permission checks; nothing here takes LOCK.
 */
public abstract class PermissionCompat {

    public static final Object LOCK = new Object();

    public static int checkSelfPermission(k_2 context, String permission) {
        // A null permission fails here, before reaching any check.
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }

        if (!h_2.v() && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {

            boolean isEnabled = (new NotificationHelper(context)).manager.areNotificationsEnabled();

            return isEnabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }

        // Every other case checks this process's own pid and uid, giving PERMISSION_GRANTED or
        // PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

}
