// Stand-in for the Readium SDK (EPub3), which is not served: reads the EPUB's container, package and table of contents.
package org.readium.sdk.android;

import java.io.IOException;

public class EPub3 {

    /** Opens the EPUB file at path; a file that cannot be read as an EPUB gives a RuntimeException. */
    public static Container openBook(String path) {
        try {
            return new Container(path);
        } catch (IOException e) {
            throw new RuntimeException("Cannot open EPUB " + path + ": " + e.getMessage(), e);
        }
    }
}
