package androidx.activity;

import android.os.Build;

public abstract class h_2 {

    /**
     * True from API 33, where POST_NOTIFICATIONS became a runtime permission.
     */
    public static boolean v() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

}
