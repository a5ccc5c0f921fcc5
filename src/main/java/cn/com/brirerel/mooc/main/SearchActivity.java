/*
 * Shows a search screen with a search box and a results list. onCreate loads the layout, fills
 * results, and only then binds the adapter, so getCount never sees a null list. The keyboard
 * search action and clicks delivered to onClick only show a toast. No query is run, and the list
 * never changes after setup.
 */
package cn.com.brirerel.mooc.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener {
    private List<String> results;

    /**
     * Fills five identical fixed entries. The adapter reads this list by position, so it must run
     * before initView sets the adapter.
     */
    private void initData() {
        results = new ArrayList<>();
        results.add("但时间可达还是多看少动卡上的看哈数据库阿斯达卡时刻记得哈撒可见度哈数据库的好大手机卡电话卡是打开");
        results.add("但时间可达还是多看少动卡上的看哈数据库阿斯达卡时刻记得哈撒可见度哈数据库的好大手机卡电话卡是打开");
        results.add("但时间可达还是多看少动卡上的看哈数据库阿斯达卡时刻记得哈撒可见度哈数据库的好大手机卡电话卡是打开");
        results.add("但时间可达还是多看少动卡上的看哈数据库阿斯达卡时刻记得哈撒可见度哈数据库的好大手机卡电话卡是打开");
        results.add("但时间可达还是多看少动卡上的看哈数据库阿斯达卡时刻记得哈撒可见度哈数据库的好大手机卡电话卡是打开");
    }

    private void initView() {
        ((EditText)findViewById(R.id.et_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware search key. event is
                // null for plain IME actions, which is why it is checked before its key code is
                // read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    Toast.makeText(SearchActivity.this, R.string.str_search, Toast.LENGTH_SHORT).show();
                }
                // Returning true for every action consumes it, so the editor's default handling
                // never runs, even for actions that are not search.
                return true;
            }
        });

        ((ListView)findViewById(R.id.lv_search_list)).setAdapter(new SearchAdapter());
    }

    @Override
    public void onClick(View view) {
        // Ids other than the search icon and the cancel text fall through the switch and do
        // nothing.
        switch (view.getId()) {
            case R.id.iv_search:
                Toast.makeText(this, R.string.str_search, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_search_cancel:
                Toast.makeText(this, R.string.str_cancel, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initData();
        initView();
    }

    /**
     * Adapts results to list rows, one row per string, using the row position as the item id.
     */
    private class SearchAdapter extends BaseAdapter {
        /**
         * Shared across getView calls and overwritten on each one, so it only refers to the row
         * currently being bound.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A null view means no recycled row is available, so a new row is inflated and a
            // holder is stored as its tag. A recycled row brings its holder back through the tag.
            if (view == null) {
                view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_list, null);
                holder = new ViewHolder();
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            // The text view is looked up on every bind, for recycled and new rows alike, before
            // the row's string is set.
            holder.resultText = (TextView)view.findViewById(R.id.tv_search_result);
            holder.resultText.setText(results.get(position));
            return view;
        }
    }

    /**
     * Holds a row's text view and is stored as that row's tag.
     */
    static class ViewHolder {
        TextView resultText;
    }
}
