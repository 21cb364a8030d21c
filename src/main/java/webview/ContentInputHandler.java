/*
 * Serves MainActivity in three roles. It is a splash condition that holds until the page loads,
 * and the result callback for the chooser that FileChooserChromeClient launches. It also turns
 * content committed by an input method into a receive-content call on the host view. The chooser
 * result goes to activity.filePathCallback, which is then cleared so the next chooser starts
 * fresh.
 */
package webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContentInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.printflow.app.MainActivity;

import compat.ContentInfoBuilder;
import compat.LegacyContentInfoBuilder;
import compat.PlatformContentInfoBuilder;
import compat.ViewSupport;
import splash.SplashCondition;
import support.InputContentInfoHolder;

public final class ContentInputHandler implements SplashCondition, ActivityResultCallback {

    public final KeyEvent.Callback host;

    public ContentInputHandler(KeyEvent.Callback host) {
        this.host = host;
    }

    @Override
    public boolean isEnabled() {
        // Stays true until AppWebViewClient sets pageLoaded, on page finish or on a main-frame
        // error.
        return !((MainActivity) host).pageLoaded;
    }

    @Override
    public void onActivityResult(Object result) {
        MainActivity activity = (MainActivity) host;
        ActivityResult activityResult = (ActivityResult) result;

        if (null != activity.filePathCallback) {

            Uri[] results = null;

            // Several picks arrive as ClipData and a single pick as getData; ClipData wins when
            // both are present. A cancelled or empty result leaves results null, which the WebView
            // treats as a cancelled choice.
            if (activityResult.resultCode == Activity.RESULT_OK) {
                Intent intent = activityResult.data;
                if (intent != null) {
                    if (null != intent.getClipData()) {
                        int clipDataCount = intent.getClipData().getItemCount();
                        results = new Uri[clipDataCount];
                        for (int i = 0; i < clipDataCount; i++) {
                            results[i] = intent.getClipData().getItemAt(i).getUri();
                        }
                    } else if (null != intent.getData()) {
                        results = new Uri[]{intent.getData()};
                    }
                }
            }

            activity.filePathCallback.onReceiveValue(results);
            activity.filePathCallback = null;
        }
    }

    public boolean commitContent(InputContentInfoHolder inputContentInfoCompat, int flags, Bundle opts) {
        View contentView = (View) host;

        // On Android 7.1 and later, when the input method grants read permission, that permission
        // is requested before anything is inserted; a failure rejects the commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfoCompat.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }

            InputContentInfo inputContentInfo = (InputContentInfo) inputContentInfoCompat.impl.unwrap();
            if (opts == null) {
                opts = new Bundle();
            } else {
                // The caller's Bundle is copied, so adding the key below does not change it.
                opts = new Bundle(opts);
            }

            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }

        ClipData clip = new ClipData(inputContentInfoCompat.impl.getDescription(),
                new ClipData.Item(inputContentInfoCompat.impl.getContentUri()));

        ContentInfoBuilder contentInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12 and later use the platform builder and earlier versions the legacy one;
            // both get the same clip and input-method source.
            contentInfo = new PlatformContentInfoBuilder(clip, ContentInfo.SOURCE_INPUT_METHOD);
        } else {
            contentInfo = new LegacyContentInfoBuilder(clip, ContentInfo.SOURCE_INPUT_METHOD);
        }

        contentInfo.setLinkUri(inputContentInfoCompat.impl.getLinkUri());
        contentInfo.setExtras(opts);

        // Returns true only when ViewSupport.performReceiveContent hands back null.
        return ViewSupport.performReceiveContent(contentView, contentInfo.build()) == null;
    }

}
