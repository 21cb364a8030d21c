package compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/**
 * Keeps the content's values below API 31, where the platform has no ContentInfo; it is its own
 * payload.
 */
public final class LegacyContentInfoBuilder implements ContentInfoBuilder {

    public final ClipData clip;

    public final int source;

    public Uri linkUri;

    public Bundle extras;

    public LegacyContentInfoBuilder(ClipData clip, int source) {
        this.clip = clip;
        this.source = source;
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Object build() {
        return this;
    }

}
