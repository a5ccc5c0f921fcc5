// Stand-in for the Readium SDK (NavigationTable), which is not served: filled from the EPUB's own table of contents.
package org.readium.sdk.android.components.navigation;

/** The root of a table of contents. */
public class NavigationTable extends NavigationElement {

    private final String sourceHref;

    public NavigationTable(String title, String sourceHref) {
        super(title);
        this.sourceHref = sourceHref;
    }

    /** The href of the document the table was read from (navigation document or NCX), relative to the package. */
    public String getSourceHref() {
        return sourceHref;
    }
}
