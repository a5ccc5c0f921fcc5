package cn.com.brirerel.mooc.exam.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The question-card database behind ExamCardDao: practice cards in questioncard, the cards of
 * fetched exam papers in papercard. Both tables have the same columns; rows of several users are
 * told apart by userToken.
 */
public class ExamDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "exam_card.db";

    private static final String COLUMNS = "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "qID TEXT, typeName TEXT, courseExaminePracticeID TEXT, paperID TEXT, examineName TEXT, "
            + "courseID TEXT, courseName TEXT, clazz TEXT, practiceName TEXT, knowledgePointID TEXT, "
            + "state TEXT, point TEXT, question TEXT, answer TEXT, analysis TEXT, course TEXT, "
            + "difficulty TEXT, category TEXT, answerInt INTEGER, userAnswer INTEGER, isCollect TEXT, "
            + "collectNumber INTEGER, isRight TEXT, errorNumber INTEGER, lastUpdateTime INTEGER, "
            + "deadline INTEGER, submitStatus TEXT, commentNumber INTEGER, realoption TEXT, userToken TEXT";

    public ExamDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A practice card is replaced when saved again for the same practice and user.
        db.execSQL("CREATE TABLE IF NOT EXISTS questioncard " + COLUMNS
                + ", UNIQUE (qID, courseExaminePracticeID, userToken))");
        db.execSQL("CREATE TABLE IF NOT EXISTS papercard " + COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
