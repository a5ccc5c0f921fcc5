// Stand-in for the Readium SDK (Package), which is not served: reads the EPUB's package document and table of contents.
package org.readium.sdk.android;

import android.net.Uri;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * The package document (OPF): manifest, spine, rendition layout, and the table of contents from the
 * EPUB 3 navigation document, or else from the NCX the spine names.
 */
public class Package {

    private static final String OPS_NAMESPACE = "http://www.idpf.org/2007/ops";

    /** Directory of the package document inside the EPUB ("" at the root); manifest hrefs are relative to it. */
    private final String directory;
    private final List<ManifestItem> manifestItems = new ArrayList<ManifestItem>();
    private final Map<String, SpineItem> spineItems = new HashMap<String, SpineItem>();
    private final NavigationTable tableOfContents;
    String renditionLayout = "";
    private String rootUrl;
    private String rootUrlMediaOverlays;

    Package(ZipFile zip, String packagePath) throws IOException {
        directory = packagePath.substring(0, packagePath.lastIndexOf('/') + 1);
        Document opf = readXml(zip, packagePath);
        Map<String, String> hrefsById = new HashMap<String, String>();
        String navHref = null;
        for (Element item : elements(opf, "item")) {
            String href = item.getAttribute("href");
            manifestItems.add(new ManifestItem(href, item.getAttribute("media-type")));
            hrefsById.put(item.getAttribute("id"), href);
            if (navHref == null && hasProperty(item.getAttribute("properties"), "nav")) {
                navHref = href;
            }
        }
        for (Element itemref : elements(opf, "itemref")) {
            spineItems.put(itemref.getAttribute("idref"), new SpineItem(itemref.getAttribute("properties")));
        }
        for (Element meta : elements(opf, "meta")) {
            if ("rendition:layout".equals(meta.getAttribute("property"))) {
                renditionLayout = meta.getTextContent().trim();
            }
        }
        NavigationTable table = navHref == null ? null : readNavigationDocument(zip, navHref);
        List<Element> spines = elements(opf, "spine");
        String ncxHref = spines.isEmpty() ? null : hrefsById.get(spines.get(0).getAttribute("toc"));
        if (table == null && ncxHref != null) {
            table = readNcx(zip, ncxHref);
        }
        tableOfContents = table != null ? table : new NavigationTable("", "");
    }

    public NavigationTable getTableOfContents() {
        return tableOfContents;
    }

    public void setRootUrls(String rootUrl, String rootUrlMediaOverlays) {
        this.rootUrl = rootUrl;
        this.rootUrlMediaOverlays = rootUrlMediaOverlays;
    }

    /** Directory of the package document inside the EPUB, ending in "/"; "/" when it lies at the root. */
    public String getBasePath() {
        return directory.isEmpty() ? "/" : directory;
    }

    /** The spine item with this idref, or null. */
    public SpineItem getSpineItem(String idref) {
        return spineItems.get(idref);
    }

    /** The manifest item at this path (relative to the package document), or null. */
    public ManifestItem getManifestItem(String relativePath) {
        String path = Uri.decode(relativePath);
        for (ManifestItem item : manifestItems) {
            if (Uri.decode(item.href).equals(path)) {
                return item;
            }
        }
        return null;
    }

    static boolean hasProperty(String properties, String property) {
        for (String token : properties.trim().split("\\s+")) {
            if (token.equals(property)) {
                return true;
            }
        }
        return false;
    }

    static Document readXml(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            throw new FileNotFoundException(entryName + " is not in the EPUB");
        }
        try (InputStream in = zip.getInputStream(entry)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DTDs named by the documents (NCX, XHTML) are not fetched.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            return builder.parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot read " + entryName + ": " + e.getMessage(), e);
        }
    }

    /** The nav element of epub:type "toc": its heading is the title, its ol the entries; null without one. */
    private NavigationTable readNavigationDocument(ZipFile zip, String href) throws IOException {
        for (Element nav : elements(readXml(zip, entryName(href)), "nav")) {
            if (hasProperty(nav.getAttributeNS(OPS_NAMESPACE, "type"), "toc")) {
                String title = "";
                Element list = null;
                for (Element child : childElements(nav)) {
                    if (title.isEmpty() && child.getLocalName().matches("h[1-6]")) {
                        title = text(child);
                    } else if (list == null && "ol".equals(child.getLocalName())) {
                        list = child;
                    }
                }
                NavigationTable table = new NavigationTable(title, href);
                if (list != null) {
                    appendListEntries(table, list);
                }
                return table;
            }
        }
        return null;
    }

    /** Each li: its a (or span heading, without target) is the entry, its ol the sub-entries. */
    private static void appendListEntries(NavigationElement parent, Element list) {
        for (Element listItem : childElements(list)) {
            if (!"li".equals(listItem.getLocalName())) {
                continue;
            }
            NavigationPoint point = null;
            Element subList = null;
            for (Element child : childElements(listItem)) {
                String name = child.getLocalName();
                if (point == null && ("a".equals(name) || "span".equals(name))) {
                    point = new NavigationPoint(text(child), child.getAttribute("href"));
                } else if ("ol".equals(name)) {
                    subList = child;
                }
            }
            if (point != null) {
                parent.appendChild(point);
                if (subList != null) {
                    appendListEntries(point, subList);
                }
            }
        }
    }

    /** docTitle is the title, the navPoints of navMap the entries. */
    private NavigationTable readNcx(ZipFile zip, String href) throws IOException {
        Document ncx = readXml(zip, entryName(href));
        List<Element> docTitles = elements(ncx, "docTitle");
        NavigationTable table = new NavigationTable(docTitles.isEmpty() ? "" : text(docTitles.get(0)), href);
        List<Element> navMaps = elements(ncx, "navMap");
        if (!navMaps.isEmpty()) {
            appendNavPoints(table, navMaps.get(0));
        }
        return table;
    }

    private static void appendNavPoints(NavigationElement parent, Element element) {
        for (Element navPoint : childElements(element)) {
            if (!"navPoint".equals(navPoint.getLocalName())) {
                continue;
            }
            String title = "";
            String content = "";
            for (Element child : childElements(navPoint)) {
                if ("navLabel".equals(child.getLocalName())) {
                    title = text(child);
                } else if ("content".equals(child.getLocalName())) {
                    content = child.getAttribute("src");
                }
            }
            NavigationPoint point = new NavigationPoint(title, content);
            parent.appendChild(point);
            appendNavPoints(point, navPoint);
        }
    }

    private String entryName(String href) {
        int fragment = href.indexOf('#');
        return directory + Uri.decode(fragment >= 0 ? href.substring(0, fragment) : href);
    }

    private static List<Element> elements(Document document, String localName) {
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        List<Element> result = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static List<Element> childElements(Element parent) {
        List<Element> result = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) child);
            }
        }
        return result;
    }

    private static String text(Element element) {
        return element.getTextContent().replaceAll("\\s+", " ").trim();
    }
}
