/*
 * Exposes methods to the page's JavaScript. JavascriptInterface calls arrive on a WebView thread,
 * so share and print post their work to the UI thread.
 */
package webview;

import android.webkit.JavascriptInterface;

import androidx.activity.b_2;

import com.printflow.app.MainActivity;

import support.TaggedRunnable;

public final class NativeBridge {

    public final MainActivity activity;

    public NativeBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getAppVersion() {
        // A fixed string, not read from the package.
        return "1.0.2";
    }

    @JavascriptInterface
    public boolean isOnline() {
        return activity.isNetworkAvailable();
    }

    @JavascriptInterface
    public void share(String text) {
        activity.runOnUiThread(new TaggedRunnable(this, 3, text));
    }

    @JavascriptInterface
    public void print() {
        activity.runOnUiThread(new b_2(5, this));
    }

}
