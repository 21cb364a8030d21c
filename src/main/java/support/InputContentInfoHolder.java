package support;

import inputcontent.ContentInfoSource;

/**
 * Holds the content that a keyboard commits.
 */
public final class InputContentInfoHolder {

    public final ContentInfoSource impl;

    public InputContentInfoHolder(ContentInfoSource impl) {
        this.impl = impl;
    }

}
