/*
 * Checks CourseDownloadService and SynchronizeService against the stub server. Opening the course
 * screen queues practice-package downloads. runStarted drains Robolectric's started-service queue
 * and runs them, and the test then waits for the packages' cards and the sync that applies another
 * device's answers. A second test starts the service directly for two materials and uses the
 * Events subscriber to see which downloads are kept and which are refused. practice re-reads the
 * practice rows from CourseDbUtils on every call, so waits see their updates.
 */
package cn.com.brirerel.mooc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.download.SignedInTest;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.event.DownloadEvent;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

/** CourseDownloadService fetches e-books and practice packages; SynchronizeService then fills the course's question cards. */
public class CourseDownloadServiceTest extends SignedInTest {

    /** The DownloadEvents the service posts, as "DOWNLOADED m1011". */
    public static class Events {
        /**
         * A copy-on-write list lets the test read seen while the subscriber adds to it, on
         * whatever thread EventBus delivers.
         */
        public final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(DownloadEvent event) {
            // Records each event as status, a space, then the material id, such as "DOWNLOADED
            // m1011".
            seen.add(event.status + " " + event.task.materialId);
        }
    }

    /** Runs the started services of this class as the system would, and answers their intents. */
    private static List<Intent> runStarted(Class<?> service) {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                started.add(intent);
                if (service == CourseDownloadService.class) {
                    Robolectric.buildService(CourseDownloadService.class, intent).create().startCommand(0, 1);
                } else {
                    Robolectric.buildService(SynchronizeService.class, intent).create().startCommand(0, 1);
                }
            }
        }
        return started;
    }

    /**
     * Searches course c101's practices by id and returns null when none has it.
     */
    private static PracticeBean practice(String id) {
        for (PracticeBean practice : CourseDbUtils.getPracticesByCourse(app(), "c101")) {
            if (practice.practiceId.equals(id)) {
                return practice;
            }
        }
        return null;
    }

    @Test
    public void theCourseScreenFetchesItsPracticePackagesAndTheSyncFillsTheirCards() throws Exception {
        Course course = course(signIn("13800000001", "abc123"), "c101");
        // Another device of the user collected q10111 and answered it wrongly (option B).
        Answer submitted = new Answer();
        // Submits, as another device would, a collect and a wrong answer for question q10111, so
        // the later sync has something to bring in.
        MoocApi.submitSyncData(app(), "{\"token\":\"" + AppUtils.getUserToken() + "\",\"question_List\":[{\"question_id\":"
                + "\"q10111\",\"collectionState\":\"1\",\"answerState\":\"2\",\"selectedIndex\":\"2\"}],\"material_List\":[]}", submitted);
        waitUntil(() -> submitted.done);
        Robolectric.buildService(DownLoadService.class).create();

        Robolectric.buildActivity(CourseParticularsActivity.class,
                CourseParticularsActivity.createIntent(app(), course, null, 99)).setup();
        List<Intent> downloads = new ArrayList<>();
        // addAll is true only when a poll found starts, so a poll that finds none fails at once.
        // With one start per poll, the first poll leaves the size at 1 and the second reaches 2.
        waitUntil(() -> downloads.addAll(runStarted(CourseDownloadService.class)) && downloads.size() == 2);
        waitUntil(() -> practice("p1011").updateFlag.equals("____none") && practice("p1012").updateFlag.equals("____none"));
        ExamCardDao cards = ExamCardDao.getInstance("");
        // The two packages must fill 3 and 2 cards respectively.
        waitUntil(() -> cards.getPracticeCardsByCourseAndPractice(course, practice("p1011")).size() == 3
                && cards.getPracticeCardsByCourseAndPractice(course, practice("p1012")).size() == 2);
        File file = new File(DownloadManager.getTaskFilePath(course.url, practice("p1012").practiceUrl));
        // The stored package must match the checksum its practice row carries.
        assertTrue(FileMd5Checker.checkMd5(file, practice("p1012").practiceMd5CheckCode));

        List<Intent> syncs = new ArrayList<>();
        // Waits until at least one sync start has been run; the first sync's sync_obj must name
        // the course.
        waitUntil(() -> syncs.addAll(runStarted(SynchronizeService.class)));
        assertEquals("c101", syncs.get(0).getStringExtra("sync_obj"));
        // The per-course sync flag in CacheManager marks when the sync has finished writing the
        // cards.
        waitUntil(() -> "true".equals(CacheManager.getInstance(app()).getString("_IS_SYNC_c101")));
        // The first card of p1011 now carries the other device's collect and answer states.
        QuestionResult card = cards.getPracticeCardsByCourseAndPractice(course, practice("p1011")).get(0);
        assertEquals("q10111", card.questionId);
        assertEquals("1", card.collectionState);
        assertEquals("2", card.answerState);
    }

    @Test
    public void anEBookIsKeptOnlyWhenItsMd5Matches() throws Exception {
        Course course = course(signIn("13800000001", "abc123"), "c101");
        List<Material> materials = materials(course);
        Material book = material(materials, "m1011");
        Material document = material(materials, "m1013");
        // The document's md5 is overwritten before the download; the assertions below expect this
        // material to be refused.
        document.md5 = "00000000000000000000000000000000";
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Both materials go through the same service type in turn, and the wait below needs an
            // event for each.
            for (Material material : new Material[] {book, document}) {
                Intent intent = new Intent(app(), CourseDownloadService.class);
                intent.putExtra("type", "material_bean");
                intent.putExtra("material_bean", material);
                intent.putExtra("course_bean", course);
                Robolectric.buildService(CourseDownloadService.class, intent).create().startCommand(0, 1);
            }
            waitUntil(() -> events.seen.contains("DOWNLOADED m1011") && events.seen.contains("DOWNLOADEXCEPTION m1013"));
        } finally {
            // Unregisters even when the wait fails, so the subscriber does not remain registered
            // on the default bus.
            EventBus.getDefault().unregister(events);
        }
        assertTrue(FileMd5Checker.checkMd5(new File(DownloadManager.getFilePath(course.url, book.downloadUrl, ".epub")), book.md5));
        // A kept book's file matches its md5 and its row's thumbnail is updated; the refused
        // document leaves no file and no thumbnail.
        assertEquals("____none", CourseDbUtils.getMaterialById(app(), "m1011").thumbnail);
        assertFalse(new File(DownloadManager.getFilePath(course.url, document.downloadUrl, ".epub")).exists());
        assertEquals(null, CourseDbUtils.getMaterialById(app(), "m1013").thumbnail);
    }
}
