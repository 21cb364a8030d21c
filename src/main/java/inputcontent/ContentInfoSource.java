package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content committed by a keyboard: its URI, description and link, and the read access to it.
 */
public interface ContentInfoSource {

    Uri getContentUri();

    ClipDescription getDescription();

    Uri getLinkUri();

    void requestPermission();

    /**
     * The platform object behind this source.
     */
    Object unwrap();

}
