/*
 * Runs a small HTTP/1.1 server over one EPUB. startServer finds the opened Container whose default
 * package is bookPackage through ContainerHolder, opens its file as a zip and binds a socket; an
 * acceptor thread then hands each connection to its own daemon worker. A worker reads one request
 * line, skips the headers, maps the path to a zip entry and answers once with Connection: close.
 * HTML and XHTML bodies may be replaced by the DataPreProcessor before sending. stop closes the
 * socket, which ends the acceptor loop, and closes the zip the workers share.
 */
package cn.com.brirerel.mooc.reader_deserted.util;

import android.net.Uri;
import android.util.Log;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.Package;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves the files of an opened EPUB over HTTP for the reader page: GET /&lt;path in the EPUB&gt;.
 * HTML documents pass through the DataPreProcessor first.
 */
public class EpubServer {

    private static final String TAG = "EpubServer";

    /** Content types by file extension. */
    public static final Map<String, String> MIME_TYPES;

    static {
        // Keys are lower-case extensions without the dot. mimeTypeOf lowercases before its lookup,
        // so any new key must be lower case too.
        Map<String, String> types = new HashMap<>();
        types.put("html", "text/html");
        types.put("htm", "text/html");
        types.put("xhtml", "application/xhtml+xml");
        types.put("xml", "application/xml");
        types.put("opf", "application/oebps-package+xml");
        types.put("ncx", "application/x-dtbncx+xml");
        types.put("css", "text/css");
        types.put("js", "text/javascript");
        types.put("txt", "text/plain");
        types.put("svg", "image/svg+xml");
        types.put("png", "image/png");
        types.put("jpg", "image/jpeg");
        types.put("jpeg", "image/jpeg");
        types.put("gif", "image/gif");
        types.put("webp", "image/webp");
        types.put("ttf", "font/ttf");
        types.put("otf", "font/otf");
        types.put("woff", "font/woff");
        types.put("mp3", "audio/mpeg");
        types.put("mp4", "video/mp4");
        types.put("smil", "application/smil+xml");
        MIME_TYPES = Collections.unmodifiableMap(types);
    }

    /** Changes a document before it is sent; returns null to send it unchanged. */
    public interface DataPreProcessor {
        /**
         * data is the entry's raw bytes, and encoding is always passed as "UTF-8". item is
         * whatever getManifestItem returns for the path relative to the package's base path.
         */
        byte[] handle(byte[] data, String mime, String encoding, ManifestItem item);
    }

    private final String host;
    private final int port;
    private final Package bookPackage;
    private final boolean quiet;
    private final DataPreProcessor dataPreProcessor;
    private ServerSocket serverSocket;
    private ZipFile zipFile;

    public EpubServer(String host, int port, Package bookPackage, boolean quiet, DataPreProcessor dataPreProcessor) {
        this.host = host;
        this.port = port;
        this.bookPackage = bookPackage;
        this.quiet = quiet;
        this.dataPreProcessor = dataPreProcessor;
    }

    /**
     * On any setup failure it logs, releases whatever was already opened through stop, and returns
     * without starting a thread. The caller gets no error back.
     */
    public void startServer() {
        try {
            // The book must already be in ContainerHolder. The lookup compares packages by
            // identity, so bookPackage must be the very object that the container's
            // getDefaultPackage returns.
            Container container = ContainerHolder.getInstance().findByPackage(bookPackage);
            if (container == null) {
                throw new IOException("the book is not open");
            }
            zipFile = new ZipFile(container.getName());
            serverSocket = new ServerSocket();
            // Lets the port be bound again soon after an earlier server on it has closed.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        } catch (IOException e) {
            Log.e(TAG, "cannot serve the book: " + e.getMessage(), e);
            stop();
            return;
        }
        // The local copy keeps the acceptor on this socket even after stop sets the field to null.
        // Closing the socket makes accept throw, and the loop then sees isClosed and exits.
        final ServerSocket socket = serverSocket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "EpubServer-request");
                        // Daemon threads do not keep the process alive, so an open connection
                        // cannot hold up shutdown.
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "EpubServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
        serverSocket = null;
        zipFile = null;
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String requestLine = readLine(in);
            // The headers are read and dropped.
            String line;
            do {
                line = readLine(in);
            } while (line != null && !line.isEmpty());
            // A request line such as "GET /OEBPS/ch1.xhtml?x=1 HTTP/1.1" splits into method,
            // target and version. A missing line, or any method other than GET or HEAD, gets 405
            // with an empty body.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
                respond(out, "405 Method Not Allowed", "text/plain", new byte[0], false);
                return;
            }
            String path = parts[1];
            // The query is cut first, then the fragment. Percent escapes are then decoded and
            // every leading slash removed, so "/OEBPS/a%20b.xhtml#p2" looks up the entry "OEBPS/a
            // b.xhtml".
            int cut = path.indexOf('?');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            cut = path.indexOf('#');
            if (cut >= 0) {
                path = path.substring(0, cut);
            }
            path = Uri.decode(path);
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            // Read once into a local, so a concurrent stop that nulls the field gives a 404 here
            // instead of a NullPointerException. A zip closed under a running worker makes
            // getInputStream throw IllegalStateException, which the catch below handles.
            ZipFile zip = zipFile;
            ZipEntry entry = zip == null ? null : zip.getEntry(path);
            // Directory entries count as missing, like paths that are not in the zip at all.
            if (entry == null || entry.isDirectory()) {
                if (!quiet) {
                    Log.d(TAG, "404 " + path);
                }
                respond(out, "404 Not Found", "text/plain", new byte[0], "HEAD".equals(parts[0]));
                return;
            }
            byte[] data = readAll(zip.getInputStream(entry));
            String mime = mimeTypeOf(path);
            if ("text/html".equals(mime) || "application/xhtml+xml".equals(mime)) {
                // Manifest items are keyed relative to the package's base path, so that prefix is
                // stripped when present. With base "OEBPS/", "OEBPS/ch1.xhtml" becomes
                // "ch1.xhtml".
                String base = bookPackage.getBasePath();
                String relative = path.startsWith(base) ? path.substring(base.length()) : path;
                byte[] changed = dataPreProcessor == null ? null
                        : dataPreProcessor.handle(data, mime, "UTF-8", bookPackage.getManifestItem(relative));
                if (changed != null) {
                    data = changed;
                }
            }
            if (!quiet) {
                Log.d(TAG, "200 " + path + " " + mime);
            }
            respond(out, "200 OK", mime, data, "HEAD".equals(parts[0]));
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        } finally {
            // Each connection serves exactly one request and is then closed, which matches the
            // Connection: close header.
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * Takes the extension after the last dot and lowercases it, so "Cover.JPG" gives image/jpeg.
     * No dot, or an unknown extension, gives application/octet-stream.
     */
    private static String mimeTypeOf(String path) {
        int dot = path.lastIndexOf('.');
        String mime = dot < 0 ? null : MIME_TYPES.get(path.substring(dot + 1).toLowerCase(Locale.US));
        return mime == null ? "application/octet-stream" : mime;
    }

    private static void respond(OutputStream out, String status, String mime, byte[] body, boolean headOnly)
            throws IOException {
        String type = mime.startsWith("text/") || mime.endsWith("xml") ? mime + "; charset=utf-8" : mime;
        // Content-Length is the full body length even for HEAD, which sends only these headers.
        String header = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Access-Control-Allow-Origin: *\r\n"
                + "Connection: close\r\n\r\n";
        out.write(header.getBytes(Charset.forName("US-ASCII")));
        if (!headOnly) {
            out.write(body);
        }
        out.flush();
    }

    /**
     * Reads bytes up to a newline and drops every carriage return. It returns null only when the
     * stream ends before any byte arrives. A blank line therefore gives the empty string that ends
     * the header loop.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    /**
     * Closes the stream in every case, including when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }
}
