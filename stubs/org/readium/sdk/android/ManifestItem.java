// Stand-in for the Readium SDK (ManifestItem), which is not served: an item of the EPUB package's manifest.
package org.readium.sdk.android;

public class ManifestItem {

    final String href;
    private final String mediaType;

    ManifestItem(String href, String mediaType) {
        this.href = href;
        this.mediaType = mediaType;
    }

    public String getMediaType() {
        return mediaType;
    }
}
