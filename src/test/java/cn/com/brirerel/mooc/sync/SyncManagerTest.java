/*
 * Drives SyncManager for a signed-in user of course c101. The first test times study of m1012
 * between start and pause, submits it, and checks that the record leaves the unsent list. It then
 * logs out and back in, pulls, and finds the same total merged back locally. The second test shows
 * that a pull adds the server's time to study time not yet sent, without marking that time as
 * sent. pending finds a material's unsent record and returns null when there is none, and the
 * waits use that null to detect a finished submission.
 */
package cn.com.brirerel.mooc.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import cn.com.brirerel.mooc.download.SignedInTest;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.UserApi;

/** Learning sync: study time counted per material, submitted to the server, pulled back and merged. */
public class SyncManagerTest extends SignedInTest {

    /**
     * A linear search of the unsent records, which returns the first one for the material.
     */
    private static MaterialSyncRecord pending(String materialId) {
        for (MaterialSyncRecord record : CourseDbUtils.getUnsyncedRecords()) {
            if (record.materialId.equals(materialId)) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void studyTimeIsSubmittedAndPulledBackAtTheNextLogin() throws Exception {
        Course course = course(signIn("13800000001", "abc123"), "c101");
        materials(course);
        // The player does this when a material starts and stops.
        SyncManager.getInstanceForToken("m1012");
        SyncManager.startLearning();
        // Counting is asynchronous, so the test waits for the first record to appear.
        waitUntil(() -> pending("m1012") != null);
        SyncManager.pauseLearning();
        long studied = pending("m1012").recordTime;
        // At least 5 units must be counted before the pause.
        assertTrue(studied >= 5);

        SyncManager.runSubmitSync();
        // A submission succeeds once no unsent record is left for m1012.
        waitUntil(() -> pending("m1012") == null);

        // After a logout a new login has a new token and no local record until the pull merges the server's.
        Answer out = new Answer();
        UserApi.logout(app(), AppUtils.getUserToken(), out);
        waitUntil(() -> out.done);
        signIn("13800000001", "abc123");
        // The new token has no local record yet.
        assertNull(CourseDbUtils.getSynchronizeRecord(app(), "m1012"));
        SyncManager.runPullAndMerge();
        waitUntil(() -> CourseDbUtils.getSynchronizeRecord(app(), "m1012") != null);
        // The pulled total equals the time submitted before the logout.
        assertEquals(studied, CourseDbUtils.getSynchronizeRecord(app(), "m1012").totalDuration);
    }

    @Test
    public void aPullKeepsTheStudyTimeNotYetSubmitted() throws Exception {
        materials(course(signIn("13800000001", "abc123"), "c101"));
        // 5 unsent units for m1011, saved locally.
        CourseDbUtils.saveRecordTime(app(), "m1011", "2", 5);
        // Meanwhile another device submitted 100 s of the same book.
        Answer submitted = new Answer();
        // The payload is built by hand with the current token, 100 of record time and 0.50
        // progress.
        MoocApi.submitSyncData(app(), "{\"token\":\"" + AppUtils.getUserToken() + "\",\"question_List\":[],\"material_List\":"
                + "[{\"material_id\":\"m1011\",\"update_time\":\"1\",\"recordTime\":\"100\",\"studyProgress\":\"0.50\"}]}", submitted);
        waitUntil(() -> submitted.done);

        SyncManager.runPullAndMerge();
        // Progress changes only when the merge lands, which makes it a good signal to wait on.
        waitUntil(() -> "0.50".equals(CourseDbUtils.getSynchronizeRecord(app(), "m1011").progress));
        // 100 from the server plus the 5 local gives 105.
        assertEquals(105, CourseDbUtils.getSynchronizeRecord(app(), "m1011").totalDuration);
        // The local 5 is still unsent after the merge.
        assertEquals(5, pending("m1011").recordTime);
    }
}
