// Stand-in for the app's HTTP server, which is not served: answers the app's servlet/app/<name> requests from an in-memory model.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.1. POST <platform path>/servlet/app/<name> goes to the endpoint registered under
 * <name>; the default platform has the empty path, so its base is url(). GET <any path>/update.json
 * answers the newest app version (the update checks' hosts point here). GET /files/<name> serves
 * stored files to anyone; GET <platform path>/servlet/app/download?id=<name>&token=<token> serves a
 * course's file to a user who may study it. Both honour "Range: bytes=". The data is read from the
 * directory in the system property "server.data" (default stubs/server/data, relative to the working
 * directory) and never written back.
 */
public final class Server {

    /** One endpoint: answers one request with the JSON the app reads. */
    interface Endpoint {
        JSONObject answer(Request request) throws JSONException;
    }

    private static final String SERVLET = "/servlet/app/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    final Model model;
    final Views views;
    private HttpServer http;

    private Server(Model model) {
        this.model = model;
        this.views = new Views(this, model);
    }

    /** Starts a server on the given port (0 = a free one) with the data set loaded afresh. */
    public static Server start(int port) throws IOException {
        Server server = new Server(Model.load(Paths.get(System.getProperty("server.data", "stubs/server/data"))));
        new AccountEndpoints(server).register(server.endpoints);
        new CourseEndpoints(server).register(server.endpoints);
        new ExamEndpoints(server).register(server.endpoints);
        new StudyEndpoints(server).register(server.endpoints);
        new TeacherEndpoints(server).register(server.endpoints);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(server.url());
    }

    public void stop() {
        http.stop(0);
    }

    /** "127.0.0.1:PORT", the form the app takes as a platform's sysRootPath. */
    String hostAndPort() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the base URL of the default platform. */
    public String url() {
        return "http://" + hostAndPort() + "/";
    }

    /** The last SMS code sent to this phone, of any type, or null; sendCode also prints it. */
    public String lastCode(String phone) {
        synchronized (model) {
            return model.lastCodes.get(phone);
        }
    }

    /** retCode and result carry the same code; 1 is success. */
    static JSONObject answer(int code, String message) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("retCode", code);
        answer.put("result", code);
        answer.put("message", message);
        return answer;
    }

    /** 2 when the request has no token, 3 when its token is unknown or no longer valid. */
    static JSONObject notSignedIn(Request request) throws JSONException {
        return answer(request.text("token").isEmpty() ? 2 : 3, "not signed in");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            int at = path.indexOf(SERVLET);
            Model.Platform platform = at < 0 ? null : model.platformByPath(path.substring(1, Math.max(1, at)));
            String name = at < 0 ? "" : path.substring(at + SERVLET.length());
            if (method.equals("GET") && path.startsWith("/files/")) {
                Model.StoredFile file;
                synchronized (model) {
                    file = model.files.get(path.substring("/files/".length()));
                }
                sendFile(exchange, file);
                return;
            }
            if (method.equals("GET") && path.endsWith("/update.json")) {
                send(exchange, 200, "application/json; charset=utf-8", update().toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (method.equals("GET") && platform != null && name.equals("download")) {
                sendFile(exchange, downloadable(exchange.getRequestURI().getRawQuery()));
                return;
            }
            Endpoint endpoint = endpoints.get(name);
            if (!method.equals("POST") || platform == null || endpoint == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Request request = Request.read(exchange, platform);
            JSONObject answer;
            synchronized (model) {
                request.session = model.sessions.get(request.text("token"));
                answer = endpoint.answer(request);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** update.json as the app's update checks read it: result 1, the newest version and its APK's address and MD5. */
    private JSONObject update() throws JSONException, NoSuchAlgorithmException {
        synchronized (model) {
            JSONObject answer = new JSONObject(model.update.toString());
            String apk = model.update.getString("apk_name") + ".apk";
            answer.put("result", 1);
            answer.put("apk_download_url", url() + "files/" + apk);
            answer.put("md5_check_code", String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(model.files.get(apk).bytes))));
            return answer;
        }
    }

    /**
     * The file named by the query's id (with or without its extension) when the query's token is
     * live and, for a course's file, its user bought the course, teaches it or approves courses; else null.
     */
    private Model.StoredFile downloadable(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (model) {
            Model.Session session = model.sessions.get(parameters.getOrDefault("token", ""));
            Model.StoredFile file = model.file(parameters.getOrDefault("id", ""));
            if (session == null || file == null) {
                return null;
            }
            Model.Course course = file.courseId == null ? null : model.course(file.courseId);
            boolean allowed = course == null || course.buyers.contains(session.user.id)
                    || model.isTeacherOf(session.user, course) || model.isApprover(session.user);
            return allowed ? file : null;
        }
    }

    /** The file with a Content-Length; a satisfiable "Range: bytes=from-[to]" gives 206 and that part, else 416. */
    private static void sendFile(HttpExchange exchange, Model.StoredFile file) throws IOException {
        if (file == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.bytes.length;
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            if (matcher.group(1).isEmpty()) {
                from = Math.max(0, length - Long.parseLong(matcher.group(2)));
            } else {
                from = Long.parseLong(matcher.group(1));
                to = matcher.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(matcher.group(2)));
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        send(exchange, status, file.contentType, Arrays.copyOfRange(file.bytes, (int) from, (int) to + 1));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
