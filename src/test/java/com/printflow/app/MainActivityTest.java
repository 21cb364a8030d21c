/*
 * Robolectric tests that build a fresh MainActivity before each test and drive its WebView
 * callbacks, bridge and views directly. They check recorded effects: loaded URLs, started intents,
 * toasts, download requests, print jobs and layout padding. A custom WebView shadow supplies a
 * print adapter. Helpers fake network state, WebResourceRequest objects, file chooser parameters
 * and the splash's pre-draw gate. One test overwrites Build.VERSION.SDK_INT and restores it in
 * finally.
 */
package com.printflow.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPhoneWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import permission.PermissionCompat;
import webview.AppWebViewClient;
import webview.DownloadStartListener;
import webview.FileChooserChromeClient;
import webview.NativeBridge;

/**
 * Each job run from MainActivity as it starts; Robolectric records what the WebView is asked to do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.PrintableWebView.class)
public class MainActivityTest {

    /** Gives the page a print adapter, which Robolectric's WebView lacks. */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        /**
         * The adapter's callbacks do nothing; the print path only needs an object to pass to
         * PrintManager.print.
         */
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            return new PrintDocumentAdapter() {
                @Override public void onLayout(PrintAttributes a, PrintAttributes b, CancellationSignal s, LayoutResultCallback c, Bundle e) { }
                @Override public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal s, WriteResultCallback c) { }
            };
        }
    }

    private MainActivity activity;

    @Before
    public void start() {
        // setup() drives create, start, resume and visible, so onCreate has already loaded the
        // start page and registered the chooser callback.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void setOnline(boolean online) {
        // Installs fresh capabilities for the current active network, with the internet capability
        // only when online is true; the app reads them through getNetworkCapabilities.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A dynamic proxy stands in for WebResourceRequest. getUrl returns the parsed URL and
        // every other call returns the boxed mainFrame flag, which is what isForMainFrame reads.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : (Object) mainFrame);
    }

    private boolean splashHoldsTheFrame() {
        ViewTreeObserver observer = activity.findViewById(android.R.id.content).getViewTreeObserver();
        // dispatchOnPreDraw returns true when a listener cancelled the draw, which MainActivity's
        // gate does while the handler is enabled. Once the gate lets a frame through it removes
        // itself, and this returns false.
        return observer.dispatchOnPreDraw();
    }

    @Test
    public void startJoinsThePartsAndLoadsTheStartPage() {
        ShadowWebView webView = shadowOf(activity.webView);
        assertEquals("https://webapp.example/", webView.getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertTrue(webView.getWebViewClient() instanceof AppWebViewClient);
        assertTrue(webView.getWebChromeClient() instanceof FileChooserChromeClient);
        assertTrue(webView.getJavascriptInterface("Android") instanceof NativeBridge);
        assertTrue(webView.getDownloadListener() instanceof DownloadStartListener);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.errorView.getVisibility());
        // Expecting this request relies on Robolectric's SDK being 33 or higher and on the
        // permission starting denied.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // No page event has run yet, so the gate still cancels the frame.
        assertTrue(splashHoldsTheFrame());
    }

    @Test
    public void pageFinishedEndsTheSplashAndInjectsTheScript() {
        // Calls onPageFinished directly, as WebView would. The client is expected to set
        // pageLoaded and evaluate a script containing the flag assignment checked below.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, "https://webapp.example/");
        assertTrue(activity.pageLoaded);
        assertFalse(splashHoldsTheFrame());
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("window.__PF_NATIVE=true;"));
    }

    @Test
    public void ownAndSignInHostsStayAndOthersGoOut() {
        AppWebViewClient client = (AppWebViewClient) shadowOf(activity.webView).getWebViewClient();
        // Clears intents started during setup, so getNextStartedActivity sees only those from this
        // test.
        shadowOf(activity).clearNextStartedActivities();
        // For the own host, a subdomain, two sign-in hosts and a data URL, the client must return
        // false so the WebView loads them itself.
        for (String url : new String[]{"https://webapp.example/a", "https://api.webapp.example/", "https://accounts.google.com/o",
                "https://x.firebaseapp.com/", "data:text/plain,hi"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(activity.webView, request(url, true)));
        }
        // An outside host and a mailto link are handed to an ACTION_VIEW intent and kept out of
        // the WebView, so the client returns true.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/page", true)));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("https://example.org/page"), out.getData());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("mailto:help@webapp.example", true)));
        assertEquals(Uri.parse("mailto:help@webapp.example"), shadowOf(activity).getNextStartedActivity().getData());

        // With no app for the link it is dropped and still kept out of the WebView.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves, which the client has to catch.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/page", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainFrameErrorShowsTheErrorViewAndRetryReloadsOnlyOnline() {
        AppWebViewClient client = (AppWebViewClient) shadowOf(activity.webView).getWebViewClient();
        // A failed subresource (mainFrame false) must leave the page shown.
        client.onReceivedError(activity.webView, request("https://webapp.example/logo.png", false), null);
        assertEquals(View.GONE, activity.errorView.getVisibility());

        // A main-frame failure sets pageLoaded, which ends the splash, and swaps the WebView for
        // the error view.
        client.onReceivedError(activity.webView, request("https://webapp.example/", true), null);
        assertTrue(activity.pageLoaded);
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());

        View retry = activity.findViewById(R.id.retryButton);
        // getReloadInvocations counts WebView.reload calls, so 0 and then 1 shows that retry
        // reloads only when online.
        setOnline(false);
        retry.performClick();
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());

        setOnline(true);
        retry.performClick();
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    /**
     * Minimal chooser parameters in single-open mode for any type. The chooser intent is still
     * expected to allow multiple files.
     */
    private static final class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{"*/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
    }

    /** Opens the chooser and answers it; returns what the page's callback received. */
    private List<Uri[]> pick(int resultCode, Intent data) {
        List<Uri[]> received = new ArrayList<>();
        // received::add records each value the page callback gets, null included.
        ValueCallback<Uri[]> callback = received::add;
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, new Params()));
        // getNextStartedActivityForResult pops the intent started through fileChooserLauncher.
        // receiveResult routes the answer by its request code to ContentInputHandler.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(chooser.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        // The handler clears filePathCallback after answering, so the next chooser starts with
        // none pending.
        assertNull(activity.filePathCallback);
        return received;
    }

    @Test
    public void fileChooserDeliversSeveralOneOrNoUris() {
        Uri a = Uri.parse("content://docs/a");
        Uri b = Uri.parse("content://docs/b");
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);

        // ClipData with two items yields both URIs and plain data yields one; a cancelled result
        // or a null intent yields null.
        assertArrayEquals(new Uri[]{a, b}, pick(Activity.RESULT_OK, several).get(0));
        assertArrayEquals(new Uri[]{a}, pick(Activity.RESULT_OK, new Intent().setData(a)).get(0));
        assertNull(pick(Activity.RESULT_CANCELED, new Intent().setData(a)).get(0));
        assertNull(pick(Activity.RESULT_OK, null).get(0));
    }

    @Test
    public void fileChooserAnswersAPendingCallbackAndReportsAMissingChooser() {
        WebChromeClient client = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> first = new ArrayList<>();
        // Opening a second chooser while the first is pending answers the first callback exactly
        // once, with null.
        client.onShowFileChooser(activity.webView, (ValueCallback<Uri[]>) first::add, new Params());
        client.onShowFileChooser(activity.webView, (ValueCallback<Uri[]>) value -> { }, new Params());
        assertEquals(1, first.size());
        assertNull(first.get(0));

        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on the chooser cannot start, so onShowFileChooser returns false,
        // drops the stored callback and shows a toast.
        assertFalse(client.onShowFileChooser(activity.webView, (ValueCallback<Uri[]>) value -> { }, new Params()));
        assertNull(activity.filePathCallback);
        assertEquals("No se puede abrir el selector de archivos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadIsQueuedWithThePageSession() {
        String url = "https://webapp.example/files/report.pdf";
        // The cookie set for the file's URL must be copied into the download request's headers, so
        // the download shares the page session.
        CookieManager.getInstance().setCookie(url, "session=abc");
        // The arguments are URL, user agent, content disposition (null here), MIME type and
        // length; the expected title is the URL's last path segment.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "TestAgent", null, "application/pdf", 10);

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals("report.pdf", shadowOf(request).getTitle());
        assertTrue(shadowOf(request).getRequestHeaders().toString().contains("Cookie session=abc"));
        assertEquals("Descargando: report.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeAnswersVersionNetworkShareAndPrint() {
        NativeBridge bridge = (NativeBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        assertEquals("1.0.2", bridge.getAppVersion());
        setOnline(false);
        assertFalse(bridge.isOnline());
        setOnline(true);
        assertTrue(bridge.isOnline());

        // The shared text must come back as EXTRA_TEXT of an ACTION_SEND intent nested inside a
        // chooser.
        bridge.share("Mira esto");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Mira esto", send.getStringExtra(Intent.EXTRA_TEXT));

        List<String> printed = new ArrayList<>();
        // A proxy for the IPrintManager service interface records the job name passed to print and
        // returns null for every call.
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                new Class<?>[]{IPrintManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        printed.add((String) args[0]);
                    }
                    return null;
                });
        ShadowContextImpl context = Shadow.extract(activity.getBaseContext());
        // The PrintManager built on that proxy replaces the context's print service, so the print
        // path's getSystemService lookup finds it. The expected job name is the app name string.
        context.setSystemService(Context.PRINT_SERVICE, new PrintManager(activity, service, 0, 0));
        bridge.print();
        assertEquals(List.of("Web App"), printed);
    }

    @Test
    public void notificationPermissionFollowsTheGrantFromApi33AndTheSettingBelow() {
        // At the running SDK the runtime grant decides: denied until grantPermissions.
        assertEquals(PackageManager.PERMISSION_DENIED, PermissionCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS));

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 32 makes PermissionCompat follow the notifications-enabled setting
        // instead of the grant, as the assertions show.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            shadowOf(manager).setNotificationsEnabled(false);
            assertEquals(PackageManager.PERMISSION_DENIED, PermissionCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS));
            shadowOf(manager).setNotificationsEnabled(true);
            assertEquals(PackageManager.PERMISSION_GRANTED, PermissionCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS));
        } finally {
            // Restoring the real value in finally keeps the override from leaking into other tests
            // in the same process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void windowDrawsEdgeToEdgeAndTheLayoutAppliesTheInsets() {
        ShadowPhoneWindow window = Shadow.extract(activity.getWindow());
        // Edge-to-edge means the decor no longer fits system windows, which MainActivity sets
        // through WindowInsetsHelper from API 30.
        assertFalse(window.getDecorFitsSystemWindows());

        View root = activity.findViewById(R.id.root);
        // Top 24 and bottom 48 system-bar insets must become the root's top and bottom padding.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(24, root.getPaddingTop());
        assertEquals(48, root.getPaddingBottom());
    }

}
