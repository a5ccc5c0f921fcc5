// Stand-in for the app's HTTP server, which is not served: one request to it, read from a JSON body or a multipart form.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** The platform named by the request path, the JSON body (or the multipart text fields), the uploaded files and the token's session. */
final class Request {

    /** One uploaded file of a multipart form. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final Model.Platform platform;
    final JSONObject body;
    final List<Part> files = new ArrayList<>();
    /** The session of the request's token, null when it has none that is live. */
    Model.Session session;

    private Request(Model.Platform platform, JSONObject body) {
        this.platform = platform;
        this.body = body;
    }

    /** The value under key as text, "" when absent. */
    String text(String key) {
        return body.optString(key, "");
    }

    static Request read(HttpExchange exchange, Model.Platform platform) throws IOException, JSONException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Request request = new Request(platform, new JSONObject());
            request.readMultipart(type, bytes);
            return request;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        return new Request(platform, text.isEmpty() ? new JSONObject() : new JSONObject(text));
    }

    /** Parts with a file name go to files, the others to body as text. */
    private void readMultipart(String type, byte[] bytes) throws JSONException {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("--" + boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (!chunk.startsWith("\r\n") || split < 0 || !chunk.endsWith("\r\n")) {
                continue;
            }
            // The part's headers are UTF-8, as OkHttp writes file names.
            String headers = new String(chunk.substring(2, split).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = chunk.substring(split + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = parameter(headers, "name");
            String fileName = parameter(headers, "filename");
            if (fileName == null) {
                body.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Matcher contentType = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                files.add(new Part(name, fileName, contentType.find() ? contentType.group(1) : "application/octet-stream", content));
            }
        }
    }

    /** The quoted value of key in a header such as Content-Disposition, or null. */
    private static String parameter(String header, String key) {
        Matcher matcher = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(header);
        return matcher.find() ? matcher.group(1) : null;
    }
}
