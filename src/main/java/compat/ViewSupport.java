package compat;

import android.os.Build;
import android.view.ContentInfo;
import android.view.View;

public abstract class ViewSupport {

    /**
     * Hands the payload to the view's receive-content handling and returns what it leaves, null
     * when it takes all. Below API 31 no receiver is registered, so the payload comes back whole.
     */
    public static Object performReceiveContent(View view, Object payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return view.performReceiveContent((ContentInfo) payload);
        }
        return payload;
    }

}
