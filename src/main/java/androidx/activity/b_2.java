/*
 * Runs one UI-thread job picked by an integer tag. Only tag 5 acts: it treats the target as a
 * NativeBridge and sends its activity's WebView page to the system print service, with the app
 * name as the job title.
 */
package androidx.activity;

import android.content.Context;
import android.print.PrintManager;

import com.printflow.app.MainActivity;
import com.printflow.app.R;

import webview.NativeBridge;

/**
 * A UI-thread task chosen by its tag. Tag 5 (NativeBridge.print) prints the WebView's page.
 */
public final class b_2 implements Runnable {

    public final int tag;

    public final Object target;

    public b_2(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public void run() {
        // Any other tag makes run a no-op. A target of another type would throw
        // ClassCastException.
        if (tag == 5) {
            MainActivity activity = ((NativeBridge) target).activity;
            String jobName = activity.getString(R.string.app_name);
            PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
            printManager.print(jobName, activity.webView.createPrintDocumentAdapter(jobName), null);
        }
    }

}
