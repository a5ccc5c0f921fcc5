/*
 * Test helpers that tap a RecyclerView row the way a user would. A tap scrolls to the row, forces
 * a measure and layout at a fixed 480×800 size so the row's view holder exists, and then clicks
 * its item view. The other helpers read the adapter's Payload items and tap the first item that
 * matches.
 */
package cn.com.brirerel.mooc.study;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;
import java.util.function.Predicate;

import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.model.Payload;

/** A user's tap on a row of a list. */
public final class RecyclerClick {

    /**
     * The class holds only static helpers.
     */
    private RecyclerClick() {
    }

    public static void row(View list, int position) {
        RecyclerView recyclerView = (RecyclerView) list;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
        // scrolling and an explicit layout must come first.
        recyclerView.scrollToPosition(position);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        // If the row still has no holder, this throws NullPointerException.
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The rows of a list of the app's two list adapters. */
    public static List<Payload> items(View list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        // Any adapter that is not a HomeListAdapter is cast to MultiTypeAdapter, so any other
        // adapter type throws ClassCastException.
        return adapter instanceof HomeListAdapter ? ((HomeListAdapter) adapter).getItems()
                : ((MultiTypeAdapter) adapter).getItems();
    }

    /** Taps the first row the test accepts. */
    public static void rowWhere(View list, Predicate<Payload> which) {
        List<Payload> items = items(list);
        // Only the first match is tapped, even if later rows also match.
        for (int i = 0; i < items.size(); i++) {
            if (which.test(items.get(i))) {
                row(list, i);
                return;
            }
        }
        // Fails with the row count so the message shows how many rows were checked.
        throw new AssertionError("no such row among " + items.size());
    }
}
