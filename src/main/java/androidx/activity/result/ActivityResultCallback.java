package androidx.activity.result;

/**
 * Receives the result of an intent launched through an {@link ActivityResultLauncher}.
 */
public interface ActivityResultCallback {

    void onActivityResult(Object result);

}
