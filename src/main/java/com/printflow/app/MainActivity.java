/*
 * Hosts the web app in one WebView and wires native helpers to it in onCreate. In order, these
 * are: a pre-draw gate that holds back frames, edge-to-edge layout from API 30, page, chrome,
 * download and JavaScript-bridge handlers, a file-chooser result slot and a notification
 * permission request. Only then does it load the start page. Other classes read and write its
 * public fields to show errors, hold upload callbacks and end the splash.
 */
package com.printflow.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.h_2;
import androidx.activity.k_2;
import androidx.activity.result.ActivityResultLauncher;

import permission.PermissionCompat;
import webview.AppWebViewClient;
import webview.ContentInputHandler;
import webview.DownloadStartListener;
import webview.FileChooserChromeClient;
import webview.NativeBridge;
import webview.OfflineRetryListener;
import webview.WindowInsetsHelper;

/**
 * Shows the web app in a WebView and joins the native parts to it.
 */
public class MainActivity extends k_2 {

    public static final String START_URL = "https://webapp.example/";

    /**
     * Set once the first page finishes or fails; until then the splash stays.
     */
    public boolean pageLoaded;

    public WebView webView;

    public View errorView;

    /**
     * The WebView's pending upload callback, answered and cleared by ContentInputHandler.
     */
    public ValueCallback filePathCallback;

    public ActivityResultLauncher fileChooserLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first frame is held back while the splash condition is enabled. The same handler
        // receives the file chooser's result.
        final ContentInputHandler handler = new ContentInputHandler(this);
        final View content = findViewById(android.R.id.content);
        // Returning false cancels each draw while the handler reports enabled. Once it does not,
        // the listener removes itself, so later frames skip the check.
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (handler.isEnabled()) {
                    return false;
                }
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper.disableFitsSystemWindows(getWindow());
        }
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        errorView = findViewById(R.id.errorView);
        findViewById(R.id.retryButton).setOnClickListener(new OfflineRetryListener(this));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new AppWebViewClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
        // Page scripts reach NativeBridge as the JavaScript object named Android.
        webView.addJavascriptInterface(new NativeBridge(this), "Android");
        webView.setDownloadListener(new DownloadStartListener(this));

        // The callback's request code is its index in k_2's list. This is the only registration in
        // onCreate, so the launcher uses code 0.
        fileChooserLauncher = registerForActivityResult(handler);

        // h_2.v() limits the request to API 33 and up. Request code 1 reaches
        // onRequestPermissionsResult, not k_2's result callbacks.
        if (h_2.v() && PermissionCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        webView.loadUrl(START_URL);
    }

    /**
     * True when the active network reaches the internet.
     */
    public boolean isNetworkAvailable() {
        // Missing capabilities, or capabilities without the internet capability, count as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

}
