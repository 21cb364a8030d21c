package androidx.activity.result;

import android.content.Intent;

import androidx.activity.k_2;

/**
 * Starts intents for a result under the request code that its activity registered for the callback.
 */
public final class ActivityResultLauncher {

    public final k_2 activity;

    public final int requestCode;

    public ActivityResultLauncher(k_2 activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * Throws ActivityNotFoundException when nothing handles the intent.
     */
    public void launch(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }

}
