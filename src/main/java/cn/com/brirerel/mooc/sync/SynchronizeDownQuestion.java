/*
 * Plain holder for a question's collection, answer and selection state as received from the
 * server. All values stay as strings, and toString formats them for logging.
 */
package cn.com.brirerel.mooc.sync;

/**
 * 服务器同步下来的题目对象
 */
public class SynchronizeDownQuestion {
    public String questionId;
    public String collectionState;
    public String answerState;
    public String selectedIndex;

    @Override
    public String toString() {
        return "SynchronizeDownQuestion{" +
                "question_id='" + questionId + '\'' +
                ", collectionState='" + collectionState + '\'' +
                ", answerState='" + answerState + '\'' +
                ", selectedIndex='" + selectedIndex + '\'' +
                '}';
    }
}
