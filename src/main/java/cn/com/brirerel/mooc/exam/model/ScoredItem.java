/*
 * One leaderboard row holding a rank, a name and the score, time and finish time as text.
 * compareTo sorts rows by ascending rank, and parseScore turns the score text into a whole number.
 */
package cn.com.brirerel.mooc.exam.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 排行榜的一项，按名次排序。
 */
public class ScoredItem implements Serializable, Comparable<ScoredItem> {
    private static final long serialVersionUID = 1L;

    public int order;           //名次，从1开始
    public String name;
    public String score;
    public String examTime;     //用时
    public String finishTime;   //交卷时间

    public ScoredItem(int ranking, String name, String score, String examTime, String finishTime) {
        this.order = ranking;
        this.name = name;
        this.score = score;
        this.examTime = examTime;
        this.finishTime = finishTime;
    }

    /** The score truncated to a whole number; 0 when it is empty or not a number. */
    public static int parseScore(ScoredItem item) {
        if (item == null || TextUtils.isEmpty(item.score)) {
            return 0;
        }
        try {
            // The cast truncates toward zero, so "87.9" gives 87 and "-2.5" gives -2.
            return (int) Float.parseFloat(item.score);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int compareTo(ScoredItem other) {
        // Compares with explicit tests rather than subtraction, so extreme rank values cannot
        // overflow; equal ranks compare as 0.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
