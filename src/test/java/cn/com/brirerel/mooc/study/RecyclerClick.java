package cn.com.brirerel.mooc.study;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A user's tap on a row of a list. */
final class RecyclerClick {

    private RecyclerClick() {
    }

    static void row(View list, int position) {
        RecyclerView recyclerView = (RecyclerView) list;
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
