/*
 * Wraps a course, an optional exercise and a fallback title as one practice entry. getDisplayName
 * picks the label, getAnswerCount asks ExamCardDao for an answer count, and compareTo orders
 * entries by course id ignoring case.
 */
package cn.com.brirerel.mooc.practice;

import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.PracticeBean;

import java.io.Serializable;

public class PracticeItem implements Serializable, Comparable{

	public Course courseInfo;
	public PracticeBean exerciseInfo;
	public String title;
	
	public String getDisplayName(){
		if(exerciseInfo == null && courseInfo == null){
			return title;
		}
		if(exerciseInfo == null && (courseInfo==null || (courseInfo!=null && TextUtils.isEmpty(courseInfo.courseName)))){
			return title;
		}
		// A named course wins even when an exercise is also set; course "Math" with exercise "Quiz
		// 1" yields "Math".
		if(courseInfo!=null && !TextUtils.isEmpty(courseInfo.courseName)){
			return courseInfo.courseName;
		}
		if(exerciseInfo!=null && !TextUtils.isEmpty(exerciseInfo.practiceName)){
			return exerciseInfo.practiceName;
		}
		// Reached only when an exercise exists but neither it nor the course has a non-empty name.
		return null;
	}
	
	public int getAnswerCount(){
		int numAnswers = 0;
		HJApplication.getAppContext();
		if(exerciseInfo == null){
			if(courseInfo != null){
				// Without an exercise the course-wide count is used; with one, the count is taken
				// per practice.
				numAnswers = ExamCardDao.getInstance("").countAnsweredByCourse(courseInfo);
			}
		}else{
			//有练习，按练习统计
			if(exerciseInfo != null){
				numAnswers = ExamCardDao.getInstance("").countByPractice(courseInfo, exerciseInfo);
			}
		}
		return numAnswers;
	}
	
	@Override
	public int compareTo(Object another) {
		PracticeItem item = (PracticeItem)another;
		String mine = courseIdOf(this);
		String theirs = courseIdOf(item);
		// Items without a course id sort before those with one, and two missing ids compare equal.
		if(mine == null){
			return theirs == null ? 0 : -1;
		}
		if(theirs == null){
			return 1;
		}
		return mine.compareToIgnoreCase(theirs);
	}

	private static String courseIdOf(PracticeItem item){
		return item.courseInfo == null ? null : item.courseInfo.courseId;
	}
}
