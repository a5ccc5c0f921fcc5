// Stand-in for the Readium SDK (SpineItem), which is not served: an itemref of the EPUB package's spine.
package org.readium.sdk.android;

public class SpineItem {

    private final String properties;

    SpineItem(String properties) {
        this.properties = properties;
    }

    /** The itemref's rendition:layout property, else the package's rendition:layout. */
    public boolean isFixedLayout(Package bookPackage) {
        if (Package.hasProperty(properties, "rendition:layout-pre-paginated")) {
            return true;
        }
        if (Package.hasProperty(properties, "rendition:layout-reflowable")) {
            return false;
        }
        return "pre-paginated".equals(bookPackage.renditionLayout);
    }
}
