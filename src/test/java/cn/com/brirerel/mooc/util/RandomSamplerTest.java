/*
 * Checks RandomSampler over the integers 0 to 49. A sample holds the smaller of the requested size
 * and the list size. Its items come in strictly rising order, which proves they are distinct and
 * keep list order, because each item equals its index. An empty list is refused when the sampler
 * is built.
 */
package cn.com.brirerel.mooc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Random practice draws its questions with RandomSampler. */
public class RandomSamplerTest {

    @Test
    public void aSampleHasDistinctItemsInListOrderAndAtMostTheListSize() throws Exception {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            items.add(i);
        }
        // A request of 80 is larger than the 50 items, so the whole list comes back.
        for (int size : new int[]{10, 50, 80}) {
            List<Integer> sample = new RandomSampler<>(items, size).sample();
            assertEquals(Math.min(size, 50), sample.size());
            for (int i = 1; i < sample.size(); i++) {
                assertTrue(sample.get(i - 1) < sample.get(i));
            }
        }
        assertEquals(Arrays.asList("a"), new RandomSampler<>(Arrays.asList("a"), 10).sample());
    }

    @Test(expected = Exception.class)
    public void anEmptyListCannotBeSampled() throws Exception {
        // The constructor itself throws, before sample() is ever called.
        new RandomSampler<>(new ArrayList<String>(), 10);
    }
}
