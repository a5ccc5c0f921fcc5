// Stand-in for the Readium SDK (Container), which is not served: reads the EPUB's container, package and table of contents.
package org.readium.sdk.android;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipFile;

/** One opened EPUB file: META-INF/container.xml names its package (the first rootfile). */
public class Container {

    private static final AtomicLong nextId = new AtomicLong(1);

    private final long nativePtr = nextId.getAndIncrement();
    private final String path;
    private final Package defaultPackage;

    Container(String path) throws IOException {
        this.path = path;
        try (ZipFile zip = new ZipFile(path)) {
            Document containerXml = Package.readXml(zip, "META-INF/container.xml");
            NodeList rootfiles = containerXml.getElementsByTagNameNS("*", "rootfile");
            if (rootfiles.getLength() == 0) {
                throw new IOException("META-INF/container.xml names no package");
            }
            defaultPackage = new Package(zip, ((Element) rootfiles.item(0)).getAttribute("full-path"));
        }
    }

    /** An id of this container, distinct from every other container opened in this process. */
    public long getNativePtr() {
        return nativePtr;
    }

    public Package getDefaultPackage() {
        return defaultPackage;
    }

    /** The path of the EPUB file. */
    public String getName() {
        return path;
    }
}
