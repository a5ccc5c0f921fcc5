// Stand-in for the Readium SDK (NavigationPoint), which is not served: filled from the EPUB's own table of contents.
package org.readium.sdk.android.components.navigation;

/** An entry that points into the book. */
public class NavigationPoint extends NavigationElement {

    private final String content;

    public NavigationPoint(String title, String content) {
        super(title);
        this.content = content;
    }

    /** The target as written in the table of contents, relative to NavigationTable.getSourceHref(). */
    public String getContent() {
        return content;
    }
}
