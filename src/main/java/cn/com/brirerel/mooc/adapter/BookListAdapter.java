/*
 * Supplies rows for a list widget, each showing a trimmed string title beside its 1-based
 * position. Each row's two text views are cached in a holder kept in the view's tag, so recycled
 * rows skip the view lookups. The row at checkedPosition minus one gets an orange title and an
 * orange circle, and every other row gets gray styling.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

import java.util.List;

public class BookListAdapter extends BaseAdapter {

	private final List<String> items;
	private final Context context;

	/**
	 * Read as 1-based by getView: a value of 3 highlights the row at position 2, whose number
	 * reads 3, and the default 0 matches no row.
	 */
	private int checkedPosition;

	public BookListAdapter(Context c, List<String> list) {
		items = list;
		context = c;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BookViewHolder bookViewHolder = null;
		// A new row inflates the layout and stores its holder as the tag; a recycled row reads the
		// holder back from that tag.
		if (view == null) {
			bookViewHolder = new BookViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_book, null);
			bookViewHolder.titleView = (TextView) view
					.findViewById(R.id.tv_item_book);
			bookViewHolder.positionView = (TextView) view
					.findViewById(R.id.tv_position);
			view.setTag(bookViewHolder);
		} else {
			bookViewHolder = (BookViewHolder) view.getTag();
		}
		// An entry must be non-null, since it is trimmed before display.
		String item = items.get(position).trim();
		bookViewHolder.titleView.setText(item);
		// Position 0 displays as 1.
		bookViewHolder.positionView.setText((position + 1) + "");
		// 当前位置的条目高亮显示
		if (position == checkedPosition - 1) {
			// Both branches set the title color and the circle background, so a recycled row does
			// not keep styling from its previous position.
			bookViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorOrange));
			bookViewHolder.positionView.setBackgroundResource(R.drawable.shape_circle_orange);
		} else {
			bookViewHolder.titleView.setTextColor(context.getResources().getColor(R.color.colorLightBlack));
			bookViewHolder.positionView.setTextColor(context.getResources().getColor(R.color.colorLightBlack));
			bookViewHolder.positionView.setBackgroundResource(R.drawable.shape_circle_gray);
		}
		Log.d("BookListAdapter", item);
		return view;
	}

	public final class BookViewHolder {
		public TextView titleView;
		public TextView positionView;
	}
}
