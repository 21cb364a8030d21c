/*
 * Wraps a platform InputContentInfo and forwards every ContentInfoSource call to it. unwrap
 * returns the same wrapped object for code that needs the platform type.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * The content source over the platform InputContentInfo (API 25 and up).
 */
public final class PlatformContentInfoSource implements ContentInfoSource {

    public final InputContentInfo info;

    public PlatformContentInfoSource(InputContentInfo info) {
        this.info = info;
    }

    @Override
    public Uri getContentUri() {
        return info.getContentUri();
    }

    @Override
    public ClipDescription getDescription() {
        return info.getDescription();
    }

    @Override
    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    @Override
    public void requestPermission() {
        // Asks the platform for temporary read access to the content URI.
        info.requestPermission();
    }

    @Override
    public Object unwrap() {
        return info;
    }

}
