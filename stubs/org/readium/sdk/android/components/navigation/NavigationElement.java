// Stand-in for the Readium SDK (NavigationElement), which is not served: filled from the EPUB's own table of contents.
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

/** An entry of a navigation table, with its sub-entries in reading order. */
public abstract class NavigationElement {

    private final String title;
    private final List<NavigationElement> children = new ArrayList<NavigationElement>();

    protected NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<NavigationElement> getChildren() {
        return children;
    }

    public void appendChild(NavigationElement child) {
        children.add(child);
    }
}
