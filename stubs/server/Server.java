// Stand-in for the app's HTTP server, which is not served: answers the app's servlet/app/<name> requests from an in-memory model.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.1. POST <platform path>/servlet/app/<name> goes to the endpoint registered under
 * <name>; the default platform has the empty path, so its base is url(). GET /files/<name> serves
 * stored uploads. The data is read from the directory in the system property "server.data"
 * (default stubs/server/data, relative to the working directory) and never written back.
 */
public final class Server {

    /** One endpoint: answers one request with the JSON the app reads. */
    interface Endpoint {
        JSONObject answer(Request request) throws JSONException;
    }

    private static final String SERVLET = "/servlet/app/";

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Model model;
    private HttpServer http;

    private Server(Model model) {
        this.model = model;
    }

    /** Starts a server on the given port (0 = a free one) with the data set loaded afresh. */
    public static Server start(int port) throws IOException {
        Server server = new Server(Model.load(Paths.get(System.getProperty("server.data", "stubs/server/data"))));
        new AccountEndpoints(server, server.model).register(server.endpoints);
        new MoocEndpoints(server.model).register(server.endpoints);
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

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/files/")) {
                Model.StoredFile file;
                synchronized (model) {
                    file = model.files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, file.contentType, file.bytes);
                }
                return;
            }
            int at = path.indexOf(SERVLET);
            Model.Platform platform = at < 0 ? null : model.platformByPath(path.substring(1, Math.max(1, at)));
            Endpoint endpoint = at < 0 ? null : endpoints.get(path.substring(at + SERVLET.length()));
            if (!method.equals("POST") || platform == null || endpoint == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            Request request = Request.read(exchange, platform);
            JSONObject answer;
            synchronized (model) {
                answer = endpoint.answer(request);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
