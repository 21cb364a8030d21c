package androidx.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity base: each registered callback gets its own request code and receives the results
 * of the intents launched under it.
 */
public class k_2 extends Activity {

    public final List<ActivityResultCallback> resultCallbacks = new ArrayList<>();

    public ActivityResultLauncher registerForActivityResult(ActivityResultCallback callback) {
        resultCallbacks.add(callback);
        return new ActivityResultLauncher(this, resultCallbacks.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode >= 0 && requestCode < resultCallbacks.size()) {
            resultCallbacks.get(requestCode).onActivityResult(new ActivityResult(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
