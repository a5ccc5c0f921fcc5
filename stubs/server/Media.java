// Stand-in for the app's HTTP server, which is not served: the small files it serves as course material and pictures.
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Generates real files of each material type: an EPUB 2 book, a one-page PDF, MP4 and MP3 byte files, a PNG picture; and the app's APK. */
final class Media {

    private Media() {
    }

    /** The file extension of a material type ("1" epub, "2" video, "3" pdf, "4" ppt, "5" audio). */
    static String extension(String type) {
        switch (type) {
            case "1": return "epub";
            case "2": return "mp4";
            case "3": return "pdf";
            case "4": return "ppt";
            default: return "mp3";
        }
    }

    /** The material type of a file name, from its extension; "" when it is none of the five. */
    static String typeOf(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".epub")) {
            return "1";
        }
        if (name.endsWith(".mp4")) {
            return "2";
        }
        if (name.endsWith(".pdf")) {
            return "3";
        }
        if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return "4";
        }
        return name.endsWith(".mp3") ? "5" : "";
    }

    static String contentType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".epub")) {
            return "application/epub+zip";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return name.endsWith(".json") ? "application/json" : "application/octet-stream";
    }

    /** The generated file of a material. */
    static byte[] material(String type, String id, String name) {
        switch (type) {
            case "1": return epub(id, name);
            case "2": return mp4();
            case "3": return pdf(id);
            default: return mp3();
        }
    }

    /** An EPUB 2 book: stored mimetype first, container.xml, the OPF package, the NCX and two XHTML chapters. */
    static byte[] epub(String id, String title) {
        String text = escape(title);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder navigation = new StringBuilder();
            for (int i = 1; i <= 2; i++) {
                manifest.append("<item id=\"chapter").append(i).append("\" href=\"chapter").append(i)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"chapter").append(i).append("\"/>");
                navigation.append("<navPoint id=\"chapter").append(i).append("\" playOrder=\"").append(i)
                        .append("\"><navLabel><text>第").append(i).append("节</text></navLabel><content src=\"chapter")
                        .append(i).append(".xhtml\"/></navPoint>");
                put(zip, "OEBPS/chapter" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + text + "</title></head><body>"
                        + "<h1>第" + i + "节</h1><p>" + text + "</p></body></html>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"BookId\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + text + "</dc:title>"
                    + "<dc:identifier id=\"BookId\">" + escape(id) + "</dc:identifier><dc:language>zh</dc:language></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + manifest
                    + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head>"
                    + "<meta name=\"dtb:uid\" content=\"" + escape(id) + "\"/></head><docTitle><text>" + text
                    + "</text></docTitle><navMap>" + navigation + "</navMap></ncx>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** An APK-shaped zip (a manifest entry and the version name as an asset) of the app's given version. */
    static byte[] apk(String versionName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "AndroidManifest.xml", "<manifest package=\"cn.com.brirerel.mooc\" android:versionName=\""
                    + escape(versionName) + "\"/>");
            put(zip, "assets/version.txt", versionName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String content) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(content.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A one-page PDF 1.4 that shows the text (ASCII) in Helvetica, with a correct cross-reference table. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 24 Tf 72 760 Td (Material " + text.replaceAll("[^A-Za-z0-9 .-]", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** An ISO base media file: an ftyp box (isom, minor version 512) and an mdat box of 16 KiB. */
    static byte[] mp4() {
        byte[] bytes = new byte[28 + 8 + 16384];
        box(bytes, 0, 28, "ftyp");
        write(bytes, 8, "isom");
        bytes[14] = 2;
        write(bytes, 16, "isomiso2mp41");
        box(bytes, 28, bytes.length - 28, "mdat");
        return bytes;
    }

    private static void box(byte[] bytes, int at, int size, String type) {
        bytes[at] = (byte) (size >>> 24);
        bytes[at + 1] = (byte) (size >>> 16);
        bytes[at + 2] = (byte) (size >>> 8);
        bytes[at + 3] = (byte) size;
        write(bytes, at + 4, type);
    }

    private static void write(byte[] bytes, int at, String text) {
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, bytes, at, ascii.length);
    }

    /** About a second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    static byte[] mp3() {
        byte[] bytes = new byte[417 * 40];
        for (int at = 0; at < bytes.length; at += 417) {
            bytes[at] = (byte) 0xFF;
            bytes[at + 1] = (byte) 0xFB;
            bytes[at + 2] = (byte) 0x90;
            bytes[at + 3] = (byte) 0x64;
        }
        return bytes;
    }

    /** A 160 x 90 PNG in a colour taken from the text. */
    static byte[] picture(String text) {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((text.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return png(image);
    }

    /** The picture scaled to at most 120 pixels wide, or null when the bytes are no picture ImageIO reads. */
    static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                return null;
            }
            int width = Math.min(120, image.getWidth());
            int height = Math.max(1, image.getHeight() * width / image.getWidth());
            BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            thumb.createGraphics().drawImage(image, 0, 0, width, height, null);
            return png(thumb);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
