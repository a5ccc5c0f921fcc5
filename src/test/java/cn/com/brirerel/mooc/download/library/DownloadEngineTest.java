/*
 * Runs the DownLoadService engine against a HeldFileServer that sends half of a 1 MiB file and
 * then stalls until release(). The tests check that an interrupted download keeps its partial file
 * and later asks for the rest with a Range header. Before each test, the setup signs in, registers
 * an Events collector, creates the service and queues one task. The tests then wait on event
 * strings such as "onError a1".
 */
package cn.com.brirerel.mooc.download.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cn.com.brirerel.mooc.download.SignedInTest;

/** The download engine that DownLoadService hosts, with the records it keeps. */
public class DownloadEngineTest extends SignedInTest {

    /**
     * Collects every TaskEvent as "<message> <materialId>", so a test can wait for one such
     * string.
     */
    private final Events events = new Events();
    private final HeldFileServer server;
    private final String url;
    private final String path;
    private ServiceController<DownLoadService> service;

    public DownloadEngineTest() throws Exception {
        // Without trickle, the server sends nothing for 20 s after half the file, which is longer
        // than the engine's 1 s read timeout, so the first attempt ends in onError.
        server = new HeldFileServer(false);
        url = server.url("a1.mp3");
        path = DownloadManager.getTaskFilePath("c9", url);
    }

    @Before
    public void startService() throws Exception {
        signIn("13800000002", "test456");
        // Registered before the service is created, so no event of the first attempt is missed.
        EventBus.getDefault().register(events);
        service = Robolectric.buildService(DownLoadService.class).create();
        // As the download panel adds an audio material of course c9.
        DownLoadService.getDownloadManager(app()).addTask(url, path, "a1", "c9", 5);
        DownLoadService.getDownloadManager(app()).startFirstTask();
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    private long[] sizes() {
        return DownLoadService.getDownloadManager(app()).getUnfinishedCacheStats(app());
    }

    @Test
    public void aFailedDownloadIsKeptPausedAndResumesFromItsPartialFile() throws Exception {
        waitUntil(() -> events.seen.contains("onError a1"));
        DownloadManager manager = DownLoadService.getDownloadManager(app());
        assertEquals(5, manager.getTaskStatus(app(), DownloadManager.getFolderName(url)));
        // The asserted stats are one unfinished task, the 1048576-byte total and the 524288 bytes
        // that arrived before the stall.
        assertArrayEquals(new long[] {1, server.bytes.length, server.bytes.length / 2}, sizes());

        server.release();
        manager.resumeTask(app(), DownloadManager.getFolderName(url));
        waitUntil(() -> events.seen.contains("onSuccess a1"));
        // ranges.get(0) is the first request's "", and the second request asks for bytes=524288-,
        // the first byte not yet held.
        assertEquals("bytes=" + server.bytes.length / 2 + "-", server.ranges.get(1));
        assertArrayEquals(server.bytes, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aDownloadStoppedWithTheServiceGoesOnFromItsPartialFileWhenTheServiceStartsAgain() throws Exception {
        // Waits until the first half is held, so destroying the service cuts the download
        // mid-file.
        waitUntil(() -> sizes()[2] == server.bytes.length / 2);
        service.destroy();
        server.release();

        // A new service instance continues the unfinished task by itself, with no addTask or
        // resumeTask call.
        Robolectric.buildService(DownLoadService.class).create();
        waitUntil(() -> events.seen.contains("onSuccess a1"));
        assertEquals("bytes=" + server.bytes.length / 2 + "-", server.ranges.get(1));
        assertArrayEquals(server.bytes, Files.readAllBytes(new File(path).toPath()));
    }
}
