/*
 * Sorts KnowledgePoint objects by endTime, latest first; compare casts both arguments, so a list
 * holding anything else throws ClassCastException.
 */
package cn.com.brirerel.mooc.exam_update;

import cn.com.brirerel.mooc.model.KnowledgePoint;

import java.util.Comparator;

/**
 * 按 endTime 倒序排列
 */
public class ExamTimeComparator implements Comparator<Object> {

    public ExamTimeComparator(){
    }

    /**
     * Comparing rather than subtracting keeps a large endTime gap from overflowing the int result;
     * for example, 200 against 100 returns -1, so 200 sorts first.
     */
    public int compareByTime(KnowledgePoint chapter1, KnowledgePoint chapter2){
        long endTime1 = chapter1.endTime;
        long endTime2 = chapter2.endTime;
        if(endTime1 == endTime2){
            return 0;
        }else if(endTime1 > endTime2){
            return -1;
        }else{
            return 1;
        }
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByTime((KnowledgePoint)object1, (KnowledgePoint)object2);
    }
}
