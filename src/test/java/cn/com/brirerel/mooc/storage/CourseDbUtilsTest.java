/*
 * Fetches a course's detail from the server and saves its materials, practices and exams to the
 * local database. Each object is then compared with its read-back copy through a reflective dump
 * of its fields. The test also switches the saved token to show that reads are scoped to the
 * signed-in user. A second test traces how study time accumulates for sending and how marking
 * records as synchronized resets only the unsent part.
 */
package cn.com.brirerel.mooc.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.com.brirerel.mooc.download.SignedInTest;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;

/** The local course database: what is saved reads back the same, per user. */
public class CourseDbUtilsTest extends SignedInTest {

    /** Every instance field of the item but the skipped ones, as "name=value". */
    private static String fields(Object item, String... skip) throws IllegalAccessException {
        // Both sides of each assertion pass through this, so a failed assertEquals shows which
        // field differs.
        StringBuilder out = new StringBuilder();
        // Climbs from the runtime class up to, but not including, Object, so inherited fields
        // count too.
        for (Class<?> type = item.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static fields are left out, and a skip name must match a field name exactly.
                if (!Modifier.isStatic(field.getModifiers()) && !Arrays.asList(skip).contains(field.getName())) {
                    // Required to read private fields.
                    field.setAccessible(true);
                    // Primitive values come back boxed, and a null field prints as "null".
                    out.append(field.getName()).append('=').append(field.get(item)).append("; ");
                }
            }
        }
        return out.toString();
    }

    @Test
    public void coursesMaterialsPracticesAndExamsReadBackAsSavedForTheirUser() throws Exception {
        // Signs in as the first test user and picks course c101 from that user's list.
        Course course = course(signIn("13800000001", "abc123"), "c101");
        Answer detail = new Answer();
        MoocApi.getCourseDetail(app(), course, detail);
        // The detail call answers asynchronously, so the test waits for its callback.
        waitUntil(() -> detail.done);
        CourseBundle bundle = (CourseBundle) detail.value;
        // Each material is given its course id before saving, because the reads below look
        // materials up by that id.
        for (Material material : bundle.materials) {
            material.courseId = "c101";
            material.thumbnail = "____download###" + material.md5;
        }
        CourseDbUtils.saveMaterials(app(), bundle.materials);
        CourseDbUtils.savePractices(app(), bundle.tasks);
        CourseDbUtils.saveExamines(app(), bundle.knowledgePoints);

        // The course list stored the course; the class hours text is computed when it is read.
        assertEquals(fields(course, "courseTime", "practiceList"), fields(CourseDbUtils.getCourse(app(), "c101"), "courseTime", "practiceList"));
        // Read back by course id, in the order the list below indexes into.
        List<Material> materials = CourseDbUtils.getMaterialsByCourse(app(), "c101");
        // A material's knowledge name (the server's file name) has no column.
        assertEquals(fields(bundle.materials.get(1), "knowledgeName"), fields(materials.get(1), "knowledgeName"));
        // The first practice must match in every field, with nothing skipped.
        assertEquals(fields(bundle.tasks.get(0)), fields(CourseDbUtils.getPracticesByCourse(app(), "c101").get(0)));
        List<KnowledgePoint> exams = CourseDbUtils.getExaminesByCourse(app(), "c101");
        // Exams are compared the same way, through the first knowledge point.
        assertEquals(fields(bundle.knowledgePoints.get(0)), fields(exams.get(0)));

        // Saving a stored practice again replaces it, as the downloads do when they clear its flag.
        PracticeBean practice = bundle.tasks.get(0);
        practice.updateFlag = "____none";
        CourseDbUtils.savePractice(app(), practice);
        List<PracticeBean> practices = CourseDbUtils.getPracticesByCourse(app(), "c101");
        // An unchanged count shows the second save replaced the row instead of adding one.
        assertEquals(bundle.tasks.size(), practices.size());
        assertEquals("____none", practices.get(0).updateFlag);

        // The real token is kept so it can be restored after the switch.
        String token = AppUtils.getUserToken();
        AppUtils.saveToken(app(), "another user");
        // Under another token, neither the course nor its materials are visible.
        assertTrue(CourseDbUtils.getCourse(app(), "c101") == null && CourseDbUtils.getMaterialsByCourse(app(), "c101").isEmpty());
        AppUtils.saveToken(app(), token);
        // With the token back, all 3 materials that c101 returned reappear.
        assertEquals(3, CourseDbUtils.getMaterialsByCourse(app(), "c101").size());
    }

    @Test
    public void studyTimeAddsUpUntilSubmittedWhileTheTotalKeepsGrowing() throws Exception {
        // A fixed token ties the records to one user.
        AppUtils.saveToken(app(), "t1");
        // Two saves of 5 for m1 add up: 5 + 5 = 10, both in the unsent time and in the total.
        CourseDbUtils.saveRecordTime(app(), "m1", "2", 5);
        CourseDbUtils.saveRecordTime(app(), "m1", "2", 5);
        MaterialSyncRecord record = CourseDbUtils.getUnsyncedRecords().get(0);
        assertEquals(10, record.recordTime);
        assertEquals(10, record.totalDuration);

        // Once the records are marked as synchronized, none are left to send.
        CourseDbUtils.markAllSynchronized(CourseDbUtils.getUnsyncedRecords());
        assertTrue(CourseDbUtils.getUnsyncedRecords().isEmpty());
        // A new save starts the unsent time again at 5, while the total goes on from 10 to 15.
        CourseDbUtils.saveRecordTime(app(), "m1", "2", 5);
        record = CourseDbUtils.getUnsyncedRecords().get(0);
        assertEquals(5, record.recordTime);
        assertEquals(15, record.totalDuration);

        // Studied again while the submission is on its way: only that time is left to send.
        List<MaterialSyncRecord> sent = CourseDbUtils.getUnsyncedRecords();
        // Makes the next save happen later in time than the list taken for sending.
        Thread.sleep(5);
        CourseDbUtils.saveRecordTime(app(), "m1", "2", 3);
        CourseDbUtils.markAllSynchronized(sent);
        // Of the 5 + 3 studied, the 5 counts as sent and only the 3 saved after the snapshot stays
        // unsent.
        assertEquals(3, CourseDbUtils.getUnsyncedRecords().get(0).recordTime);
    }
}
