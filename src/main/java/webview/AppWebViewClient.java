/*
 * Handles navigation and load events for MainActivity's WebView. A finished page or a failed main
 * frame sets activity.pageLoaded, which ContentInputHandler.isEnabled reads to end the splash. A
 * main-frame error swaps the WebView for the error view, and OfflineRetryListener swaps it back.
 */
package webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.printflow.app.MainActivity;

public final class AppWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.pageLoaded = true;
        // Marks the page as running in the Android app and tunes it for touch: it sets two globals
        // and two body classes, blocks the context menu, and turns off overscroll and double-tap
        // zoom.
        String js = "window.__PF_DEVICE='android';window.__PF_NATIVE=true;" +
                "document.body.classList.add('device-android','pf-native');" +
                "document.addEventListener('contextmenu',function(e){e.preventDefault();});" +
                "document.body.style.overscrollBehavior='none';" +
                "document.body.style.touchAction='manipulation';";
        view.evaluateJavascript(js, null);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures are ignored; only a failed main page replaces the content.
        if (request.isForMainFrame()) {
            activity.pageLoaded = true;
            activity.webView.setVisibility(View.GONE);
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        Uri url = request.getUrl();
        String host = url.getHost();

        // URLs with no host stay in the WebView when it loads them itself; others, such as mailto:
        // and tel: links, go to an external app below.
        if (null == host) {
            // matches needs the whole scheme to match, and a null scheme becomes "null", which
            // matches none, so that URL goes out.
            if (String.valueOf(url.getScheme()).matches("about|data|blob|javascript")) return false;
            host = "";
        }

        // Returning false lets the WebView load the URL itself; the app's own host and its
        // subdomains stay inside.
        if (host.equals("webapp.example") || host.endsWith(".webapp.example")) return false;

        // Sign-in hosts stay inside the WebView
        if (host.equals("accounts.google.com") || host.endsWith(".firebaseapp.com") || host.equals("apis.google.com") || host.endsWith(".googleapis.com") || host.equals("securetoken.googleapis.com")) {
            return false;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }

        // True stops the WebView from loading the URL, even when no app could open it.
        return true;
    }

}
