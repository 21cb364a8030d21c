/*
 * Hands each WebView download to the system DownloadManager. The file goes into the public
 * Downloads folder under a name guessed from the URL, Content-Disposition and MIME type, with a
 * completion notification and a short toast.
 */
package webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.printflow.app.MainActivity;

public final class DownloadStartListener implements DownloadListener {

    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
            req.setMimeType(mimetype);
            // The WebView's cookies and user agent are passed on, so the download request carries
            // the same session as the page.
            req.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
            req.addRequestHeader("User-Agent", userAgent);
            req.setDescription("Descargando archivo...");
            req.setTitle(filename);
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // If the download service is unavailable, nothing is queued and no toast appears.
            if (dm != null) {
                dm.enqueue(req);
                Toast.makeText(activity, "Descargando: " + filename, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any failure while building or queuing the request shows a generic error toast
            // instead of propagating.
            Toast.makeText(activity, "Error al descargar", Toast.LENGTH_SHORT).show();
        }
    }

}
