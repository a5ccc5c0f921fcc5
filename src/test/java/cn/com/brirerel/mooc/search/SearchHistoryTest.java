/*
 * Checks SearchHistory's keyword lists through one token-switching scenario. Course and
 * question-bank searches are kept apart, newest first, capped at fifteen and without repeats, and
 * each list belongs to the saved user token. Clearing or deleting under one token leaves the other
 * token's and the other kind's entries in place.
 */
package cn.com.brirerel.mooc.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.util.AppUtils;

public class SearchHistoryTest extends AppTest {

    /**
     * Reduces the beans to their keywords, keeping the order SearchHistory returns.
     */
    private static List<String> keywords(List<SearchBean> searches) {
        List<String> keywords = new ArrayList<>();
        for (SearchBean search : searches) {
            keywords.add(search.keyword);
        }
        return keywords;
    }

    @Test
    public void eachUserKeepsHisLatestFifteenKeywordsOfEachKindOnce() throws Exception {
        Context context = HJApplication.getAppContext();
        AppUtils.saveToken(context, "token-a");
        // Sixteen keywords with 2 ms between adds, so each add is apart in time from the last; the
        // order the assertions expect is newest first.
        for (int i = 1; i <= 16; i++) {
            SearchHistory.addCourseSearch(context, "k" + i);
            Thread.sleep(2);
        }
        List<String> course = keywords(SearchHistory.getCourseSearches(context));
        // Of k1 to k16 only fifteen are kept: k1 is dropped, k16 is first and k2 is last.
        assertEquals(15, course.size());
        assertEquals("k16", course.get(0));
        assertEquals("k2", course.get(14));
        // searched again: moved to the top, not listed twice
        SearchHistory.addCourseSearch(context, "k5");
        course = keywords(SearchHistory.getCourseSearches(context));
        assertEquals("k5", course.get(0));
        assertEquals(15, course.size());
        assertEquals(course.size(), course.stream().distinct().count());

        // the question bank's history is apart from the courses'
        SearchHistory.addTikuSearch(context, "k16");
        assertEquals(Arrays.asList("k16"), keywords(SearchHistory.getTikuSearches(context)));
        // Adding k16 to the question-bank list leaves the course list as it was: k5, moved to the
        // top, then k16.
        assertEquals("k16", keywords(SearchHistory.getCourseSearches(context)).get(1));
        SearchHistory.deleteCourseSearch(context, "k16");
        assertFalse(keywords(SearchHistory.getCourseSearches(context)).contains("k16"));
        assertEquals(Arrays.asList("k16"), keywords(SearchHistory.getTikuSearches(context)));

        AppUtils.saveToken(context, "token-b");
        assertEquals(0, SearchHistory.getCourseSearches(context).size());
        // Clearing under token-b must leave token-a's fifteen course keywords in place.
        SearchHistory.clearCourseSearches(context);
        AppUtils.saveToken(context, "token-a");
        assertEquals(15, SearchHistory.getCourseSearches(context).size());
        SearchHistory.clearCourseSearches(context);
        assertEquals(0, SearchHistory.getCourseSearches(context).size());
        assertEquals(Arrays.asList("k16"), keywords(SearchHistory.getTikuSearches(context)));
    }
}
