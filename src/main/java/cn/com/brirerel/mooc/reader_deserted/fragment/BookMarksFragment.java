/*
 * Shows the bookmarks saved for the host reading activity's current container, and lets the user
 * open one or select several to delete. onAttach stores the host, and onCreateView loads the list
 * from BookmarkDao and wires the adapter and the selection-bar buttons. A long press turns on
 * selection mode and shows the bar. The bar's buttons then act through the adapter, and delete and
 * cancel also hide the bar again.
 */
package cn.com.brirerel.mooc.reader_deserted.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.storage.Bookmark;
import cn.com.brirerel.mooc.storage.BookmarkDao;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.reader_deserted.BookmarkListAdapter;
import cn.com.brirerel.mooc.reader_deserted.ReadSettingActivity;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;

import java.util.List;

public class BookMarksFragment extends Fragment implements View.OnClickListener {

	/**
	 * Host activity, set in onAttach and cleared in onDetach; the list listeners read its
	 * containerId, materialBean and mContainer, so they rely on the fragment being attached.
	 */
	private ReadSettingActivity activity;
	private BookmarkListAdapter bookListAdapter;
	private ListView bookmarks;
	/**
	 * Bar holding the select-all, unselect-all, delete and cancel buttons; it is made visible only
	 * while selection mode is on.
	 */
	private LinearLayout ll_bookmark_select;
	private Button btn_select_all;
	private Button btn_unselect_all;
	private Button btn_delete;
	private Button btn_bookmark_cancel;
	
	/**
	 * 初期化点击事件
	 */
	private void initListener() {
		btn_select_all.setOnClickListener(this);
		btn_unselect_all.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_bookmark_cancel.setOnClickListener(this);
	}
	
	/**
	 * @param toc 书签的listview
	 */
	private void setListViewContent(ListView toc, final List<Bookmark> bookmarks) {
		// The adapter is built once per fragment instance, so a later call reuses it with the list
		// it was first given, while the click listener below reads the list passed to this call.
		if(bookListAdapter == null)
			bookListAdapter = new BookmarkListAdapter(this, bookmarks);
		toc.setAdapter(bookListAdapter);
		
		toc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bookmark bookmark = bookmarks.get(position);
				// newInstance may return null, in which case nothing starts and the host stays
				// open; otherwise the host is finished right after the launch.
				Intent intent = WebViewActivity.newInstance(activity, bookmark, activity.containerId, activity.materialBean);
				if (intent != null) {
					AppUtils.startActivity(activity, intent);
					activity.finish();
				}
			}
		});
		
		toc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The pressed row is marked before selection mode starts, so a single long
						// press both enters the mode and selects that bookmark.
						bookListAdapter.getBookmarks().get(position).setSelected(true);
						bookListAdapter.setStatusSelected(true);
						ll_bookmark_select.setVisibility(View.VISIBLE);
					}
				});
				// Returning true consumes the long press, so no ordinary item click is delivered
				// for it.
				return true;
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is not a ReadSettingActivity.
		this.activity = (ReadSettingActivity) context;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_select_all) {
			bookListAdapter.selectAll();
		} else if (id == R.id.btn_unselect_all) {
			bookListAdapter.unSelectAll();
		} else if (id == R.id.btn_bookmark_delete) {
			bookListAdapter.delete();//完全删除当前已经选中的对象
			bookListAdapter.setStatusSelected(false);//取消选择状态
			// INVISIBLE keeps the bar's space in the layout instead of collapsing it.
			ll_bookmark_select.setVisibility(View.INVISIBLE);
		} else if (id == R.id.btn_bookmark_cancel) {
			bookListAdapter.setStatusSelected(false);//取消选择状态
			ll_bookmark_select.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_marks, null);
		bookmarks = (ListView) view.findViewById(R.id.bookmarks);
		
		// Bookmarks are keyed by the container's name; the list is wired before the selection bar
		// is looked up, which works because its listeners touch the bar only when an item is
		// pressed.
		setListViewContent(bookmarks, BookmarkDao.getInstance(this.activity).getBookmarks(activity.mContainer.getName()));
		
		ll_bookmark_select = (LinearLayout) view.findViewById(R.id.ll_bookmark_select);
		btn_select_all = (Button) view.findViewById(R.id.btn_select_all);
		btn_unselect_all = (Button) view.findViewById(R.id.btn_unselect_all);
		btn_delete = (Button) view.findViewById(R.id.btn_bookmark_delete);
		btn_bookmark_cancel = (Button) view.findViewById(R.id.btn_bookmark_cancel);
		
		initListener();//添加点击事件
		
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}
	
	/**
	 * Stores the given list under the current container's name through BookmarkDao; the activity
	 * must still be attached.
	 */
	public void updateBookmarksDatabase(List<Bookmark> bookmarks) {
		BookmarkDao.getInstance(activity).saveBookmarks(activity.mContainer.getName(), bookmarks);
	}
}
