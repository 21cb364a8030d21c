package webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import inputcontent.ContentInfoSource;
import inputcontent.PlatformContentInfoSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.InputContentInfoHolder;

@RunWith(RobolectricTestRunner.class)
public class ContentInputHandlerTest {

    private final Uri image = Uri.parse("content://keyboard/image.png");
    private final Uri link = Uri.parse("https://webapp.example/gif");
    private final InputContentInfo info = new InputContentInfo(image, new ClipDescription("gif", new String[]{"image/png"}), link);

    /** Commits the content to a view whose listener keeps it, or hands it back; returns what it received. */
    private List<ContentInfo> commit(ContentInfoSource source, boolean keep, int flags, Bundle opts, boolean[] result) {
        List<ContentInfo> received = new ArrayList<>();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnReceiveContentListener(new String[]{"image/*"}, (v, payload) -> {
            received.add(payload);
            // Returning null tells the View the payload was consumed; returning it hands it back,
            // which the tests expect commitContent to report as false.
            return keep ? null : payload;
        });
        // The result goes out through the array because the helper's return value is the list of
        // received payloads.
        result[0] = new ContentInputHandler(view).commitContent(new InputContentInfoHolder(source), flags, opts);
        return received;
    }

    @Test
    public void handsTheCommittedContentToTheView() {
        Bundle opts = new Bundle();
        opts.putString("from", "ime");
        boolean[] result = new boolean[1];
        ContentInfo payload = commit(new PlatformContentInfoSource(info), true, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, opts, result).get(0);

        assertTrue(result[0]);
        assertEquals(image, payload.getClip().getItemAt(0).getUri());
        assertEquals(link, payload.getLinkUri());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, payload.getSource());
        // The very same InputContentInfo instance is expected under this extras key.
        assertSame(info, payload.getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo.class));
        assertEquals("ime", payload.getExtras().getString("from"));
        // The caller's bundle must stay unchanged, so the info key may appear only in the
        // payload's own extras.
        assertFalse(opts.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));
    }

    @Test
    public void contentHandedBackOrWithoutReadAccessIsReported() {
        boolean[] result = new boolean[1];
        // With flags 0 and null opts, the payload is expected to carry no extras at all.
        ContentInfo payload = commit(new PlatformContentInfoSource(info), false, 0, null, result).get(0);
        assertFalse(result[0]);
        assertNull(payload.getExtras());

        // Every call on this proxy throws SecurityException, so the listener must never run and
        // the commit must fail.
        ContentInfoSource refused = (ContentInfoSource) Proxy.newProxyInstance(ContentInfoSource.class.getClassLoader(),
                new Class<?>[]{ContentInfoSource.class}, (proxy, method, args) -> {
                    throw new SecurityException("no read access");
                });
        assertTrue(commit(refused, true, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null, result).isEmpty());
        assertFalse(result[0]);
    }

}
