/*
 * Checks CacheManager and OkHttpUtils. An object stored with put comes back through getAsObject
 * but not through getString. A value put with a lifetime of 1 is gone after 1.1 s, and remove
 * clears an entry. Against a local JDK HttpServer, a success callback runs on the main looper
 * thread, and a 404 reaches onError with the message "HTTP 404".
 */
package cn.com.brirerel.openlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;
import okhttp3.Call;
import okhttp3.Response;

/** The cache store and the HTTP helper the whole app leans on. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    @Test
    public void cacheKeepsObjectsAndForgetsExpiredValues() throws Exception {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        UserProfile platform = new UserProfile("sys1", null, "平台", "http://127.0.0.1:1/", null, null);
        cache.put("Course_Choose", platform);
        assertEquals("http://127.0.0.1:1/", ((UserProfile) cache.getAsObject("Course_Choose")).phone);
        // An object entry is not readable as a string; getString returns null for it.
        assertNull(cache.getString("Course_Choose"));

        // The sleep of 1100 ms below outlasts the lifetime of 1, taken as seconds, by 100 ms.
        cache.put("code", "1234", 1);
        assertEquals("1234", cache.getString("code"));
        Thread.sleep(1100);
        assertNull(cache.getString("code"));

        cache.remove("Course_Choose");
        assertNull(cache.getAsObject("Course_Choose"));
    }

    @Test
    public void callbacksArriveOnTheMainThreadAndErrorsReachOnError() throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build the base URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/ok", exchange -> {
            byte[] body = "{\"result\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        final List<Object> seen = new ArrayList<>();
        try {
            OkHttpUtils.get(base + "/ok").tag("t").execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    seen.add(Thread.currentThread());
                    seen.add(body);
                }
            });
            OkHttpUtils.get(base + "/missing").tag("t").execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    seen.add("unexpected");
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    seen.add(e.getMessage());
                }
            });
            // This polls for up to 250 × 20 ms = 5 s. It idles the main looper on every pass so
            // posted callbacks run, and it stops once the thread, the body and the error message
            // are in.
            for (int i = 0; i < 250 && seen.size() < 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopping in finally shuts the server even when the wait throws.
            http.stop(0);
        }
        assertEquals(3, seen.size());
        // The two requests may finish in either order. The thread is added just before the body,
        // so the entry before the body is the thread that ran onSuccess.
        assertSame(Looper.getMainLooper().getThread(), seen.get(seen.indexOf("{\"result\":1}") - 1));
        // No context serves /missing, so the server answers 404.
        assertTrue(seen.contains("HTTP 404"));
    }
}
