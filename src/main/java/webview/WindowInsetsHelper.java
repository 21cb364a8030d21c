/*
 * Lets window content draw behind the system bars by turning off decor fitting.
 */
package webview;

import android.view.Window;

public abstract class WindowInsetsHelper {

    public static void disableFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

}
