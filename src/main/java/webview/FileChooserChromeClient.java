/*
 * Opens a system file picker when the page asks for one. It stores the WebView's callback on
 * MainActivity, where ContentInputHandler.onActivityResult answers it.
 */
package webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.printflow.app.MainActivity;

public final class FileChooserChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {

        // A still-pending earlier request is answered with null before it is replaced.
        if (null != activity.filePathCallback) {
            activity.filePathCallback.onReceiveValue(null);
        }

        activity.filePathCallback = filePathCallback;


        Intent intent = fileChooserParams.createIntent();
        // Multiple selection is always allowed, whatever the page requested.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        try {
            activity.fileChooserLauncher.launch(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // If no app can pick files, the callback is dropped and false tells the WebView the
            // chooser was not shown.
            activity.filePathCallback = null;
            Toast.makeText(activity, "No se puede abrir el selector de archivos", Toast.LENGTH_SHORT).show();
            return false;
        }

    }

}
