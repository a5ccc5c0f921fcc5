/*
 * Builds a table of contents from the host activity's navigation tree and opens the chosen entry
 * in WebViewActivity. Two depth-first walks of the same tree produce indented titles for display
 * and a parallel list of elements, so a row's position indexes both. Clicking a navigation point
 * starts the web view and finishes the host.
 */
package cn.com.brirerel.mooc.reader_deserted.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.BookListAdapter;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.reader_deserted.ReadSettingActivity;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;

public class BookMenuFragment extends Fragment {

	private ReadSettingActivity activity;
	private ListView mLvTOC;
	
	/**
	 * Pre-order walk: each child is added before its own children, matching the title walk below;
	 * the root itself is never added.
	 */
	private List<NavigationElement> flatNavigationTable(NavigationElement table, List<NavigationElement> itemNodes) {
		for (NavigationElement el : table.getChildren()) {
			itemNodes.add(el);
			flatNavigationTable(el, itemNodes);
		}
		return itemNodes;
	}
	
	private List<String> flatNavigationTable(NavigationElement table, List<String> items, String spaces) {
		// Each level adds two spaces of indent, so a root with child A whose child is B gives the
		// titles "A" then "  B".
		String subSpaces = spaces + "  ";
		for (NavigationElement el : table.getChildren()) {
			items.add(spaces + el.getTitle());
			flatNavigationTable(el, items, subSpaces);
		}
		return items;
	}

	private void setListViewContent() {
		final List<String> navigationElementNames = flatNavigationTable(activity.navigationTable, new ArrayList<String>(), "");
		// Built with the same traversal as the titles, so index i in both lists refers to the same
		// element; the click handler depends on this.
		final List<NavigationElement> navigationElements = flatNavigationTable(activity.navigationTable, new ArrayList<NavigationElement>());
		BookListAdapter bookListAdapter = new BookListAdapter(activity, navigationElementNames);
		mLvTOC.setAdapter(bookListAdapter);
		
		mLvTOC.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NavigationElement navigationElement = navigationElements.get(position);
				// Only NavigationPoint entries open; a click on any other element type does
				// nothing.
				if (navigationElement instanceof NavigationPoint) {
					NavigationPoint navigationPoint = (NavigationPoint) navigationElement;
					
					Log.i("grr", "Open webview at : " + navigationPoint.getContent());
					
					Intent intent = WebViewActivity.newInstance(activity, navigationPoint, activity.containerId, activity.navigationTable, activity.materialBean);
					// A null intent leaves the host open; otherwise it is finished after the web
					// view starts.
					if (intent != null) {
						AppUtils.startActivity(activity, intent);
						activity.finish();
					}
				}
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails with ClassCastException unless the host is a ReadSettingActivity;
		// setListViewContent reads its navigationTable, so this must be set before onCreateView
		// runs.
		this.activity = (ReadSettingActivity) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_toc, null);
		mLvTOC = (ListView) view.findViewById(R.id.lv_toc);
		setListViewContent();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.activity = null;
	}
}
