/*
 * Caches exam and practice question cards for the signed-in user in two SQLite tables: papercard
 * for exam papers and questioncard for practice. saveExamineCards and savePracticeCards turn
 * ChoiceQuestion objects into rows through the fill methods, and the query methods read rows back
 * into QuestionResult objects through readCard. The update methods change answers, correctness and
 * collect state; local edits set submitStatus to "0", and getUnsubmittedPractices with
 * markUnsubmittedAsSubmitted carries them through a submit round. All updates and deletes, and
 * most queries, are filtered by the current user token, and every method uses the one writable
 * database held by the singleton.
 */
package cn.com.brirerel.mooc.exam.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.exam.db.ExamDbHelper;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Singleton, obtained through getInstance. Methods run on the caller's thread against the shared
 * SQLiteDatabase. Most writes go through runInTransaction. The deletes and
 * markUnsubmittedAsSubmitted run outside it, and the insert helpers are only called from inside
 * it.
 */
public class ExamCardDao {

    private static final String TAG = ExamCardDao.class.getSimpleName();
    /**
     * volatile so that a thread seeing a non-null value in the unsynchronized first check also
     * sees the fully constructed object. The second check inside the lock keeps two threads from
     * both constructing one.
     */
    static private volatile ExamCardDao instance;
    private final HashMap<String, SQLiteStatement> statementCache = new HashMap<String, SQLiteStatement>();

    private Context context;
    private ExamDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Opens the writable database once and keeps it for the life of the instance.
     * getWritableDatabase can create or upgrade the schema through ExamDbHelper, so the first
     * getInstance call may do disk work.
     */
    private ExamCardDao() {
        context = HJApplication.getAppContext();
        this.dbHelper = new ExamDbHelper(context, ExamDbHelper.DATABASE_NAME, null, 1);
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Lazily creates the shared instance with double-checked locking. Every call returns the same
     * object whatever string is passed.
     */
    static public ExamCardDao getInstance(String cn) {
        if (instance == null) {
            synchronized(ExamCardDao.class){
                if (instance == null) {
                    instance = new ExamCardDao();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a one-element list holding the card built by toCardBean, or null when questionList
     * is null; it never returns an empty list. Example: a non-null question gives [card], with
     * fresh UUIDs in the card's course and practice slots and no database access.
     */
    public static List<QuestionResult> buildCardList(Context context, ChoiceQuestion questionList) {
        List<QuestionResult> cards = new ArrayList<>();
        if(questionList != null) {
            QuestionResult newCard = toCardBean(context, questionList);
            cards.add(newCard);
        }
        if (cards.size() <= 0) {
            return null;
        }
        return cards;
    }

    /**
     * Copies one row into card by column name, so the query's projection must contain every column
     * read here; otherwise getColumnIndex returns -1 and the get call fails. The pairing is fixed,
     * and other methods match on the fields it fills: courseExaminePracticeID goes to answerText,
     * paperID to optionA, isRight to answerState, isCollect to collectionState, lastUpdateTime to
     * updateTime and userToken to analysisText.
     */
    private void readCard(Cursor cursor, QuestionResult card){
        card.questionId = cursor.getString(cursor.getColumnIndex("qID"));
        card.questionType = cursor.getString(cursor.getColumnIndex("typeName"));
        card.answerText = cursor.getString(cursor.getColumnIndex("courseExaminePracticeID"));
        card.optionA = cursor.getString(cursor.getColumnIndex("paperID"));
        card.optionF = cursor.getString(cursor.getColumnIndex("examineName"));
        card.courseId = cursor.getString(cursor.getColumnIndex("courseID"));
        card.courseName = cursor.getString(cursor.getColumnIndex("courseName"));
        card.optionB = cursor.getString(cursor.getColumnIndex("clazz"));
        card.optionC = cursor.getString(cursor.getColumnIndex("practiceName"));
        card.moduleId = cursor.getString(cursor.getColumnIndex("knowledgePointID"));
        card.defaultCollection = cursor.getString(cursor.getColumnIndex("state"));
        card.fullScore = cursor.getString(cursor.getColumnIndex("point"));
        card.content = cursor.getString(cursor.getColumnIndex("question"));
        card.correctAnswer = cursor.getString(cursor.getColumnIndex("answer"));
        card.subject = cursor.getString(cursor.getColumnIndex("analysis"));
        card.course = cursor.getString(cursor.getColumnIndex("course"));
        card.knowledgeName = cursor.getString(cursor.getColumnIndex("difficulty"));
        card.difficultyText = cursor.getString(cursor.getColumnIndex("category"));
        // answerInt, userAnswer, collectNumber, errorNumber and commentNumber are read as ints,
        // while the fill methods put some of them as the text "0"; SQLite converts numeric text
        // when getInt reads it.
        card.maxScore = cursor.getInt(cursor.getColumnIndex("answerInt"));
        card.userAnswer = cursor.getInt(cursor.getColumnIndex("userAnswer"));
        card.collectionState = cursor.getString(cursor.getColumnIndex("isCollect"));
        card.flag = cursor.getInt(cursor.getColumnIndex("collectNumber"));
        card.answerState = cursor.getString(cursor.getColumnIndex("isRight"));
        card.state = cursor.getInt(cursor.getColumnIndex("errorNumber"));
        // lastUpdateTime and deadline hold epoch milliseconds. markUnsubmittedAsSubmitted later
        // matches on the value read into updateTime, so it has to be read as a full long.
        card.updateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
        card.timestamp = cursor.getLong(cursor.getColumnIndex("deadline"));
        card.remark = cursor.getString(cursor.getColumnIndex("submitStatus"));
        card.sequence = cursor.getInt(cursor.getColumnIndex("commentNumber"));
        card.optionOrder = cursor.getString(cursor.getColumnIndex("realoption"));
        card.analysisText = cursor.getString(cursor.getColumnIndex("userToken"));
    }

    /**
     * Builds the values for one exam row and inserts it into papercard with insert, which returns
     * -1 rather than throwing when a constraint rejects the row; that case is only logged. A null
     * knowledgePoint throws before anything is written, and an exception from fillExamineValues,
     * such as a non-numeric time limit, propagates to the caller.
     */
    private void insertExamineCard(Course course, KnowledgePoint knowledgePoint, ChoiceQuestion question, String paperKey, String examKey) throws Exception {
        if(knowledgePoint==null) {
            throw new Exception("参数无效.");
        }else{
            ContentValues values = new ContentValues();

            fillExamineValues(course,knowledgePoint,question,paperKey,examKey,values);

            long rawId = database.insert("papercard",null,values);

            if(rawId < 0) {
                Logger.error(TAG,"插入记录失败."+question.toString());
            }else {
                Logger.error(TAG,"插入记录成功.");
            }
        }
    }



    /**
     * Maps a question to papercard columns. course may be null, giving NULL course columns, but
     * question and question.getType() must be non-null because the type is trimmed. Answer,
     * collect and error counters start at "0" and submitStatus at "1", so a fresh row does not
     * count as a pending local change.
     */
    private void fillExamineValues(Course course, KnowledgePoint knowledgePoint,  ChoiceQuestion question, String paperKey, String examKey, ContentValues values) {
        String token = AppUtils.getUserToken(context);

        values.put("qID",question.getId());
        values.put("typeName",question.getType());
        values.put("courseID", course != null? course.courseId:null);
        values.put("courseName",course != null?course.courseName:null);
        if(knowledgePoint !=null) {
            values.put("clazz", "examine");
            values.put("courseExaminePracticeID",knowledgePoint.code);
            values.put("examineName", knowledgePoint != null ? knowledgePoint.name : null);
        }
        values.put("paperID", paperKey);

        values.put("knowledgePointID",question.getKnowledgeId());
        values.put("state", "0");
        String type =question.getType().trim();
        if (type.startsWith("1")) {
        } else if (type.startsWith("3")) {
        } else if (type.startsWith("2")) {
        }

        values.put("point",question.getChapter());
        values.put("question",question.getQuestion());
        values.put("answer",question.getAnswer());
        values.put("analysis",question.getAnalysis());
        values.put("course",question.getCourse());
        values.put("difficulty",question.getDifficulty());
        values.put("category",question.getCategory());
        values.put("answerInt", question.getScore());
        values.put("userAnswer",question.getSortOrder());
        values.put("isCollect", "0");
        values.put("collectNumber", "0");
        values.put("isRight","0");
        values.put("errorNumber","0");
        values.put("lastUpdateTime",System.currentTimeMillis());
        // Default limit is 7,200,000 ms. A non-empty description is read as seconds, so "5400"
        // gives 5,400,000 ms. Non-numeric text makes Long.parseLong throw NumberFormatException,
        // which aborts this row.
        long limit = 7200000; //2h
        if(knowledgePoint != null && !TextUtils.isEmpty(knowledgePoint.description)) {
            limit = Long.parseLong(knowledgePoint.description)*1000;
        }
        // deadline = paper start time (cached, else a far future date) + time limit
        long start = DateUtil.parseDateTime("2100-01-01 20:00:00");
        if(knowledgePoint != null) {
            // The key joins examKey and the code with no separator: examKey "E1" and code "K7"
            // give "paper_start_time_E1K7". The start time has to be cached under exactly that
            // key, in a form DateUtil.parseDateTime accepts.
            String key = "paper_start_time_" + examKey + knowledgePoint.code;
            CacheManager cm = CacheManager.getInstance(context);
            String startTime = cm.getString(key);
            if(!TextUtils.isEmpty(startTime)) {
                start = DateUtil.parseDateTime(startTime);
            }
        }
        Logger.error(TAG,"deadline : "+(limit+start) +" currentline : "+System.currentTimeMillis());

        // deleteExpiredExamines compares this value with the current time. Example: a cached start
        // of 10:00 with a 5400-second limit gives a deadline of 11:30. With no cached start, the
        // sum lies far in the future and the row does not expire.
        values.put("deadline", limit+start);
        values.put("submitStatus","1");
        values.put("commentNumber","0");
        values.put("realoption", question.realOption);

        values.put("userToken", token);
    }

    /**
     * Unlike insertExamineCard, this uses replace. When the new row conflicts with a unique
     * constraint of questioncard, the stored row is replaced, and its answer, collect and
     * correctness columns return to the initial values set by fillPracticeValues.
     */
    private void insertPracticeCard(Course course, PracticeBean practice, ChoiceQuestion question) throws Exception {
        if(practice==null ) {
            throw new Exception("不能都有效.");
        } else{
            ContentValues values = new ContentValues();

            fillPracticeValues(course,practice,question,values);

            long rawId = database.replace("questioncard",null,values);

            if(rawId < 0) {
                Logger.error(TAG,"插入记录失败."+question.toString());
            }else {
                Logger.error(TAG,"插入记录成功.");
            }
        }
    }

    /**
     * Same mapping as fillExamineValues, but with clazz "practice", the practice id in
     * courseExaminePracticeID and its name in practiceName. paperID, examineName and deadline are
     * not put, so those columns take the table's default. question.getType() must again be
     * non-null.
     */
    private void fillPracticeValues(Course course,  PracticeBean practice, ChoiceQuestion question, ContentValues values) {
        String token = AppUtils.getUserToken(context);

        values.put("qID",question.getId());
        values.put("typeName",question.getType());
        values.put("courseID", course != null? course.courseId:null);
        values.put("courseName",course != null?course.courseName:null);
        if(practice !=null) {
            values.put("clazz", "practice");
            values.put("courseExaminePracticeID",practice.practiceId);
            values.put("practiceName", practice != null ? practice.practiceName : null);
        }

        values.put("knowledgePointID",question.getKnowledgeId());
        values.put("state", "0");
        String type =question.getType().trim();
        if (type.startsWith("1")) {
        } else if (type.startsWith("3")) {
        } else if (type.startsWith("2")) {
        }
        values.put("point",question.getChapter());
        values.put("question",question.getQuestion());
        values.put("answer",question.getAnswer());
        values.put("analysis",question.getAnalysis());
        values.put("course",question.getCourse());
        values.put("difficulty",question.getDifficulty());
        values.put("category",question.getCategory());
        values.put("answerInt", question.getScore());
        values.put("userAnswer",question.getSortOrder());
        values.put("isCollect", "0");
        values.put("collectNumber", "0");
        values.put("isRight","0");
        values.put("errorNumber","0");
        values.put("lastUpdateTime",System.currentTimeMillis());

        values.put("submitStatus","1");
        values.put("commentNumber","0");
        values.put("realoption", question.realOption);

        values.put("userToken", token);
    }

    /**
     * Fills fields in the same pairing readCard uses. courseId and courseName share one random
     * UUID. answerText, optionF and optionC (the
     * courseExaminePracticeID, examineName and practiceName slots) share a second one. optionB
     * gets "question" in the clazz slot and optionA an empty paperID. getType() must be non-null
     * because it is trimmed.
     */
    static private QuestionResult toCardBean(Context context, ChoiceQuestion question) {
        // Builds the card purely in memory, with no row behind it. Fields that readCard fills from
        // other columns, such as updateTime, timestamp, maxScore and remark, are not set here.
        String token = AppUtils.getUserToken(context);
        QuestionResult card = new QuestionResult();
        card.questionId = question.getId();
        card.questionType = question.getType();
        card.courseId = UUID.randomUUID().toString();
        card.courseName = card.courseId;
        card.optionB = "question";
        card.answerText = UUID.randomUUID().toString();
        card.optionF = card.answerText;
        card.optionC = card.answerText;
        card.optionA = "";
        card.moduleId = question.getKnowledgeId();
        card.defaultCollection = "0";
        String type6 =question.getType().trim();
        if (type6.startsWith("1")) {
        } else if (type6.startsWith("3")) {
        } else if (type6.startsWith("2")) {
        }
        card.fullScore = question.getChapter();
        card.content = question.getQuestion();
        card.correctAnswer = question.getAnswer();
        card.subject = question.getAnalysis();
        card.course = question.getCourse();
        card.knowledgeName = question.getDifficulty();
        card.difficultyText = question.getCategory();
        card.userAnswer = question.getSortOrder();
        card.collectionState = "0";
        card.flag = 0;
        card.answerState = "0";
        card.state = 0;
        card.optionOrder = question.realOption;
        card.analysisText = token;
        return card;
    }


    /**
     * 未提交的刷题的卡片。
     */
    public List<QuestionResult> getUnsubmittedPractices() {
        // Returns the practice rows the user changed locally (submitStatus "0"), ready for upload.
        // Once the server accepts them, pass the same list to markUnsubmittedAsSubmitted, which
        // matches on qID and the updateTime read here.
        String token = AppUtils.getUserToken(context);
        List<QuestionResult> practices2Update = new ArrayList<>();

        // This projection has to list every column readCard reads; dropping one makes readCard
        // fail for every row.
        String[] projection = {
                "qID",
                "typeName",
                "courseExaminePracticeID",
                "paperID",
                "examineName",
                "courseID",
                "courseName",
                "clazz",
                "practiceName",
                "knowledgePointID",
                "state",
                "point",
                "question",
                "answer",
                "analysis",
                "course",
                "difficulty",
                "category",
                "answerInt",
                "userAnswer",
                "isCollect",
                "collectNumber",
                "isRight",
                "errorNumber",
                "lastUpdateTime",
                "deadline",
                "submitStatus",
                "commentNumber",
                "realoption",
                "userToken"
        };
        String selection = "clazz=? and submitStatus=? and userToken=? ";
        String[] selectionArgs = {"practice", "0", token};
        String orderBy = null;

        Cursor cursor = null;
        cursor = database.query("questioncard",projection, selection,selectionArgs, null, null, orderBy, null);
        while (cursor!=null && cursor.moveToNext()) {
            QuestionResult card = new QuestionResult();

            readCard(cursor,card);

            practices2Update.add(card);
        }
        cursor.close();
        return practices2Update;
    }

    /**
     * Returns every practice row of the course for the user, in no defined order because orderBy
     * is null. A null course gives an empty list without a query.
     */
    public List<QuestionResult> getPracticeCardsByCourse(Course course) {
        String token = AppUtils.getUserToken(context);
        List<QuestionResult> cards = new ArrayList<>();


        if(course != null) {
            String[] projection = {
                    "qID",
                    "typeName",
                    "courseExaminePracticeID",
                    "paperID",
                    "examineName",
                    "courseID",
                    "courseName",
                    "clazz",
                    "practiceName",
                    "knowledgePointID",
                    "state",
                    "point",
                    "question",
                    "answer",
                    "analysis",
                    "course",
                    "difficulty",
                    "category",
                    "answerInt",
                    "userAnswer",
                    "isCollect",
                    "collectNumber",
                    "isRight",
                    "errorNumber",
                    "lastUpdateTime",
                    "deadline",
                    "submitStatus",
                    "commentNumber",
                    "realoption",
                    "userToken"
            };
            String selection = "courseID=? and clazz=? and userToken=? ";
            String[] selectionArgs = {course.courseId, "practice", token};
            String orderBy = null;

            Cursor cursor = null;
            cursor = database.query("questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
            while (cursor != null && cursor.moveToNext()) {
                QuestionResult card = new QuestionResult();

                readCard(cursor, card);

                cards.add(card);
            }
            cursor.close();
        }
        return cards;
    }

    @Deprecated
    public List<QuestionResult> getExamineCardsByPaper(Course course, KnowledgePoint knowledgePoint, String paperKey) {
        // Reads the exam rows of one paper by exam code and paperID. knowledgePoint must be
        // non-null because its code is read for the selection.
        String token = AppUtils.getUserToken(context);
        List<QuestionResult> cards = new ArrayList<>();

        String[] projection = {
                "qID",
                "typeName",
                "clazz",
                "examineName",
                "courseID",
                "courseName",
                "courseExaminePracticeID",
                "paperID",
                "practiceName",
                "knowledgePointID",
                "state",
                "point",
                "question",
                "answer",
                "analysis",
                "course",
                "difficulty",
                "category",
                "answerInt",
                "userAnswer",
                "isCollect",
                "collectNumber",
                "isRight",
                "errorNumber",
                "lastUpdateTime",
                "deadline",
                "submitStatus",
                "commentNumber",
                "realoption",
                "userToken"
        };
        String selection = "courseExaminePracticeID=? and paperID=? and userToken=? ";
        String[] selectionArgs = {knowledgePoint.code, paperKey, token};
        String orderBy = null;

        Cursor cursor = null;
        cursor = database.query("papercard", projection, selection, selectionArgs, null, null, orderBy, null);
        while (cursor != null && cursor.moveToNext()) {
            QuestionResult card = new QuestionResult();

            readCard(cursor, card);

            cards.add(card);
        }
        cursor.close();
        return cards;
    }

    /**
     * Filters by practice id and course id, so when practice is non-null, course must be non-null
     * too. A null practice returns an empty list without a query.
     */
    public List<QuestionResult> getPracticeCardsByCourseAndPractice(Course course, PracticeBean practice) {
        String token = AppUtils.getUserToken(context);
        List<QuestionResult> cards = new ArrayList<>();


        if(practice != null) {
            String[] projection = {
                    "qID",
                    "typeName",
                    "courseExaminePracticeID",
                    "paperID",
                    "examineName",
                    "courseID",
                    "courseName",
                    "clazz",
                    "practiceName",
                    "knowledgePointID",
                    "state",
                    "point",
                    "question",
                    "answer",
                    "analysis",
                    "course",
                    "difficulty",
                    "category",
                    "answerInt",
                    "userAnswer",
                    "isCollect",
                    "collectNumber",
                    "isRight",
                    "errorNumber",
                    "lastUpdateTime",
                    "deadline",
                    "submitStatus",
                    "commentNumber",
                    "realoption",
                    "userToken"
            };
            String selection = "courseExaminePracticeID=? and courseID=? and userToken=? ";
            String[] selectionArgs = {practice.practiceId, course.courseId, token};
            String orderBy = null;

            Cursor cursor = null;
            cursor = database.query("questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
            while (cursor != null && cursor.moveToNext()) {
                QuestionResult card = new QuestionResult();

                readCard(cursor, card);

                cards.add(card);
            }
            cursor.close();
        }
        return cards;
    }

    /**
     * Deletes every papercard row of the user whose deadline is earlier than now, across all
     * papers. The current time is bound as a string argument. Rows built without a cached start
     * time have a far-future deadline and are kept.
     */
    public void deleteExpiredExamines(Context context, String paperKey) {
        String token = AppUtils.getUserToken(context);
        String whereClause = "userToken = ? and deadline < ?";
        String[] whereArgs = {token,String.valueOf(System.currentTimeMillis())};

        database.delete("papercard",whereClause,whereArgs);
    }

    /**
     * Deletes every row of the user that carries paperKey and logs how many were removed. This
     * runs outside runInTransaction.
     */
    public void deleteExaminePaper(Context context, String courseId,String paperKey) {
        String token = AppUtils.getUserToken(context);

        String whereClause = "paperID = ? and userToken = ?";
        String[] whereArgs = {paperKey,token};
        long rawAffected = database.delete("papercard",whereClause,whereArgs);
        Logger.error(TAG,":::::::::deleteExaminePaper 更新了"+rawAffected +"条记录");

    }


    /**
     * Loads the existing papercard rows once, before the transaction, so the duplicate check below
     * reads from memory instead of querying per question. The query has no selection, so rows of
     * all users and papers are loaded and the match does the filtering. A null knowledgePoint
     * throws before any work is done.
     */
    public void saveExamineCards(final Course course, final KnowledgePoint knowledgePoint, final String paperKey, final String examKey, final ArrayList<ChoiceQuestion> questionList) throws Exception {
        final String token = AppUtils.getUserToken(context);
        if(knowledgePoint==null) {
            throw new Exception("无效考试。");
        }

        final List<QuestionResult> cards = new ArrayList<>();
        String[] projection = {
                "qID",
                "typeName",
                "clazz",
                "examineName",
                "courseID",
                "courseName",
                "courseExaminePracticeID",
                "paperID",
                "practiceName",
                "knowledgePointID",
                "state",
                "point",
                "question",
                "answer",
                "analysis",
                "course",
                "difficulty",
                "category",
                "answerInt",
                "userAnswer",
                "isCollect",
                "collectNumber",
                "isRight",
                "errorNumber",
                "lastUpdateTime",
                "deadline",
                "submitStatus",
                "commentNumber",
                "realoption",
                "userToken"
        };
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;

        Cursor cursor = null;
        cursor = database.query("papercard",projection, selection,selectionArgs, null, null, orderBy, null);
        while (cursor!=null && cursor.moveToNext()) {
            QuestionResult card = new QuestionResult();

            readCard(cursor,card);

            cards.add(card);
        }
        cursor.close();



        // All inserts share one transaction and are committed together. An invalid single question
        // is caught and logged, so the others still go in. An exception from the matching loop
        // itself, such as one caused by a null paperKey, rolls back all inserts and reaches the
        // caller.
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (ChoiceQuestion question : questionList) {
                    // insert only questions not yet stored for this user, exam and paper
                    boolean bUpdated = false;
                    for (QuestionResult card : cards) {

                        // Matches on the fields readCard fills: analysisText holds userToken,
                        // answerText holds courseExaminePracticeID and optionA holds paperID.
                        // cards is not extended inside the loop, so a question listed twice in
                        // questionList is checked against the same snapshot both times.
                        if (!TextUtils.isEmpty(card.questionId) && token.equalsIgnoreCase(card.analysisText) &&
                                card.questionId.equalsIgnoreCase(question.getId()) &&
                                knowledgePoint != null && knowledgePoint.code.equalsIgnoreCase(card.answerText) &&
                                paperKey.equalsIgnoreCase(card.optionA)) {
                            bUpdated = true;
                            break;
                        }
                    }
                    if (!bUpdated) {
                        try {
                            insertExamineCard(course,knowledgePoint,question,paperKey,examKey);
                        } catch (Exception e) {
                            Logger.error(TAG , "插入记录时给的参数非法.");
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes one questioncard row per question inside a single transaction, and a null practice
     * throws before anything is read. Every question goes through insertPracticeCard whatever is
     * already stored, so saving a practice again resets the matching rows wherever replace hits a
     * unique constraint.
     */
    public void savePracticeCards(final Course course, final PracticeBean practice, final ArrayList<ChoiceQuestion> questionList) throws Exception {
        AppUtils.getUserToken(context);
        if(practice==null) {
            throw new Exception("无效练习。");
        }

        final List<QuestionResult> cards = new ArrayList<>();
        String[] projection = {
                "qID",
                "typeName",
                "clazz",
                "examineName",
                "courseID",
                "courseName",
                "courseExaminePracticeID",
                "paperID",
                "practiceName",
                "knowledgePointID",
                "state",
                "point",
                "question",
                "answer",
                "analysis",
                "course",
                "difficulty",
                "category",
                "answerInt",
                "userAnswer",
                "isCollect",
                "collectNumber",
                "isRight",
                "errorNumber",
                "lastUpdateTime",
                "deadline",
                "submitStatus",
                "commentNumber",
                "realoption",
                "userToken"
        };
        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;

        Cursor cursor = null;
        cursor = database.query("questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
        while (cursor!=null && cursor.moveToNext()) {
            QuestionResult card = new QuestionResult();

            readCard(cursor,card);

            cards.add(card);
        }
        cursor.close();
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                for (final ChoiceQuestion question : questionList) {
                        try {
                            insertPracticeCard(course,practice,question);
                        } catch (Exception e) {
                            Logger.error(TAG,"插入记录时给的参数非法.");
                        }
                }
            }
        });
    }

    /**
     * Stores the user's answer for one exam card and marks it unsubmitted with a fresh
     * lastUpdateTime. question.optionA must hold the paperID, as it does for cards read through
     * readCard.
     */
    public void updateExamineUserAnswer(final QuestionResult question, final int userAnswer){

        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);
                // Only the card of this paper (optionA holds its paperID): the same question may
                // stand in another paper of the user too.
                String whereClause= "userToken=? and  qID=? and paperID=?";
                String[] whereArgs={token,question.questionId,question.optionA};
                ContentValues values = new ContentValues();
                values.put("userAnswer",userAnswer);
                values.put("lastUpdateTime", String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected = database.update("papercard", values,
                        whereClause,
                        whereArgs);

                Logger.error(TAG,"::::::::::updateQuestionCardBeanExamineUserAnswer ::::更新本地考试答案："+rawAffected+"条记录");
            }
        });

    }

    /**
     * Sets isCollect on every questioncard row of the user with this qID and marks those rows
     * unsubmitted with a new lastUpdateTime, so getUnsubmittedPractices returns them for upload.
     */
    public void updateCollectState(final QuestionResult question, final String collectState){

        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);
                String whereClause= "userToken=? and  qID=?";
                String[] whereArgs={token,question.questionId};
                ContentValues values = new ContentValues();
                values.put("isCollect",collectState);
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected = database.update("questioncard", values,
                        whereClause,
                        whereArgs);
                Logger.error(TAG,"::::::::::updateQuestionCardBean ::::更新本地收藏："+rawAffected+"条记录");
            }
        });
    }

    /**
     * Runs runnable inside a transaction when one can be started; if beginTransaction throws, the
     * runnable still runs without one. setTransactionSuccessful is called only after run returns
     * normally. An exception from the runnable therefore makes endTransaction roll back its
     * writes, and the exception then propagates to the caller.
     */
    protected void runInTransaction(Runnable runnable) {
        boolean bTransaction = false;
        try
        {
            database.beginTransaction();
            bTransaction = true;
        }catch(Throwable ex)
        {

        }
        try{
            runnable.run();
            if(bTransaction) {
                database.setTransactionSuccessful();
            }
        }finally{
            if(bTransaction) {
                database.endTransaction();
            }
        }

    }
    /**
     * Applies the state the server reports for a question: answer, correctness and collect flag.
     * It sets submitStatus "1", so the row is not sent back as a local change. Every questioncard
     * row of the user with this qID is touched, and zero affected rows is only logged.
     */
    public void updateFromServer(final String questionId, final String collectState, final String answerState, final int userAnswer){
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);

                String whereClause="userToken=? and  qID=?";
                String[] whereArgs={token,questionId};
                ContentValues values = new ContentValues();
                values.put("isRight",answerState);
                values.put("userAnswer",userAnswer);
                values.put("isCollect",collectState);
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","1"); //设置为已经提交。
                int rawAffected = database.update("questioncard", values,
                        whereClause,
                        whereArgs);
                if(rawAffected>0) {
                    Logger.error(TAG, ":::::::::updateQuestionCardBean 从服务器更新了" + rawAffected + "条记录");
                }else{
                    Logger.error(TAG, ":::::::::updateQuestionCardBean  无法更新对应的练习，可能对应ID的练习不存在："+questionId);
                }
            }
        });
    }

    /**
     * Counts the course's rows whose isRight is "0"; course must be non-null. COUNT(*) always
     * yields exactly one row, so calling moveToNext and then getInt(0) is valid and gives 0 when
     * nothing matches.
     */
    public int countWrongByCourse(Course course) {
        String token = AppUtils.getUserToken(context);
        int todoCount = 0;

        String[] projection = {
                "COUNT(*)"
        };


        {
            String selection = "courseID=? and userToken=? and isRight=?  ";
            String[] selectionArgs = {course.courseId, token, "0"};
            String orderBy = null;

            Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);

            cursor.moveToNext();
            todoCount = cursor.getInt(0);
            cursor.close();
        }
        return todoCount;
    }

    /**
     * Same single-row COUNT(*) pattern, keyed on the practice id. practice must be non-null.
     */
    public int countWrongByPractice(Course course, PracticeBean practice) {
        String token = AppUtils.getUserToken(context);
        int todoCount = 0;

        String[] projection = {
                "COUNT(*)"
        };

            String selection = "courseExaminePracticeID=? and userToken=? and isRight=?  ";
            String[] selectionArgs = {practice.practiceId,  token, "0"};
            String orderBy = null;

            Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
            cursor.moveToNext();
            todoCount = cursor.getInt(0);
            cursor.close();
        return todoCount;
    }

    /**
     * Loads all of the user's questioncard rows and keeps those whose isRight, read into
     * answerState, is "2". A row with NULL isRight would throw here. countWrong counts the same
     * condition in SQL.
     */
    public List<QuestionResult> getWrongCards() {
        List<QuestionResult> cards = getAllCards();
        List<QuestionResult> cardsWrong = new ArrayList<>();

        for (QuestionResult card : cards) {
            if (card.answerState.equalsIgnoreCase("2")) {
                cardsWrong.add(card);
            }
        }
        return cardsWrong;
    }

    /**
     * Stores the answer on every questioncard row of the user with this qID and marks those rows
     * unsubmitted with a new lastUpdateTime.
     */
    public void updatePracticeUserAnswer(final QuestionResult question, final int userAnswer) {

        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);

                String whereClause="userToken=? and  qID=?";
                String[] whereArgs={token,question.questionId};
                ContentValues values = new ContentValues();
                values.put("userAnswer",userAnswer);
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected = database.update("questioncard", values,
                        whereClause,
                        whereArgs);
                Logger.error(TAG,"::::::::::updateQuestionCardBeanPracticeUserAnswer ::::更新本地练习答案："+rawAffected+"条记录");
            }
        });


    }

    /**
     * isRight "0" clears the stored answer and also sets question.userAnswer to 0 on the caller's
     * object, so the card in memory and the row agree; any other value keeps the answer already
     * held in question. isRight must be non-null. Rows are matched by paperID through optionA,
     * like updateExamineUserAnswer.
     */
    public void updateExamineError(final QuestionResult question, final String isRight) {

        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);

                String whereClause="userToken=? and  qID=? and paperID=?";
                String[] whereArgs={token,question.questionId,question.optionA};
                ContentValues values = new ContentValues();
                values.put("isRight",isRight);
                if(isRight.equalsIgnoreCase("0")) {
                    question.userAnswer = 0;
                    values.put("userAnswer",0);
                }else{
                    values.put("userAnswer",question.userAnswer);
                }
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected = database.update("papercard", values,
                        whereClause,
                        whereArgs);
                Logger.error(TAG,"::::::::::updateQuestionCardBeanExamineeError ::::更新本地考试错题答案："+rawAffected+"条记录");
            }
        });

    }
    /**
     * 所有的练习数量
     * @return
     */
    public int countByCourse(Course course) {
        // Counts all of the user's rows for the course whatever their answer state. A null course
        // returns 0 without a query.
        String token = AppUtils.getUserToken(context);
        int todoCount = 0;
        String[] projection = {
                "COUNT(*)"
        };


        if(course!=null) {
            String selection = "courseID=? and userToken=? ";
            String[] selectionArgs = {course.courseId, token};
            String orderBy = null;

            Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);

            cursor.moveToNext();
            todoCount = cursor.getInt(0);
            cursor.close();
        }
        return todoCount;
    }

    /**
     * Counts the user's rows of one practice id; practice must be non-null.
     */
    public int countByPractice(Course course, PracticeBean practice) {
        String token = AppUtils.getUserToken(context);
        int todoCount = 0;
        String[] projection = {
                "COUNT(*)"
        };

        {
            String selection = "courseExaminePracticeID=? and userToken=? ";
            String[] selectionArgs = {practice.practiceId, token};

            String orderBy = null;

            Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);

            cursor.moveToNext();
            todoCount = cursor.getInt(0);
            cursor.close();
        }
        return todoCount;
    }

    /**
     * Keeps the cards whose isCollect, read into collectionState, is "1", the same condition
     * countCollected counts in SQL. A row with NULL isCollect would throw here.
     */
    public List<QuestionResult> getCollectedCards() {

       List<QuestionResult> cards= getAllCards();
       List<QuestionResult> cardsCollected = new ArrayList<>();

        for (QuestionResult card : cards) {
            if (card.collectionState.equalsIgnoreCase("1")) {
                cardsCollected.add(card);
            }
        }

        return cardsCollected;
    }

    /**
     * Practice counterpart of updateExamineError. It matches by qID only, so every questioncard
     * row of the user with that id gets the new state.
     */
    public void updatePracticeError(final QuestionResult question, final String isRight) {

        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);

                String whereClause="userToken=? and  qID=?";
                String[] whereArgs={token,question.questionId};
                ContentValues values = new ContentValues();
                values.put("isRight",isRight);
                if(isRight.equalsIgnoreCase("0")) {
                    question.userAnswer = 0;
                    values.put("userAnswer",0);
                }else{
                    values.put("userAnswer",question.userAnswer);
                }
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected = database.update("questioncard", values,
                        whereClause,
                        whereArgs);
                Logger.error(TAG,"::::::::::updateQuestionCardBeanPracticeError ::::更新本地练习错题答案："+rawAffected+"条记录");

            }
        });

    }

    /**
     * 所有的练习数量
     * @return
     */
    public int countAnsweredByCourse(Course course) {
        // Uses the same filter as countByCourse, over all of the course's rows for the user. A
        // null course returns 0.
        String token = AppUtils.getUserToken(context);
        int practiceTodo = 0;
        String[] projection = {
                "COUNT(*)"
        };

        if(course!=null)
        {

            String selection = "courseID=? and userToken=? ";
            String[] selectionArgs = {course.courseId,  token};

            String orderBy = null;

            Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);

            cursor.moveToNext();
            practiceTodo = cursor.getInt(0);
            cursor.close();
        }
        return practiceTodo;
    }

    /**
     * Reads every questioncard row of the user in no defined order. getWrongCards and
     * getCollectedCards filter this list in memory.
     */
    public List<QuestionResult> getAllCards() {

        List<QuestionResult> cards = new ArrayList<>();
        String token = AppUtils.getUserToken(context);
        String[] projection = {
                "qID",
                "typeName",
                "courseExaminePracticeID",
                "paperID",
                "examineName",
                "courseID",
                "courseName",
                "clazz",
                "practiceName",
                "knowledgePointID",
                "state",
                "point",
                "question",
                "answer",
                "analysis",
                "course",
                "difficulty",
                "category",
                "answerInt",
                "userAnswer",
                "isCollect",
                "collectNumber",
                "isRight",
                "errorNumber",
                "lastUpdateTime",
                "deadline",
                "submitStatus",
                "commentNumber",
                "realoption",
                "userToken"
        };

        String selection = "userToken=? ";
        String[] selectionArgs = {token};

        String orderBy = null;

        Cursor cursor = null;
        cursor = database.query("questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
        while (cursor!=null && cursor.moveToNext()) {
            QuestionResult card = new QuestionResult();

            readCard(cursor,card);

            cards.add(card);
        }
        cursor.close();
        return cards;
    }

    /**
     * 将提交出去的未提交(0)题目标记为已提交(1)。
     */
    public void markUnsubmittedAsSubmitted(List<QuestionResult> submitted) {
        String token = AppUtils.getUserToken(context);
        // Only the submitted cards as they were sent: a card changed while the request was in
        // flight has a new lastUpdateTime and stays unsubmitted.
        String selection = "userToken=? and  submitStatus= ? and qID=? and lastUpdateTime=? ";
        ContentValues values = new ContentValues();
        // Runs outside runInTransaction and leaves lastUpdateTime unchanged.
        values.put("submitStatus","1");

        // Updates one card at a time and sums the affected rows. An empty list updates nothing and
        // logs 0, and a card whose row already has submitStatus "1" adds 0.
        int rawAffected = 0;
        for (QuestionResult card : submitted) {
            String[] selectionArgs = {token, "0", card.questionId, String.valueOf(card.updateTime)};
            rawAffected += database.update("questioncard", values,
                    selection,
                    selectionArgs);
        }

        Logger.error(TAG,"::::::::::updateQuestionCardBeanSubmit ::::更新本地："+rawAffected+"条记录");
    }

    /**
     * 清空记录
     */
    public void clearCollects() {

        // Sets isCollect back to "0" on all of the user's collected rows and marks them
        // unsubmitted, so the change is uploaded in the next submit round, just as a single
        // updateCollectState would be.
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);

                String whereClause="userToken=? and isCollect=?";
                String[] whereArgs={token,"1"};
                ContentValues values = new ContentValues();
                values.put("isCollect","0");
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected= database.update("questioncard", values,
                        whereClause,
                        whereArgs);
                Logger.error(TAG,"清空收藏影响的记录数 : " + rawAffected);
            }
        });
    }

    /**
     * While the static instance field refers to this object, it stays reachable, so this close
     * does not run while the singleton is in use. A failing close is only printed.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            this.database.close();
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * 清空记录
     */
    public void clearWrongAnswers() {

        // Resets rows with isRight "2" to "0", sets their answer to 0 and marks them unsubmitted.
        // Afterwards countWrong and getWrongCards find nothing for the user.
        runInTransaction(new Runnable() {
            @Override
            public void run() {
                String token = AppUtils.getUserToken(ExamCardDao.this.context);

                String whereClause="userToken=? and isRight=?";
                String[] whereArgs={token,"2"};
                ContentValues values = new ContentValues();
                values.put("isRight","0");
                values.put("userAnswer",0);
                values.put("lastUpdateTime",String.valueOf(System.currentTimeMillis()));
                values.put("submitStatus","0"); //设置为未提交
                long rawAffected= database.update("questioncard", values,
                        whereClause,
                        whereArgs);
                Logger.error(TAG,"清空错题影响的记录数 : " + rawAffected);
            }
        });
    }

    /**
     * Returns the number of rows getCollectedCards would list, computed in SQL with the single-row
     * COUNT(*) pattern.
     */
    public int countCollected() {
        String token = AppUtils.getUserToken(context);
        int wrongCount = 0;

        String[] projection = {
                "COUNT(*)"
        };


        String selection = "userToken=? and  isCollect=?  ";
        String[] selectionArgs = {token, "1"};
        String orderBy = null;

        Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
        cursor.moveToNext();
        wrongCount = cursor.getInt(0);
        cursor.close();
        return wrongCount;
    }

    /**
     * Counts rows with isRight "2", the condition getWrongCards and clearWrongAnswers use.
     * countWrongByCourse and countWrongByPractice filter on "0" instead.
     */
    public int countWrong() {
        String token = AppUtils.getUserToken(context);
        int wrongCount = 0;

        String[] projection = {
                "COUNT(*)"
        };

        String selection = "userToken=? and  isRight=?  ";
        String[] selectionArgs = {token, "2"};
        String orderBy = null;

        Cursor cursor = database.query(false, "questioncard", projection, selection, selectionArgs, null, null, orderBy, null);
        cursor.moveToNext();
        wrongCount = cursor.getInt(0);
        cursor.close();
        return wrongCount;
    }

}
