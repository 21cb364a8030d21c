package androidx.activity.result;

import android.content.Intent;

/**
 * A launched activity's answer: its result code and data intent, if any.
 */
public final class ActivityResult {

    public final int resultCode;

    public final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

}
