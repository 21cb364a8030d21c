package support;

import android.content.Intent;

import webview.NativeBridge;

/**
 * A UI-thread task chosen by its tag. Tag 3 (NativeBridge.share) opens the share sheet for the text.
 */
public final class TaggedRunnable implements Runnable {

    public final Object target;

    public final int tag;

    public final Object argument;

    public TaggedRunnable(Object target, int tag, Object argument) {
        this.target = target;
        this.tag = tag;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (tag == 3) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, (String) argument);
            ((NativeBridge) target).activity.startActivity(Intent.createChooser(send, null));
        }
    }

}
