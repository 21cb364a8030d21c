package compat;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds the payload that ViewSupport.performReceiveContent hands to a view.
 */
public interface ContentInfoBuilder {

    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    Object build();

}
