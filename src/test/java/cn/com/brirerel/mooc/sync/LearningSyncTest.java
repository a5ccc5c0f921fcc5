package cn.com.brirerel.mooc.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.study.SignIn;
import server.StudyState;

/** Study time counted on a material, submitted on the sync schedule and merged back from the server. */
public class LearningSyncTest extends SignIn {

    private static MaterialSyncRecord record(String materialId) {
        return CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(), materialId);
    }

    @Test
    public void studyTimeIsSubmittedAndReachesAnotherDeviceOnItsLogin() throws Exception {
        logIn("13800000001", "abc123");
        loadMyCourses();
        // The player names the material and starts the clock; it ticks every 5 s.
        SyncManager.getInstanceForToken("m1012");
        SyncManager.startLearning();
        waitUntil(() -> record("m1012") != null && record("m1012").recordTime > 0);
        SyncManager.pauseLearning();
        long studied = record("m1012").totalDuration;
        assertEquals(studied, record("m1012").recordTime);

        SyncManager.runSubmitSync();
        waitUntil(() -> "true".equals(record("m1012").syncedFlag));
        assertEquals(studied, StudyState.studyTime(server, "u1", "m1012"));
        assertEquals(0, record("m1012").recordTime);

        // Another device: a new login has none of these records until it pulls them.
        logIn("13800000001", "abc123");
        loadMyCourses();
        assertEquals(null, record("m1012"));
        SyncManager.runPullAndMerge();
        waitUntil(() -> record("m1012") != null);
        assertEquals(studied, record("m1012").totalDuration);
    }

    @Test
    public void aMergeKeepsTheTimeNotYetSubmitted() throws Exception {
        StudyState.study(server, "u1", "c101", 600);
        logIn("13800000001", "abc123");
        loadMyCourses();
        CourseDbUtils.saveRecordTime(HJApplication.getAppContext(), "m1012",
                MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA), 5);

        SyncManager.runPullAndMerge();
        waitUntil(() -> record("m1012").totalDuration != 5);
        assertEquals(605, record("m1012").totalDuration);

        SyncManager.runSubmitSync();
        waitUntil(() -> StudyState.studyTime(server, "u1", "m1012") != 600);
        assertEquals(605, StudyState.studyTime(server, "u1", "m1012"));
    }
}
