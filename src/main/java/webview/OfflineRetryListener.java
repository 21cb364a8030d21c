/*
 * Retry handler for the error view. With a network available, it undoes the swap AppWebViewClient
 * makes on a main-frame error and reloads; otherwise it shows a no-connection toast.
 */
package webview;

import android.view.View;
import android.widget.Toast;

import com.printflow.app.MainActivity;

public final class OfflineRetryListener implements View.OnClickListener {

    public final MainActivity activity;

    public OfflineRetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (activity.isNetworkAvailable()) {
            activity.errorView.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.webView.reload();
        } else {
            Toast.makeText(activity, "Sin conexión a internet", Toast.LENGTH_SHORT).show();
        }
    }

}
