package androidx.activity.result;

import android.content.Intent;

/**
 * A launched activity's answer: {@code a} is the result code, {@code b} the data intent, if any.
 */
public final class ActivityResult {

    public final int a;

    public final Intent b;

    public ActivityResult(int a, Intent b) {
        this.a = a;
        this.b = b;
    }

}
