package cn.com.brirerel.mooc.download.library;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves one file to the download engine with its Content-Length and "Range: bytes=N-". A request
 * for the whole file gets half of it, then nothing more until release(); with trickle, 2 KiB more
 * every 200 ms meanwhile (a fifth of a percent, for about 50 s; then a byte each time), so the
 * engine's 1 s read timeout does not end it and it keeps reporting progress.
 */
public final class HeldFileServer {

    public final byte[] bytes = new byte[1024 * 1024];
    /** The Range header of each request, "" for none. */
    public final List<String> ranges = new CopyOnWriteArrayList<>();
    private final CountDownLatch released = new CountDownLatch(1);
    private final boolean trickle;
    private final HttpServer http;
    private final ExecutorService threads = Executors.newCachedThreadPool();

    public HeldFileServer(boolean trickle) throws IOException {
        this.trickle = trickle;
        new Random(7).nextBytes(bytes);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(threads);
        http.createContext("/", this::serve);
        http.start();
    }

    /** A download URL as the app's materials carry them; the engine appends "&token=". */
    public String url(String fileId) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/servlet/app/download?id=" + fileId;
    }

    public void release() {
        released.countDown();
    }

    public void stop() {
        released.countDown();
        http.stop(0);
        threads.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        exchange.sendResponseHeaders(from == 0 ? 200 : 206, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            int at = from == 0 ? bytes.length / 2 : from;
            out.write(bytes, from, at - from);
            out.flush();
            while (from == 0 && !released.await(trickle ? 200 : 20_000, TimeUnit.MILLISECONDS)) {
                if (trickle) {
                    int step = at < bytes.length - 4096 ? 2048 : 1;
                    out.write(bytes, at, step);
                    out.flush();
                    at += step;
                }
            }
            out.write(bytes, at, bytes.length - at);
        } catch (IOException | InterruptedException e) {
            // the engine hung up
        }
    }
}
