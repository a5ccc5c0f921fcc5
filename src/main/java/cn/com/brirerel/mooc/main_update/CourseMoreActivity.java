/*
 * Shows a paged, filterable course list with a search box, a saved-search panel and three dropdown
 * filter tabs: sort order, category tag and point range. Each sort, category, point-range or
 * keyword choice is written into the activity's own launch Intent. The choice then resets paging,
 * clears the loaded courses and sends the SORT_ACTION broadcast. SortReceiver answers by calling
 * loadCourses, which re-reads the Intent into fields and requests one page. Results are appended
 * to courses and rendered through ActivityHandler messages, as are the tab label, sort highlight
 * and category refreshes. Both receivers exist only between onResume and onPause, so
 * broadcast-driven loads happen only while the screen is resumed.
 */
package cn.com.brirerel.mooc.main_update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemActionListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.adapter.SearchHistoryAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.StatusBean;
import cn.com.brirerel.mooc.record.RecyclerWindowService;
import cn.com.brirerel.mooc.search.SearchHistory;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends ThemeActivity for the theme colour helpers that CategoryAdapter uses, and implements
 * OnClickListener so that a single onClick switch handles every view registered with this.
 */
public class CourseMoreActivity extends ThemeActivity implements View.OnClickListener {

    /**
     * Callback from CategoryViewHolder to CategoryAdapter, carrying the clicked view and its
     * current adapter position.
     */
    interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Caps the length of an EditText by removing the most recently typed characters. It also
     * switches the toolbar clear button and search icon between the empty and non-empty states.
     * onTextChanged records where the last edit ended, and afterTextChanged deletes backwards from
     * there until the text fits.
     */
    public class LengthLimitWatcher implements TextWatcher {
        private int maxLength;
        private EditText editText;
        private TextView counterView;
        /**
         * End offset of the latest insertion, set to start + count by onTextChanged;
         * afterTextChanged removes the character just before it.
         */
        private int cursorPos = 0;

        public LengthLimitWatcher(int maxLength, EditText editText, TextView counterView) {
            setMaxLength(maxLength);
            this.editText = editText;
            this.counterView = counterView;
        }

        /**
         * Measure used for the cap; CharSequence.length counts UTF-16 units, so overriding this
         * changes what counts toward maxLength.
         */
        protected int countLength(CharSequence length) {
            return length.length();
        }

        /**
         * Negative limits are clamped to 0, so only an empty text fits such a watcher.
         */
        public final void setMaxLength(int maxLength) {
            if (maxLength >= 0) {
                this.maxLength = maxLength;
            } else {
                this.maxLength = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Worked example with maxLength 32: pasting 3 characters at the end of a 31-character
            // text gives start 31 and count 3, so cursorPos is 34. The loop deletes index 33 and
            // then 32, stops at length 32, and keeps only the first pasted character. Deleting
            // just before cursorPos removes the newest input rather than the end of the whole
            // text.
            while (countLength(s) > maxLength) {
                cursorPos--;
                s.delete(cursorPos, cursorPos + 1);
            }

            // The remaining-characters line appears only when both views were given, e.g. 12 for
            // 20 of 32 characters; this activity passes null for both, so only the clear button
            // and icon change.
            if (editText != null && counterView != null) {
                String result = editText.getText().toString();
                counterView.setText("还可以输入 " + String.valueOf(maxLength - result.length()) + "字");
            }

            // An empty box hides the clear button (INVISIBLE keeps its space in the layout) and
            // shows the default search icon; any text shows the button and the active icon.
            if (countLength(s) == 0) {
                CourseMoreActivity.this.clearButton.setVisibility(View.INVISIBLE);
                CourseMoreActivity.this.searchIcon.setImageResource(R.drawable.searchbar_icon_search_default);
            } else {
                CourseMoreActivity.this.clearButton.setVisibility(View.VISIBLE);
                CourseMoreActivity.this.searchIcon.setImageResource(R.drawable.searchbar_icon_search);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For a pure deletion count is 0, so cursorPos becomes the deletion point.
            cursorPos = start + count;
        }

    }

    /**
     * Tab header views: each tab has a clickable layout, a label whose text and colour
     * updateSortLabels sets, and an arrow icon that points up while that tab's panel is open.
     */
    private RelativeLayout sortGeneralLayout;
    private TextView sortGeneralText;
    private ImageView sortGeneralIcon;

    private RelativeLayout sortCategoryLayout;
    private TextView sortCategoryText;
    private ImageView sortCategoryIcon;

    private RelativeLayout sortScoreLayout;
    private TextView sortScoreText;
    private ImageView sortScoreIcon;

    /**
     * Current sort key, filled from the "sort" extra by readIntentParams; updateSortLabels and
     * updateSortHighlight use it to pick the tab text and the highlighted sort row.
     */
    private String sort = "SORT_HOT";
    /**
     * Sort the screen was launched with, copied from sort in onCreate. SORT_DEFAULT is resolved
     * through it, and a keyword search restores it.
     */
    private String defaultSort = "SORT_DEFAULT";

    /**
     * Current category mode from the "catagory" extra; it decides which extra readIntentParams
     * reads and which branch loadCourses takes.
     */
    private String category = "CATAGORY_GENERAL";

    private RecyclerView courseList;
    private HomeListAdapter courseAdapter;

    /**
     * Active dropdown panel: SORT_TYPE_EMPTY, SORT_TYPE_GENERAL, SORT_TYPE_CATEGORY or
     * SORT_TYPE_SCORE.
     */
    public String sortType = "SORT_TYPE_EMPTY";
    /**
     * Becomes true only when the open animation ends, and false when the close animation ends or
     * SORT_TYPE_EMPTY is chosen; showSortPanel and hideSortPanel check it before animating.
     */
    public boolean sortPanelOpen = false;

    /**
     * Scroll listener that asks for further pages; SortReceiver loads its currentPage, and its
     * total item count feeds the course count text.
     */
    private EndlessScrollListener pager;
    /**
     * All courses loaded for the current filter: each filter change clears it and each successful
     * response appends one page.
     */
    private List<Course> courses = new ArrayList<Course>();
    /**
     * Sort direction and field sent with every request; readIntentParams recomputes them from the
     * sort extra before each load.
     */
    private int sortDesc = 1;
    private int sortField;
    private RelativeLayout courseStatisLayout;
    private TextView courseNumberText;
    private int totalCount = 0;
    private int statusFlag = 0;

    /**
     * Active point range: progress and total become the lower and upper bounds of the request, and
     * name becomes the score tab label. It starts as allScoreOption.
     */
    public StatusBean scoreFilter = null;
    /**
     * The unfiltered range, applied when the user confirms with nothing checked and after every
     * keyword search.
     */
    private StatusBean allScoreOption;
    /**
     * Active category tag: its tagId becomes the request's tag filter and its name the category
     * tab label. Null or an empty tagId means no tag filter.
     */
    private TagBean selectedTag = null;

    /**
     * Holds the three dropdown panels; it is shown and hidden with a scale animation, and a click
     * on it closes the dropdown.
     */
    private ViewAnimator sortSwitcher;
    private RelativeLayout sortPanel;
    private RelativeLayout sortDefaultItem;
    private View sortDefaultPic;
    private TextView sortDefaultName;

    private RelativeLayout sortHotItem;
    private View sortHotPic;
    private TextView sortHotName;

    private RelativeLayout sortNewestItem;
    private View sortNewestPic;
    private TextView sortNewestName;

    private RelativeLayout sortLow2HighItem;
    private View sortLow2HighPic;
    private TextView sortLow2HighName;

    private RelativeLayout sortHigh2LowItem;
    private View sortHigh2LowPic;
    private TextView sortHigh2LowName;

    private LinearLayout categoryPanel;
    private RecyclerView categoryList;
    private GridView categoryGrid;

    /**
     * First-level tags with the "全部" entry at index 0; each entry's downloadStatus serves as the
     * selected flag that CategoryAdapter highlights.
     */
    private List<TagBean> categoryTags = new ArrayList<TagBean>();
    /**
     * Second-level tags of the chosen first-level tag. The field is replaced rather than changed
     * in place, which works because SecondTagAdapter reads the field on every call.
     */
    private List<TagBean> secondTags = new ArrayList<TagBean>();
    /**
     * The "全部" entry built by loadTagCategories; searchKeyword selects it so that no tag filter
     * applies.
     */
    private TagBean allTag;

    private CategoryAdapter categoryAdapter;
    private SecondTagAdapter secondTagAdapter;

    private RelativeLayout scorePanel;
    private TextView scoreReselectButton;
    private TextView scoreSelectButton;
    private GridView scoreGrid;
    /**
     * Point-range options filled by initScoreOptions; the grid click handler keeps at most one of
     * them checked.
     */
    private List<StatusBean> scoreOptions = new ArrayList<StatusBean>();
    private ScoreAdapter scoreAdapter;

    /**
     * This activity, set at the start of onCreate so the adapters and inflaters created during
     * setup can use it.
     */
    private Context activityContext;

    /**
     * Message codes handled by ActivityHandler; each one runs a single UI refresh method on the
     * handler's thread.
     */
    private final static int REFRESH_COURSE_MESSAGE = 100;
    private final static int UPDATE_SORT_LABEL_MESSAGE = 101;
    private final static int REFRESH_CATEGORY_1ST_MESSAGE = 102;
    private final static int REFRESH_CATEGORY_2ST_MESSAGE = 103;
    private final static int UPDATE_SORT_HIGHLIGHT_MESSAGE = 104;

    /**
     * Created together with the activity, so it runs messages on the thread that constructs the
     * activity, which is the main thread.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    private LinearLayout searchHistoryPanel;
    private RecyclerView searchHistoryList;
    private SearchHistoryAdapter searchHistoryAdapter;
    private TextView clearAllButton;
    private RelativeLayout searchHistoryMore;
    /**
     * Saved search keywords as last read from SearchHistory; SearchReceiver reloads them after
     * each change.
     */
    private List<SearchBean> searchHistories;

    /**
     * Both receivers are registered in onResume and unregistered in onPause.
     */
    private SortReceiver sortReceiver;
    private SearchReceiver searchReceiver;

    /**
     * Lists categoryTags as a vertical first-level menu. A click marks only the clicked entry as
     * selected. An entry with a tagId loads its children into the grid through
     * REFRESH_CATEGORY_2ST_MESSAGE, while the "全部" entry, whose tagId is empty, is applied as the
     * filter at once.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activityContext).inflate(R.layout.item_category_1st, parent, false);
            return new CategoryViewHolder(view, new ItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Clearing every flag first leaves exactly one highlighted entry after
                    // notifyDataSetChanged.
                    for (TagBean tagBean : categoryTags) {
                        tagBean.downloadStatus = false;
                    }
                    TagBean tagBean = categoryTags.get(position);
                    tagBean.downloadStatus = true;
                    CategoryAdapter.this.notifyDataSetChanged();

                    // A real tag only opens its second level here; the filter is applied when the
                    // user picks an entry in the grid.
                    if (!TextUtils.isEmpty(tagBean.tagId)) {
                        Message message3 = handler.obtainMessage(REFRESH_CATEGORY_2ST_MESSAGE);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("TAG_BEAN", tagBean);
                        message3.setData(bundle);
                        handler.sendMessage(message3);
                    } else {
                        // The "全部" entry is applied straight away, which triggers the load, and
                        // the second-level grid is emptied.
                        try {
                            selectedTag = tagBean;
                            selectTag(selectedTag);
                            secondTags.clear();
                            secondTagAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            TagBean tagBean = CourseMoreActivity.this.categoryTags.get(position);

            // A selected row shows the marker, and both marker and text take the theme blue. When
            // the theme helper returns false, colorBlue is used instead. The row also gets the
            // sort background.
            if (tagBean.downloadStatus) {
                categoryViewHolder.imageView.setVisibility(View.VISIBLE);
                if (!ThemeActivity.setViewBackgroundColor(categoryViewHolder.imageView, ThemeActivity.blueColor)) {
                    categoryViewHolder.imageView.setBackgroundResource(R.color.colorBlue);
                }

                if (!ThemeActivity.setViewTextColor(categoryViewHolder.nameText, ThemeActivity.blueColor)) {
                    categoryViewHolder.nameText.setTextColor(getResources().getColor(R.color.colorBlue));
                }

                categoryViewHolder.backgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorSortBg));

            } else {
                categoryViewHolder.imageView.setVisibility(View.GONE);
                categoryViewHolder.backgroundLayout.setBackgroundColor(activityContext.getResources()
                        .getColor(R.color.colorCategory));

                if (!ThemeActivity.setViewTextColor(categoryViewHolder.nameText, activityContext.getResources()
                        .getColor(R.color.colorTabTextGrey))) {
                    categoryViewHolder.nameText.setTextColor(activityContext.getResources()
                            .getColor(R.color.colorTabTextGrey));
                }
            }
            categoryViewHolder.nameText.setText(tagBean.tagName);

            // The last row hides its divider; every other row shows one, since recycled views may
            // carry either state.
            if (position == this.getItemCount() - 1) {
                categoryViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                categoryViewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return CourseMoreActivity.this.categoryTags.size();
        }
    }

    /**
     * Holds one first-level row and forwards clicks on its background layout with
     * getAdapterPosition, which keeps the position current after the list changes.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ItemClickListener clickListener;
        public RelativeLayout backgroundLayout;
        public View imageView;
        public TextView nameText;
        public View dividerView;

        public CategoryViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;

            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.rl_category_background);
            imageView = itemView.findViewById(R.id.iv_category_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_category_name);
            dividerView = itemView.findViewById(R.id.dv_category_divider);

            backgroundLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onClick(v, this.getAdapterPosition());
            }
        }

    }

    /**
     * Grid adapter over secondTags that recycles item views through a SecondTagHolder kept in the
     * view tag, and colours the entry whose downloadStatus is true.
     */
    class SecondTagAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        SecondTagAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CourseMoreActivity.this.secondTags.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; the grid click handler indexes secondTags directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SecondTagHolder holder;
            // A new view is inflated only when no recycled one is offered; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                holder = new SecondTagHolder();
                convertView = inflater.inflate(R.layout.item_category_2st, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_category_name);
                convertView.setTag(holder);
            } else {
                holder = (SecondTagHolder) convertView.getTag();
            }

            TagBean tagData = CourseMoreActivity.this.secondTags.get(position);
            holder.nameText.setText(tagData.tagName);

            if (tagData.downloadStatus) {
                holder.nameText.setTextColor(CourseMoreActivity.this.getResources().getColor(
                        R.color.colorAssessActionPass));
            } else {
                holder.nameText.setTextColor(CourseMoreActivity.this.getResources().getColor(
                        R.color.colorTextItemTitle));
            }

            return convertView;
        }

        class SecondTagHolder {
            TextView nameText;
        }

    }

    /**
     * Grid adapter over scoreOptions with the same recycling as SecondTagAdapter; a checked option
     * gets the selected colour and background.
     */
    class ScoreAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        ScoreAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CourseMoreActivity.this.scoreOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScoreHolder holder;
            if (convertView == null) {
                holder = new ScoreHolder();
                convertView = inflater.inflate(R.layout.item_score, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_score_name);
                convertView.setTag(holder);
            } else {
                holder = (ScoreHolder) convertView.getTag();
            }

            StatusBean statusBean = CourseMoreActivity.this.scoreOptions.get(position);
            holder.nameText.setText(statusBean.name);

            if (statusBean.checked) {
                holder.nameText.setTextColor(CourseMoreActivity.this.getResources().getColor(
                        R.color.colorAssessActionPass));
                holder.nameText.setBackgroundResource(R.drawable.score_bg_selected);
            } else {
                holder.nameText.setTextColor(CourseMoreActivity.this.getResources().getColor(
                        R.color.colorTextItemDesc));
                holder.nameText.setBackgroundResource(R.drawable.score_bg_unselect);
            }

            return convertView;
        }

        class ScoreHolder {
            TextView nameText;
        }

    }

    private ImageView backButton;
    private TextView searchButton;
    private ImageView searchIcon;
    private EditText searchEdit;
    private ImageView clearButton;
    private RelativeLayout searchContainer;

    /**
     * Builds a launch Intent with the category and sort extras. Both must be non-null, because
     * readIntentParams calls equalsIgnoreCase on them.
     */
    public static Intent createCourseIntent(Context activity, String catagory, String sortOption) {
        Intent intent = new Intent(activity, CourseMoreActivity.class);
        intent.putExtra("catagory", catagory);
        intent.putExtra("sort", sortOption);
        return intent;
    }

    /**
     * Like createCourseIntent, plus an optional tag and keyword, each added only when non-null.
     * Under CATAGORY_TAGID the tag becomes the first filter, and under CATAGORY_TYPE_SEARCH the
     * keyword does.
     */
    public static Intent createSearchIntent(Context activity, String catagory, String sortOption, TagBean tagBean,
            String keyword) {
        Intent intent = new Intent(activity, CourseMoreActivity.class);
        intent.putExtra("catagory", catagory);
        intent.putExtra("sort", sortOption);
        if (tagBean != null) {
            intent.putExtra("TAG_BEAN", tagBean);
        }
        if (keyword != null) {
            intent.putExtra("KEYWORD", keyword);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_more);
        activityContext = this;

        // The search views must exist before readIntentParams, which may read the search box text
        // when the keyword extra is empty.
        this.initSearchViews();

        // Runs while defaultSort still holds its initial "SORT_DEFAULT", so a launch with sort
        // SORT_DEFAULT falls through to sortDesc 0 and sortField -1.
        readIntentParams();
        // From here on SORT_DEFAULT maps to the launch sort. For example, after a SORT_HOT launch,
        // picking the default row sorts by purchases descending again (sortDesc 1, sortField 1).
        this.defaultSort = this.sort;

        // initCourseList creates pager, which every sort action and SortReceiver use.
        // initSortViews creates the adapters that loadTagCategories and the score grid refresh.
        initCourseList();
        initSortTabs();
        initSortViews();

        initScoreOptions();

        // Nothing is loaded directly here. SortReceiver is registered in onResume, and a broadcast
        // sent before that would not reach it. The first page request is the SORT_ACTION broadcast
        // sent one second later; in CATAGORY_TYPE_SEARCH_AUTO onResume's reloadAutoSearch sends it.
        if (!category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH_AUTO")) {
            Handler handler1 = new Handler();
            handler1.postDelayed(new Runnable() {

                @Override
                public void run() {
                    sendSortBroadcast();
                }
            }, 1000);
        }

        // Start with every panel closed; this also posts the first tab label update.
        this.showSortPanelFor("SORT_TYPE_EMPTY");

        this.loadCourseTags();

    }

    /**
     * Requests course tags on the shared thread pool. onError, onSuccess, onStart and onProgress
     * each rebuild the category menu from locally stored tags, so the menu is filled whether or
     * not the request succeeds and may be rebuilt more than once.
     */
    public void loadCourseTags() {
        HjMainActivity.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MoocApi.getCourseTags(null, new ResultCallback() {
                    @Override
                    public void onError(Exception e) {
                        loadTagCategories();
                    }

                    @Override
                    public void onResponse(Object obj) {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                        loadTagCategories();
                    }

                    @Override
                    public void onStart() {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activityContext.getResources().getString(R.string.str_net_exception));
                        loadTagCategories();
                    }

                    @Override
                    public void onProgress(int percent) {
                        loadTagCategories();
                    }
                });
            }

        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    

    /**
     * Last search text taken from the Intent. requestCourses sends it as the search term, and
     * resetSearchInput puts it back into the box. Null means no keyword.
     */
    private String keyword;

    /**
     * Returns the toolbar to browse mode: the button shows and is tagged with the search string,
     * the back arrow returns, and the history panel hides. onClick compares the tag, not the shown
     * text, to choose the button's action.
     */
    private void resetSearchButton() {
        this.searchButton.setText(getResources().getString(R.string.str_search));
        this.searchButton.setTag(getResources().getString(R.string.str_search));
        this.backButton.setVisibility(View.VISIBLE);
        this.searchHistoryPanel.setVisibility(View.GONE);
    }

    /**
     * Switches the toolbar to input mode, with a cancel button and no back arrow, and always shows
     * the history panel. The "more" footer appears only when at least one search is saved;
     * otherwise the list is set to empty.
     */
    private void showSearchHistory() {
        this.searchButton.setText(getResources().getString(R.string.str_cancel));
        this.searchButton.setTag(getResources().getString(R.string.str_cancel));
        this.backButton.setVisibility(View.GONE);

        if (this.searchHistories != null && this.searchHistories.size() > 0) {
            this.searchHistoryPanel.setVisibility(View.VISIBLE);
            this.searchHistoryMore.setVisibility(View.VISIBLE);
            this.searchHistoryAdapter.setItems(this.searchHistories);
            this.searchHistoryAdapter.notifyDataSetChanged();
        } else {
            this.searchHistoryPanel.setVisibility(View.VISIBLE);
            this.searchHistoryMore.setVisibility(View.GONE);
            this.searchHistoryAdapter.setItems(new ArrayList<SearchBean>());
            this.searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves input mode: drops focus, hides the keyboard and returns to browse mode. When a
     * keyword is active, the box is reset to it with the cursor at its end, which replaces any
     * edited but unsubmitted text. Without one, the typed text stays.
     */
    private void resetSearchInput(EditText editText) {
        editText.setGravity(Gravity.START);
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        this.resetSearchButton();
        if (!TextUtils.isEmpty(this.keyword)) {
            this.searchEdit.setText(this.keyword);
            this.searchEdit.setSelection(this.keyword.length());
        }
    }

    /**
     * Enters input mode. The keyboard request is posted so that it runs after the current event,
     * once the box holds focus. The cursor moves to the end of the existing text.
     */
    private void showSearchInput(final EditText editText) {
        editText.requestFocus();
        editText.setGravity(Gravity.START);
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(editText, 0);
            }

        });
        editText.setSelection(editText.getText().length());

        this.showSearchHistory();
    }

    /**
     * Binds the toolbar search box. The IME search key submits, gaining focus enters input mode,
     * and losing focus leaves it. Text passes through a 32-character LengthLimitWatcher, and the
     * history list is filled from stored searches.
     */
    private void initSearchViews() {
        this.searchContainer = (RelativeLayout) findViewById(R.id.tags_course_search);

        this.searchButton = (TextView) findViewById(R.id.tv_toolbar_search);
        this.searchEdit = (EditText) findViewById(R.id.et_toolbar_edit);
        this.clearButton = (ImageView) findViewById(R.id.iv_toolbar_clear);
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.searchIcon = (ImageView) findViewById(R.id.iv_toolbar_search);

        this.searchButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);

        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                                    .getSystemService(INPUT_METHOD_SERVICE);

                            imm.showSoftInput(searchEdit, 0);
                        }

                    });
                    searchEdit.setSelection(searchEdit.getText().length());
                    showSearchHistory();
                } else {
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext()
                            .getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

                    resetSearchButton();
                }
            }
        });

        // The null views mean no remaining-characters counter is shown.
        this.searchEdit.addTextChangedListener(new LengthLimitWatcher(32, null, null));

        this.searchEdit.setOnClickListener(this);

        this.searchHistoryPanel = (LinearLayout) findViewById(R.id.rl_search_history);
        // An empty listener makes the panel clickable, so taps on its blank area are consumed
        // instead of reaching the views beneath it.
        this.searchHistoryPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // searchHistoryPanel must already be assigned, because both calls change its visibility.
        // keyword is still null at this point, so the box is left as it is.
        this.resetSearchButton();
        this.resetSearchInput(this.searchEdit);

        this.searchHistoryList = (RecyclerView) findViewById(R.id.rv_search_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchHistoryList.setLayoutManager(layoutManager);

        // Loaded once here; SearchReceiver replaces the list after each change.
        this.searchHistories = SearchHistory.getCourseSearches(HJApplication.getAppContext());
        this.searchHistoryAdapter = new SearchHistoryAdapter(activityContext, this.searchHistories,
                this.searchHistoryClickListener, this.searchHistoryActionListener);
        this.searchHistoryList.setAdapter(this.searchHistoryAdapter);

        this.clearAllButton = (TextView) findViewById(R.id.tv_search_clear_all);
        this.clearAllButton.setOnClickListener(this);
        this.searchHistoryMore = (RelativeLayout) findViewById(R.id.rl_search_history_more);
    }

    /**
     * Builds six point-range options, in which progress is the lower bound and total the upper
     * bound sent to the server. For example, the third option sends 50 to 100 and the first sends
     * 0 to 0. Calling it again rebuilds the list with nothing checked.
     */
    private void initScoreOptions() {
        if (this.scoreOptions == null) {
            this.scoreOptions = new ArrayList<StatusBean>();
        }
        this.scoreOptions.clear();

        StatusBean item0 = new StatusBean();
        item0.name = "免费";
        item0.checked = false;
        item0.progress = 0;
        item0.total = 0;
        this.scoreOptions.add(item0);

        StatusBean item1 = new StatusBean();
        item1.name = "50积分以下";
        item1.checked = false;
        item1.progress = 1;
        item1.total = 50;
        this.scoreOptions.add(item1);

        StatusBean item2 = new StatusBean();
        item2.name = "50～100积分";
        item2.checked = false;
        item2.progress = 50;
        item2.total = 100;
        this.scoreOptions.add(item2);

        StatusBean item3 = new StatusBean();
        item3.name = "100～200积分";
        item3.checked = false;
        item3.progress = 100;
        item3.total = 200;
        this.scoreOptions.add(item3);

        StatusBean item4 = new StatusBean();
        item4.name = "200～500积分";
        item4.checked = false;
        item4.progress = 200;
        item4.total = 500;
        this.scoreOptions.add(item4);

        StatusBean item5 = new StatusBean();
        item5.name = "500积分以上";
        item5.checked = false;
        item5.progress = 500;
        item5.total = 5000000;
        this.scoreOptions.add(item5);

        // allScoreOption is not added to scoreOptions, so the grid never shows it. It spans 0 to
        // 5000000, the same range requestCourses uses without a filter, and its name becomes the
        // score tab label.
        this.allScoreOption = new StatusBean();
        this.allScoreOption.name = "积分筛选";
        this.allScoreOption.progress = 0;
        this.allScoreOption.total = 5000000;
        this.scoreFilter = this.allScoreOption;
    }

    /**
     * Rebuilds the first-level category list: the local child tags, with a "全部" entry inserted at
     * index 0 and marked selected. That entry has an empty tagId. CategoryAdapter checks for the
     * empty id to apply it directly, and requestCourses turns it into no tag filter. The rebuild
     * is posted to the handler, so it runs on the main thread even when this is called
     * from a network callback.
     */
    private void loadTagCategories() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                categoryTags.clear();
                categoryTags = TagDao.getLocalChildTags();

                allTag = new TagBean();
                allTag.tagId = "";
                allTag.tagName = "全部";
                allTag.downloadStatus = true;
                categoryTags.add(0, allTag);

                // The refresh message then marks index 0 as selected and empties the second level.
                handler.obtainMessage(REFRESH_CATEGORY_1ST_MESSAGE).sendToTarget();
            }
        });
    }

    /**
     * Posts the network-error toast through the handler because it is called from the request
     * callback.
     */
    private void showNetException() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        activityContext.getResources().getString(R.string.str_net_exception));
            }
        });
    }

    /**
     * Binds the dropdown contents, all hidden until a tab is opened: the five sort rows, the
     * first-level category list with its second-level grid, and the point-range grid with its
     * reselect and select buttons.
     */
    private void initSortViews() {
        sortSwitcher = (ViewAnimator) findViewById(R.id.switcher);
        sortSwitcher.setOnClickListener(this);
        sortSwitcher.setVisibility(View.GONE);

        sortPanel = (RelativeLayout) findViewById(R.id.rl_sort_general_impl);
        sortPanel.setVisibility(View.GONE);

        sortDefaultItem = (RelativeLayout) findViewById(R.id.rl_sort_general_impl_default);
        sortDefaultItem.setOnClickListener(this);

        sortHotItem = (RelativeLayout) findViewById(R.id.rl_sort_general_impl_hot_high);
        sortHotItem.setOnClickListener(this);

        sortNewestItem = (RelativeLayout) findViewById(R.id.rl_sort_genernal_impl_newest_high);
        sortNewestItem.setOnClickListener(this);

        sortLow2HighItem = (RelativeLayout) findViewById(R.id.rl_sort_general_impl_score_low2high);
        sortLow2HighItem.setOnClickListener(this);

        sortHigh2LowItem = (RelativeLayout) findViewById(R.id.rl_sort_general_impl_score_high2low);
        sortHigh2LowItem.setOnClickListener(this);

        sortDefaultPic = findViewById(R.id.view_sort_general_impl_default_pic);
        sortDefaultName = (TextView) findViewById(R.id.tv_sort_general_impl_default_name);

        sortHotPic = findViewById(R.id.view_sort_general_impl_hot_high_pic);
        sortHotName = (TextView) findViewById(R.id.tv_sort_general_impl_hot_high_name);

        sortNewestPic = findViewById(R.id.view_sort_genernal_impl_newest_high_pic);
        sortNewestName = (TextView) findViewById(R.id.tv_sort_genernal_impl_newest_high_name);

        sortLow2HighPic = findViewById(R.id.view_sort_general_impl_score_low2high_pic);
        sortLow2HighName = (TextView) findViewById(R.id.tv_sort_general_impl_score_low2high_name);

        sortHigh2LowPic = findViewById(R.id.view_sort_general_impl_score_high2low_pic);
        sortHigh2LowName = (TextView) findViewById(R.id.tv_sort_general_impl_score_high2low_name);

        categoryPanel = (LinearLayout) findViewById(R.id.ll_sort_category_impl);
        categoryPanel.setVisibility(View.GONE);

        categoryList = (RecyclerView) findViewById(R.id.rv_category);
        categoryGrid = (GridView) findViewById(R.id.gv_category);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryList.setLayoutManager(layoutManager);

        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        secondTagAdapter = new SecondTagAdapter(HJApplication.getAppContext());
        categoryGrid.setAdapter(this.secondTagAdapter);
        // Marks the entry whose tagId matches the clicked one, compared ignoring case, clears the
        // rest and applies it as the filter. The "全部" child carries its parent's id, so choosing
        // it filters by the parent tag.
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagBean tagBean = CourseMoreActivity.this.secondTags.get(position);
                for (TagBean tagData : CourseMoreActivity.this.secondTags) {
                    if (!tagData.tagId.equalsIgnoreCase(tagBean.tagId)) {
                        tagData.downloadStatus = false;
                    } else {
                        tagData.downloadStatus = true;
                    }
                }

                selectedTag = tagBean;
                secondTagAdapter.notifyDataSetChanged();
                selectTag(selectedTag);
            }
        });

        scorePanel = (RelativeLayout) findViewById(R.id.rl_sort_score_impl);
        scorePanel.setVisibility(View.GONE);

        scoreReselectButton = (TextView) findViewById(R.id.tv_sort_score_reselect);
        scoreSelectButton = (TextView) findViewById(R.id.tv_sort_score_select);
        scoreReselectButton.setVisibility(View.INVISIBLE);
        scoreReselectButton.setOnClickListener(this);
        scoreSelectButton.setOnClickListener(this);

        scoreGrid = (GridView) findViewById(R.id.gv_score);
        scoreAdapter = new ScoreAdapter(HJApplication.getAppContext());
        scoreGrid.setAdapter(this.scoreAdapter);
        // Toggles the clicked option and clears all others, so at most one option is checked, and
        // clicking a checked option leaves none checked. Nothing is applied until the select
        // button is pressed.
        scoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatusBean statusBean = CourseMoreActivity.this.scoreOptions.get(position);
                statusBean.checked = !statusBean.checked;
                for (StatusBean statusData : CourseMoreActivity.this.scoreOptions) {
                    if (statusData != statusBean) {
                        statusData.checked = false;
                    }
                }
                scoreAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds the three tab headers; a click on one opens its panel through showSortPanelFor.
     */
    private void initSortTabs() {
        sortGeneralLayout = (RelativeLayout) findViewById(R.id.rl_sort_general);
        sortGeneralText = (TextView) findViewById(R.id.tv_sort_general);
        sortGeneralIcon = (ImageView) findViewById(R.id.iv_sort_general);

        sortCategoryLayout = (RelativeLayout) findViewById(R.id.rl_sort_category);
        sortCategoryText = (TextView) findViewById(R.id.tv_sort_category);
        sortCategoryIcon = (ImageView) findViewById(R.id.iv_sort_category);

        sortScoreLayout = (RelativeLayout) findViewById(R.id.rl_sort_score);
        sortScoreText = (TextView) findViewById(R.id.tv_sort_score);
        sortScoreIcon = (ImageView) findViewById(R.id.iv_sort_score);

        sortGeneralLayout.setOnClickListener(this);
        sortCategoryLayout.setOnClickListener(this);
        sortScoreLayout.setOnClickListener(this);
    }

    /**
     * Sets up the course list with HomeListAdapter, a divider and an EndlessScrollListener.
     * loadPage adds a loading footer and fetches the page. notifyScrolledToEnd removes the footer
     * and, once the end is reached, adds a finished marker.
     */
    private void initCourseList() {
        courseList = (RecyclerView) findViewById(R.id.rv_course_more);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activityContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseList.setLayoutManager(layoutManager);

        courseAdapter = new HomeListAdapter(activityContext);
        courseAdapter.setListener(this.tagClickListener);
        courseList.setAdapter(courseAdapter);
        courseList.addItemDecoration(new DividerItemDecoration(activityContext, 1));

        pager = new EndlessScrollListener(layoutManager, activityContext, courseList) {
            @Override
            public void loadPage(final int page, final int pageSize) {
                // The footer is added in a posted Runnable so the adapter is not changed inside
                // the scroll callback that called loadPage, which RecyclerView does not allow.
                courseList.post(new Runnable() {
                    @Override
                    public void run() {
                        courseAdapter.addLoadMore();
                    }
                });

                loadCourses(page, pageSize);
            }

            @Override
            public void notifyScrolledToEnd(boolean scrollToEnd) {
                courseAdapter.removeLoadFooter();
                if (scrollToEnd) {
                    courseAdapter.addLoadFinished();
                }
            }
        };

        courseList.addOnScrollListener(pager);

        // The course count bar stays hidden until a non-empty result arrives.
        this.courseStatisLayout = (RelativeLayout) findViewById(R.id.rl_course_number_statis);
        this.courseNumberText = (TextView) findViewById(R.id.tv_course_number);
        this.courseStatisLayout.setVisibility(View.GONE);
    }

    /**
     * Copies the launch Intent's extras into the filter fields. Every filter action writes extras
     * and loadCourses calls this first, so the Intent holds the current filter. Only the extra
     * that belongs to the category is read. selectedTag, scoreFilter and keyword otherwise keep
     * their earlier values, so a tag chosen before a sort change still filters the next load.
     */
    private void readIntentParams() {
        sort = getIntent().getStringExtra("sort");
        category = getIntent().getStringExtra("catagory");

        // sortDesc: 1 descending, 0 ascending; sortField: 0 time, 1 purchases, 2 price, -1 none
        if (sort.equalsIgnoreCase("SORT_DEFAULT")) {

            if (this.defaultSort.equalsIgnoreCase("SORT_NEWEST")) {
                sortDesc = 1;
                sortField = 0;

            } else if (this.defaultSort.equalsIgnoreCase("SORT_HOT")) {

                sortDesc = 1;
                sortField = 1;

            } else if (this.defaultSort.equalsIgnoreCase("SORT_LOW2HIGH")) {
                sortDesc = 0;
                sortField = 2;
            } else if (this.defaultSort.equalsIgnoreCase("SORT_HIGH2LOW")) {
                sortDesc = 1;
                sortField = 2;
            } else {
                // Any unrecognised value, including a defaultSort that is itself SORT_DEFAULT,
                // means ascending with no sort field.
                sortDesc = 0;
                sortField = -1;
            }

        } else {

            if (sort.equalsIgnoreCase("SORT_NEWEST")) {
                sortDesc = 1;
                sortField = 0;

            } else if (sort.equalsIgnoreCase("SORT_HOT")) {

                sortDesc = 1;
                sortField = 1;

            } else if (sort.equalsIgnoreCase("SORT_LOW2HIGH")) {
                sortDesc = 0;
                sortField = 2;
            } else if (sort.equalsIgnoreCase("SORT_HIGH2LOW")) {
                sortDesc = 1;
                sortField = 2;
            } else {
                sortDesc = 0;
                sortField = -1;
            }

        }

        // CATAGORY_TAGID reads the tag that selectTag stored. CATAGORY_TYPE_SEARCH_AUTO reads
        // nothing and reuses the current fields.
        if (category.equalsIgnoreCase("CATAGORY_TAGID")) {
            selectedTag = (TagBean) getIntent().getSerializableExtra("TAG_BEAN");

        } else if (category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH")) {
            this.keyword = getIntent().getStringExtra("KEYWORD");

        } else if (category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH_AUTO")) {

        } else if (category.equalsIgnoreCase("CATAGORY_SCORE")) {
            // Reads the range stored by sortByScore.
            scoreFilter = (StatusBean) getIntent().getSerializableExtra("TAG_SCORE");
        }
        // A keyword that is non-null but empty is replaced by the trimmed search box text. A null
        // keyword stays null, and loadCourses then skips the request under CATAGORY_TYPE_SEARCH.
        if (this.keyword != null && TextUtils.isEmpty(this.keyword)) {
            this.keyword = this.searchEdit.getText().toString().trim();
        }

    }

    /**
     * Under CATAGORY_TYPE_SEARCH_AUTO, restarts the list on every resume with the current fields;
     * other categories are left untouched.
     */
    private void reloadAutoSearch() {
        if (category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH_AUTO")) {
            hideSortPanel();
            getIntent().putExtra("catagory", "CATAGORY_TYPE_SEARCH_AUTO");
            pager.resetPage();
            courses.clear();
            this.sendSortBroadcast();
        }
    }

    /**
     * Applies the launch sort by writing SORT_DEFAULT, which readIntentParams maps through
     * defaultSort, under CATAGORY_GENERAL. Like every sort action, it closes the panel, records
     * the choice in the Intent, and resets paging and clears courses before broadcasting.
     * SortReceiver therefore loads from the reset page into an empty list.
     */
    private void sortByDefault() {
        hideSortPanel();

        getIntent().putExtra("sort", "SORT_DEFAULT");
        getIntent().putExtra("catagory", "CATAGORY_GENERAL");

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * Stores the range as the TAG_SCORE extra under CATAGORY_SCORE, the only category in which
     * readIntentParams reads that extra.
     */
    private void sortByScore(StatusBean statusBean) {
        hideSortPanel();
        getIntent().putExtra("TAG_SCORE", statusBean);
        getIntent().putExtra("catagory", "CATAGORY_SCORE");

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * CATAGORY_GENERAL with SORT_NEWEST, which readIntentParams turns into sortDesc 1 and
     * sortField 0.
     */
    private void sortByNewest() {
        hideSortPanel();

        getIntent().putExtra("catagory", "CATAGORY_GENERAL");
        getIntent().putExtra("sort", "SORT_NEWEST");

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * CATAGORY_GENERAL with SORT_HOT, which readIntentParams turns into sortDesc 1 and sortField
     * 1.
     */
    private void sortByHot() {
        hideSortPanel();

        getIntent().putExtra("sort", "SORT_HOT");
        getIntent().putExtra("catagory", "CATAGORY_GENERAL");

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * CATAGORY_GENERAL with SORT_HIGH2LOW, which readIntentParams turns into sortDesc 1 and
     * sortField 2.
     */
    private void sortByHigh2Low() {
        hideSortPanel();
        getIntent().putExtra("catagory", "CATAGORY_GENERAL");
        getIntent().putExtra("sort", "SORT_HIGH2LOW");

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * CATAGORY_GENERAL with SORT_LOW2HIGH, which readIntentParams turns into sortDesc 0 and
     * sortField 2.
     */
    private void sortByLow2High() {
        hideSortPanel();
        getIntent().putExtra("catagory", "CATAGORY_GENERAL");
        getIntent().putExtra("sort", "SORT_LOW2HIGH");

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * Applies a category tag by storing it as the TAG_BEAN extra under CATAGORY_TAGID and
     * reloading. It is called from the first-level "全部" entry and from the second-level grid.
     */
    public void selectTag(TagBean tag) {
        hideSortPanel();
        getIntent().putExtra("catagory", "CATAGORY_TAGID");
        getIntent().putExtra("TAG_BEAN", tag);

        pager.resetPage();
        courses.clear();
        this.sendSortBroadcast();
    }

    /**
     * Makes the named panel the only visible one inside the switcher and opens the switcher if it
     * is closed; choosing another tab while it is open just swaps the panel. SORT_TYPE_EMPTY hides
     * everything at once, without animation. Any other name changes no visibility but still
     * becomes sortType.
     */
    private void showSortPanelFor(String sortTypeName) {
        this.sortType = sortTypeName;

        if (this.sortType.equalsIgnoreCase("SORT_TYPE_GENERAL")) {

            sortPanel.setVisibility(View.VISIBLE);
            categoryPanel.setVisibility(View.GONE);
            scorePanel.setVisibility(View.GONE);
            this.showSortPanel();

        } else if (this.sortType.equalsIgnoreCase("SORT_TYPE_CATEGORY")) {

            sortPanel.setVisibility(View.GONE);
            categoryPanel.setVisibility(View.VISIBLE);
            scorePanel.setVisibility(View.GONE);
            this.showSortPanel();

        } else if (sortType.equalsIgnoreCase("SORT_TYPE_SCORE")) {

            sortPanel.setVisibility(View.GONE);
            categoryPanel.setVisibility(View.GONE);
            scorePanel.setVisibility(View.VISIBLE);
            this.showSortPanel();

        } else if (sortType.equalsIgnoreCase("SORT_TYPE_EMPTY")) {

            sortPanel.setVisibility(View.GONE);
            categoryPanel.setVisibility(View.GONE);
            scorePanel.setVisibility(View.GONE);
            sortSwitcher.setVisibility(View.GONE);
            this.sortPanelOpen = false;
        }

        // The labels update through the handler, after the current click has been handled.
        handler.obtainMessage(UPDATE_SORT_LABEL_MESSAGE).sendToTarget();
        AppUtils.hideKeyboard(this.activityContext, this.searchEdit);
    }

    /**
     * Colours the active tab, points its arrow up while the panel is open and greys the other
     * tabs. It then sets the tab texts: the current sort's name, the score filter's name and the
     * selected tag's name.
     */
    private void updateSortLabels() {
        if (sortType.equalsIgnoreCase("SORT_TYPE_EMPTY")) {
            sortGeneralText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortGeneralIcon.setImageResource(R.drawable.screen_unselected_down);

            sortCategoryText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortCategoryIcon.setImageResource(R.drawable.screen_unselected_down);

            sortScoreText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortScoreIcon.setImageResource(R.drawable.screen_unselected_down);

            // With no active tab an open panel is closed too; its close animation posts this
            // update again.
            if (this.sortPanelOpen) {
                this.hideSortPanel();
            }

        } else if (sortType.equalsIgnoreCase("SORT_TYPE_GENERAL")) {

            if (this.sortPanelOpen) {
                sortGeneralIcon.setImageResource(R.drawable.screen_selected_up);
            } else {
                sortGeneralIcon.setImageResource(R.drawable.screen_selected_down);
            }
            sortGeneralText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));

            sortCategoryText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortCategoryIcon.setImageResource(R.drawable.screen_unselected_down);

            sortScoreText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortScoreIcon.setImageResource(R.drawable.screen_unselected_down);

        } else if (sortType.equalsIgnoreCase("SORT_TYPE_CATEGORY")) {

            if (this.sortPanelOpen) {
                sortCategoryIcon.setImageResource(R.drawable.screen_selected_up);
            } else {
                sortCategoryIcon.setImageResource(R.drawable.screen_selected_down);
            }

            sortGeneralText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortGeneralIcon.setImageResource(R.drawable.screen_unselected_down);

            sortCategoryText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));

            sortScoreText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortScoreIcon.setImageResource(R.drawable.screen_unselected_down);

        } else if (sortType.equalsIgnoreCase("SORT_TYPE_SCORE")) {

            if (this.sortPanelOpen) {
                sortScoreIcon.setImageResource(R.drawable.screen_selected_up);
            } else {
                sortScoreIcon.setImageResource(R.drawable.screen_selected_down);
            }

            sortGeneralText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortGeneralIcon.setImageResource(R.drawable.screen_unselected_down);

            sortCategoryText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            sortCategoryIcon.setImageResource(R.drawable.screen_unselected_down);

            sortScoreText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
        }

        // An unrecognised sort leaves the general tab text as it was.
        if (sort.equalsIgnoreCase("SORT_DEFAULT")) {
            sortGeneralText.setText(this.getString(R.string.str_sort_general));

        } else if (sort.equalsIgnoreCase("SORT_HOT")) {
            sortGeneralText.setText(this.getString(R.string.str_sort_hot));

        } else if (sort.equalsIgnoreCase("SORT_NEWEST")) {
            sortGeneralText.setText(this.getString(R.string.str_newest_high));

        } else if (sort.equalsIgnoreCase("SORT_LOW2HIGH")) {
            sortGeneralText.setText(this.getString(R.string.str_sort_low2high));

        } else if (sort.equalsIgnoreCase("SORT_HIGH2LOW")) {
            sortGeneralText.setText(this.getString(R.string.str_sort_high2low));
        }

        if (this.scoreFilter != null && !TextUtils.isEmpty(this.scoreFilter.name)) {
            sortScoreText.setText(this.scoreFilter.name);
        }

        if (this.selectedTag != null && !TextUtils.isEmpty(this.selectedTag.tagName)) {
            // A "全部" entry is labelled by looking up its tagId. The second-level one carries its
            // parent's id and so shows the parent's name. When no tag is found, the generic
            // category label is used.
            if (!this.selectedTag.tagName.equalsIgnoreCase("全部")) {
                sortCategoryText.setText(this.selectedTag.tagName);
            } else {
                TagBean tagBean = TagDao.findTag(HJApplication.getAppContext(),
                        this.selectedTag.tagId);
                if (tagBean != null && !TextUtils.isEmpty(tagBean.tagName)) {
                    sortCategoryText.setText(tagBean.tagName);
                } else {
                    sortCategoryText.setText(getResources().getString(R.string.str_sort_category));
                }

            }
        }
    }

    /**
     * Resets all five sort rows to a white background, a hidden marker and grey text, then
     * highlights the row that matches sort. An unrecognised sort leaves none highlighted.
     */
    private void updateSortHighlight() {
        sortDefaultItem.setBackgroundColor(getResources().getColor(R.color.white));
        sortHotItem.setBackgroundColor(getResources().getColor(R.color.white));
        sortNewestItem.setBackgroundColor(getResources().getColor(R.color.white));
        sortLow2HighItem.setBackgroundColor(getResources().getColor(R.color.white));
        sortHigh2LowItem.setBackgroundColor(getResources().getColor(R.color.white));

        sortDefaultPic.setVisibility(View.GONE);
        sortHotPic.setVisibility(View.GONE);
        sortNewestPic.setVisibility(View.GONE);
        sortLow2HighPic.setVisibility(View.GONE);
        sortHigh2LowPic.setVisibility(View.GONE);

        sortDefaultName.setTextColor(getResources().getColor(R.color.colorGrey6));
        sortHotName.setTextColor(getResources().getColor(R.color.colorGrey6));
        sortNewestName.setTextColor(getResources().getColor(R.color.colorGrey6));
        sortLow2HighName.setTextColor(getResources().getColor(R.color.colorGrey6));
        sortHigh2LowName.setTextColor(getResources().getColor(R.color.colorGrey6));

        if (sort.equalsIgnoreCase("SORT_DEFAULT")) {
            sortDefaultItem.setBackgroundColor(getResources().getColor(R.color.colorSortBg));

            sortDefaultPic.setVisibility(View.VISIBLE);
            sortDefaultName.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
        } else if (sort.equalsIgnoreCase("SORT_HOT")) {
            sortHotItem.setBackgroundColor(getResources().getColor(R.color.colorSortBg));

            sortHotPic.setVisibility(View.VISIBLE);
            sortHotName.setTextColor(getResources().getColor(R.color.colorAssessActionPass));

        } else if (sort.equalsIgnoreCase("SORT_NEWEST")) {
            sortNewestItem.setBackgroundColor(getResources().getColor(R.color.colorSortBg));

            sortNewestPic.setVisibility(View.VISIBLE);
            sortNewestName.setTextColor(getResources().getColor(R.color.colorAssessActionPass));

        } else if (sort.equalsIgnoreCase("SORT_HIGH2LOW")) {
            sortHigh2LowItem.setBackgroundColor(getResources().getColor(R.color.colorSortBg));

            sortHigh2LowPic.setVisibility(View.VISIBLE);
            sortHigh2LowName.setTextColor(getResources().getColor(R.color.colorAssessActionPass));

        } else if (sort.equalsIgnoreCase("SORT_LOW2HIGH")) {
            sortLow2HighItem.setBackgroundColor(getResources().getColor(R.color.colorSortBg));

            sortLow2HighPic.setVisibility(View.VISIBLE);
            sortLow2HighName.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
        }

    }

    /**
     * Runs after loadTagCategories. It marks the entry at index 0 as selected and replaces
     * secondTags with a new empty list, so the grid shows nothing until a first-level tag is
     * clicked. An empty categoryTags leaves everything unchanged.
     */
    private void refreshCategoryTags() {
        if (categoryTags.size() > 0) {
            TagBean tagBean = categoryTags.get(0);
            tagBean.downloadStatus = true;
            categoryAdapter.notifyDataSetChanged();

            String fatherId = categoryTags.get(0).tagId;
            secondTags = new ArrayList<TagBean>();

            if (secondTags != null && secondTags.size() > 0) {
                TagBean item = new TagBean();
                item.tagName = "全部";
                item.tagId = categoryTags.get(0).tagId;
                item.fatherId = categoryTags.get(0).fatherId;
                item.hasSons = categoryTags.get(0).hasSons;
                item.token = categoryTags.get(0).token;
                item.level = categoryTags.get(0).level;
                item.downloadStatus = categoryTags.get(0).downloadStatus;
                secondTagAdapter.notifyDataSetChanged();
            } else {
                secondTagAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads through SortReceiver instead of calling loadCourses directly, so a load only happens
     * while the receiver is registered, between onResume and onPause.
     */
    private void sendSortBroadcast() {
        Intent intent = new Intent(SortReceiver.SORT_ACTION);
        this.sendBroadcast(intent);
    }

    /**
     * Re-reads the Intent, posts the sort row highlight and requests one page. Every known
     * category passes the same fields. CATAGORY_TYPE_SEARCH requests only when a keyword is set,
     * and an unknown category requests nothing.
     */
    private void loadCourses(int page, int pageSize) {
        this.readIntentParams();

        handler.obtainMessage(UPDATE_SORT_HIGHLIGHT_MESSAGE).sendToTarget();

        if (category.equalsIgnoreCase("CATAGORY_SCORE")) {
            this.requestCourses(page, pageSize, keyword, scoreFilter, selectedTag);

        } else if (category.equalsIgnoreCase("CATAGORY_TAGID")) {
            this.requestCourses(page, pageSize, keyword, scoreFilter, selectedTag);

        } else if (category.equalsIgnoreCase("CATAGORY_GENERAL")) {
            this.requestCourses(page, pageSize, keyword, scoreFilter, selectedTag);

        } else if (category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH")) {

            if (this.keyword != null) {
                this.requestCourses(page, pageSize, keyword, scoreFilter, selectedTag);
            }
        } else if (category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH_AUTO")) {
            this.requestCourses(page, pageSize, keyword, scoreFilter, selectedTag);
        }

    }

    /**
     * Turns the filter fields into MoocApi.getCourseListByOrder arguments and appends the result
     * to courses. The offset is page times 10, so page 2 starts at 20. The point range runs from
     * scoreFilter's progress to its total, or 0 to 5000000 without a filter. The tag id is empty
     * unless tagBean has one, and the keyword fills two argument positions.
     */
    private void requestCourses(int page, int pageSize, final String keyword, StatusBean scoreFilter, TagBean tagBean) {
        String token = AppUtils.getUserToken();
        final ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onError(Exception e) {
                // Even on error the list is refreshed, so the loading footer goes away and an
                // empty list shows the no-data row.
                Message message = handler.obtainMessage(REFRESH_COURSE_MESSAGE);
                message.arg1 = CourseMoreActivity.this.courses.size() - 1;
                handler.sendMessage(message);
                showNetException();
            }

            @Override
            public void onResponse(Object obj) {

            }

            @Override
            public void onSuccess(Object obj) {
                CourseList courseList = (CourseList) obj;
                List<Course> coursedata = courseList.courses;

                // The server's total is kept in the pager; refreshCourseList formats it into the
                // course count.
                CourseMoreActivity.this.pager.setTotalItemCount(courseList.total);
                // Index of the last course before this page is appended: 9 when 10 are already
                // loaded, and -1 for an empty list.
                int startIndex = CourseMoreActivity.this.courses.size() - 1;

                for (Course courseData : coursedata) {
                    CourseMoreActivity.this.courses.add(courseData);
                }

                Message message = handler.obtainMessage(REFRESH_COURSE_MESSAGE);
                message.arg1 = startIndex;
                handler.sendMessage(message);

                // Each successful load saves the keyword to the search history and broadcasts
                // SEARCH_ACTION, so SearchReceiver reloads the history list.
                SearchHistory.addCourseSearch(null, keyword);
                Intent intent = new Intent(SearchReceiver.SEARCH_ACTION);
                activityContext.sendBroadcast(intent);

            }

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        activityContext.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int percent) {

            }
        };
        int startIndex = page * 10;
        int mintagId = 0;
        int maxtagId = 5000000;
        String tagId = "";

        if (scoreFilter != null) {
            mintagId = scoreFilter.progress;
            maxtagId = scoreFilter.total;
        }

        if (tagBean != null && !TextUtils.isEmpty(tagBean.tagId)) {
            tagId = tagBean.tagId;
        }

        MoocApi.getCourseListByOrder(activityContext, token, startIndex, pageSize, sortDesc, sortField, 3, keyword, keyword,
                2, mintagId,
                maxtagId, tagId, resultCallback);
    }

    /**
     * Rebuilds the whole adapter list from courses after removing the loading footer. Loaded
     * courses are shown with the formatted total. An empty result hides the count bar and shows a
     * single item with code 1120 holding the no-data text. An UpdateEvent is then posted on
     * EventBus.
     */
    private void refreshCourseList(int startIndex) {

        this.courseAdapter.removeLoadFooter();

        if (this.courses != null && this.courses.size() > 0) {
            List<Payload> items = buildCourseItems();
            this.courseAdapter.setItems(items);
            this.courseAdapter.notifyDataSetChanged();

            String courseNumberInfo = String.format(getResources().getString(R.string.str_course_total_num),
                    pager.getTotalItemCount());

            this.courseNumberText.setText(courseNumberInfo);
            this.courseStatisLayout.setVisibility(View.VISIBLE);

        } else {
            this.courseStatisLayout.setVisibility(View.GONE);

            List<Payload> items = new ArrayList<Payload>();
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = activityContext.getResources().getString(R.string.str_no_datum);
            items.add(payload);
            this.courseAdapter.setItems(items);
            this.courseAdapter.notifyDataSetChanged();
        }

        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.UpdateKind.UPDATE));
    }

    /**
     * Handler entry for REFRESH_COURSE_MESSAGE; arg1 carries the index the request callback
     * computed.
     */
    private void handleCourseMessage(Message message) {
        int startIndex = message.arg1;
        this.refreshCourseList(startIndex);
    }

    /**
     * Fills the second-level grid with the children of the clicked first-level tag, headed by a
     * "全部" entry. That entry copies the parent's id, so choosing it filters by the parent. A tag
     * without children shows the "全部" entry alone.
     */
    private void showCategoryTags(Message message) {
        TagBean tagBean = (TagBean) message.getData().getSerializable("TAG_BEAN");

        TagBean item = new TagBean();
        item.tagName = "全部";
        item.tagId = tagBean.tagId;
        item.fatherId = tagBean.fatherId;
        item.hasSons = tagBean.hasSons;
        item.token = tagBean.token;
        item.level = tagBean.level;
        // The "全部" child starts highlighted, since it is the only selected entry when the grid is
        // first filled.
        item.downloadStatus = true;

        secondTags = TagDao.findChildTags(HJApplication.getAppContext(), tagBean.tagId);
        secondTags.add(0, item);
        secondTagAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the switcher with a 100 ms vertical scale from 0 to 1 around the default pivot at the
     * top edge. The switcher becomes visible when the animation starts. sortPanelOpen turns true
     * only at the end, when the labels refresh and the arrow turns up.
     */
    private void showSortPanel() {
        if (!sortPanelOpen) {
            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
            anim.setDuration(100);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    sortSwitcher.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sortPanelOpen = true;
                    handler.obtainMessage(UPDATE_SORT_LABEL_MESSAGE).sendToTarget();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            sortSwitcher.startAnimation(anim);
        }
    }

    /**
     * Reverse of showSortPanel: it scales from 1 to 0 and only at the end hides the switcher,
     * clears sortPanelOpen and refreshes the labels. It does nothing when the panel is already
     * closed.
     */
    private void hideSortPanel() {
        if (sortPanelOpen) {
            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
            anim.setDuration(100);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sortSwitcher.setVisibility(View.GONE);
                    sortPanelOpen = false;

                    handler.obtainMessage(UPDATE_SORT_LABEL_MESSAGE).sendToTarget();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            sortSwitcher.startAnimation(anim);
        }
    }

    /**
     * Registers for SORT_ACTION with high priority through AppUtils; called from onResume.
     */
    public void registerSortReceiver() {
        this.sortReceiver = new SortReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(SortReceiver.SORT_ACTION);

        AppUtils.registerReceiver(this, this.sortReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * any failure is caught and only printed.
     */
    public void unregisterSortReceiver() {
        try {
            if (this.sortReceiver != null) {
                this.unregisterReceiver(this.sortReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When SORT_ACTION arrives, loads pager.currentPage with a page size of 10. Filter actions
     * reset the pager before sending, so this starts the new list.
     */
    public class SortReceiver extends BroadcastReceiver {
        public static final String SORT_ACTION = "cn.com.brirerel.mooc.MESSAGE_SORT";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SORT_ACTION.equals(intent.getAction())) {
                CourseMoreActivity.this.loadCourses(CourseMoreActivity.this.pager.currentPage, 10);
            }
        }
    }

    /**
     * Registers for SEARCH_ACTION with high priority; called from onResume.
     */
    public void registerSearchReceiver() {
        this.searchReceiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(SearchReceiver.SEARCH_ACTION);

        AppUtils.registerReceiver(this, this.searchReceiver, filter);
    }

    /**
     * Same guarded unregister as for SortReceiver; called from onPause.
     */
    public void unregisterSearchReceiver() {
        try {
            if (this.searchReceiver != null) {
                unregisterReceiver(this.searchReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads saved searches after each change: a successful load, a deletion, clear all, or a
     * resume. The "more" footer shows only when at least one entry exists, and a null or empty
     * result is replaced by an empty list.
     */
    public class SearchReceiver extends BroadcastReceiver {
        public static final String SEARCH_ACTION = "cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (SEARCH_ACTION.equals(intent.getAction())) {
                CourseMoreActivity.this.searchHistories = SearchHistory.getCourseSearches(HJApplication.getAppContext());

                if (CourseMoreActivity.this.searchHistories != null && CourseMoreActivity.this.searchHistories.size() > 0) {
                    CourseMoreActivity.this.searchHistoryAdapter.setItems(CourseMoreActivity.this.searchHistories);
                    CourseMoreActivity.this.searchHistoryMore.setVisibility(View.VISIBLE);
                    CourseMoreActivity.this.searchHistoryAdapter.notifyDataSetChanged();
                } else {
                    CourseMoreActivity.this.searchHistories = new ArrayList<SearchBean>();
                    CourseMoreActivity.this.searchHistoryAdapter.setItems(CourseMoreActivity.this.searchHistories);
                    CourseMoreActivity.this.searchHistoryMore.setVisibility(View.GONE);
                    CourseMoreActivity.this.searchHistoryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Wraps each loaded course in a Payload with code 25, the code tagClickListener checks before
     * opening course details.
     */
    private List<Payload> buildCourseItems() {
        List<Payload> results = new ArrayList<Payload>();

        for (Course course : courses) {
            Payload payload = new Payload();
            payload.code = 25; // 事项类型
            payload.data = course; // 事项内容
            results.add(payload);
        }

        return results;
    }

    /**
     * Handles every click this activity registered for, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        v.getId();

        switch (v.getId()) {

            case R.id.iv_toolbar_clear:
                // Clearing the text lets LengthLimitWatcher hide the clear button and restore the
                // default icon.
                this.searchEdit.setText("");
                break;

            case R.id.et_toolbar_edit:
                this.showSearchInput((EditText) v);
                break;

            case R.id.tv_toolbar_search:

                // The button's tag shows the mode. Cancel leaves input mode: the simulated back
                // click finds the history panel open and resets the input. Search enters input
                // mode.
                if (((String) this.searchButton.getTag()).equalsIgnoreCase(getResources().getString(R.string.str_cancel))) {
                    this.backButton.performClick();
                    this.resetSearchInput(this.searchEdit);
                } else if (((String) this.searchButton.getTag()).equalsIgnoreCase(getResources().getString(
                        R.string.str_search))) {
                    this.showSearchInput(this.searchEdit);
                }
                break;

            // Back first closes an open history panel and only finishes the activity when the
            // panel is hidden.
            case R.id.iv_back:
                if (this.searchHistoryPanel.getVisibility() == View.VISIBLE) {
                    this.resetSearchInput(this.searchEdit);
                    this.resetSearchButton();
                } else {
                    finish();
                }
                break;

            case R.id.rl_sort_general:
                this.showSortPanelFor("SORT_TYPE_GENERAL");
                break;

            case R.id.rl_sort_category:
                this.showSortPanelFor("SORT_TYPE_CATEGORY");
                break;

            case R.id.rl_sort_score:
                this.showSortPanelFor("SORT_TYPE_SCORE");
                break;

            // A click that reaches the switcher itself closes the dropdown.
            case R.id.switcher:
                this.hideSortPanel();
                break;

            case R.id.rl_sort_general_impl_default:
                this.sortByDefault();
                break;

            case R.id.rl_sort_genernal_impl_newest_high:
                this.sortByNewest();
                break;

            case R.id.rl_sort_general_impl_hot_high:
                this.sortByHot();
                break;

            case R.id.rl_sort_general_impl_score_high2low:
                this.sortByHigh2Low();
                break;

            case R.id.rl_sort_general_impl_score_low2high:
                this.sortByLow2High();
                break;

            // Unchecks every option without applying anything; the current filter stays until
            // select is pressed.
            case R.id.tv_sort_score_reselect:
                for (StatusBean statusData : CourseMoreActivity.this.scoreOptions) {
                    statusData.checked = false;
                }
                scoreAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_sort_score_select:
                // Applies the checked option, of which the grid handler allows at most one. With
                // none checked, allScoreOption is applied, which removes the range filter.
                StatusBean scoreData = null;
                for (StatusBean statusData : CourseMoreActivity.this.scoreOptions) {
                    if (statusData.checked) {
                        scoreData = statusData;
                        break;
                    }
                }
                if (scoreData != null) {
                    sortByScore(scoreData);
                } else {
                    sortByScore(this.allScoreOption);
                }
                break;

            // Deletes every stored search and broadcasts SEARCH_ACTION, so SearchReceiver empties
            // the list.
            case R.id.tv_search_clear_all:
                SearchHistory.clearCourseSearches(HJApplication.getAppContext());
                Intent intent = new Intent(SearchReceiver.SEARCH_ACTION);
                this.activityContext.sendBroadcast(intent);
                break;
        }
    }

    /**
     * Tapping a saved search puts it into the box with the cursor at its end and submits it; a
     * stored entry with an empty keyword is ignored.
     */
    private OnItemClickListener searchHistoryClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            resetSearchButton();
            String keyword = CourseMoreActivity.this.searchHistoryAdapter.getItems().get(position).keyword;
            if (!TextUtils.isEmpty(keyword)) {
                CourseMoreActivity.this.searchEdit.setText(keyword);
                CourseMoreActivity.this.searchEdit.setSelection(keyword.length());

                CourseMoreActivity.this.submitSearch();
            }
        }
    };

    /**
     * After a deletion, SEARCH_ACTION makes SearchReceiver reload the list. Entries with an empty
     * keyword are not deleted, and other action codes are ignored.
     */
    private ItemActionListener searchHistoryActionListener = new ItemActionListener() {
        @Override
        public void onClick(int itemAction, int position) {
            // 110: delete the history entry at position
            if (itemAction == 110) {
                String keyword = CourseMoreActivity.this.searchHistoryAdapter.getItems().get(position).keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    SearchHistory
                            .deleteCourseSearch(HJApplication.getAppContext(), keyword);

                    Intent intent = new Intent(SearchReceiver.SEARCH_ACTION);
                    activityContext.sendBroadcast(intent);
                }
            }
        }
    };

    /**
     * Opens course details for a clicked course row. The category check passes for each category
     * this activity reads, and rows with other codes, such as the no-data row, do nothing. When
     * AppUtils reports that the Intent cannot be started, a toast is shown instead.
     */
    private OnItemClickListener tagClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (category.equalsIgnoreCase("CATAGORY_TAGID") || category.equalsIgnoreCase("CATAGORY_GENERAL")
                    || category.equalsIgnoreCase("CATAGORY_SCORE") || category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH")
                    || category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH_AUTO")) {
                Payload payload = CourseMoreActivity.this.courseAdapter.getItems().get(position);
                if (payload.code == 25) {
                    Course course = (Course) payload.data;
                    Intent intent = CourseParticularsActivity.createIntent(activityContext, course, null, 99);
                    if (AppUtils.canStartActivity(activityContext, intent, false)) {
                        AppUtils.startActivity(activityContext, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activityContext.getString(R.string.str_cant_start_activity));
                    }
                }
            }

        }
    };

    /**
     * Registers EventBus and both receivers first, because the auto-search reload and the
     * SEARCH_ACTION broadcast below rely on them. Search categories open the input with the
     * keyboard straight away. The history list is refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        this.registerSortReceiver();
        this.registerSearchReceiver();

        if (category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH") || category.equalsIgnoreCase("CATAGORY_TYPE_SEARCH_AUTO")) {
            this.searchEdit.setFocusable(true);
            this.searchEdit.setFocusableInTouchMode(true);
            this.showSearchInput(this.searchEdit);
        } else {
            this.searchEdit.setFocusable(false);
            this.searchEdit.setFocusableInTouchMode(true);
        }

        this.reloadAutoSearch();

        Intent intent = new Intent(SearchReceiver.SEARCH_ACTION);
        activityContext.sendBroadcast(intent);

    }

    /**
     * Undoes onResume. Broadcasts sent while paused are not received, so no load or history
     * refresh happens until the next resume.
     */
    @Override
    protected void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        this.unregisterSortReceiver();
        this.unregisterSearchReceiver();

        super.onPause();
    }

    /**
     * Same rule as the back arrow: an open history panel is closed first, and the screen is left
     * only when the panel is hidden.
     */
    @Override
    public void onBackPressed() {
        if (this.searchHistoryPanel.getVisibility() == View.VISIBLE) {
            this.resetSearchInput(this.searchEdit);
            this.resetSearchButton();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hands the destroyed activity to LeakCanary's RefWatcher, when one is available, so a
     * reference that outlives it is reported. It also stops RecyclerWindowService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RefWatcher refWatcher = HJApplication.getRefWatcher(this.activityContext);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
        this.stopService(new Intent(this.activityContext, RecyclerWindowService.class));
    }

    /**
     * Searches for the trimmed box text: hides the keyboard, restores browse mode, applies the
     * keyword, scrolls to the top and refreshes the tab labels.
     */
    private void submitSearch() {
        AppUtils.hideKeyboard(this.activityContext, this.searchEdit);

        String content = this.searchEdit.getText().toString().trim();
        this.resetSearchButton();

        this.searchKeyword(content);

        this.courseList.scrollToPosition(0);

        handler.obtainMessage(UPDATE_SORT_LABEL_MESSAGE).sendToTarget();

    }

    /**
     * A keyword search drops the other filters. The point range returns to allScoreOption with
     * every option unchecked, and the tag returns to allTag, whose empty tagId means no tag
     * filter. The category menu is rebuilt and sort goes back to defaultSort. The keyword is then
     * written under CATAGORY_TYPE_SEARCH before paging is reset and the load is broadcast.
     */
    private void searchKeyword(String keyword) {
        this.scoreFilter = this.allScoreOption;
        for (StatusBean statusData : CourseMoreActivity.this.scoreOptions) {
            statusData.checked = false;
        }
        scoreAdapter.notifyDataSetChanged();
        this.selectedTag = this.allTag;
        this.loadTagCategories();
        this.sort = this.defaultSort;

        hideSortPanel();
        getIntent().putExtra("catagory", "CATAGORY_TYPE_SEARCH");
        getIntent().putExtra("sort", this.sort);
        getIntent().putExtra("KEYWORD", keyword);

        pager.resetPage();
        courses.clear();

        this.sendSortBroadcast();
    }

    /**
     * Receives every UpdateEvent on the main thread, including the one refreshCourseList posts,
     * and only logs it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadThread(UpdateEvent event) {
        Logger.error("交通云教育_练习测试__", "练习下载完成后，强行刷新界面。");
    }

    /**
     * Static handler that holds the activity through a WeakReference, so queued messages do not
     * keep a destroyed activity alive; once the activity is collected, messages are dropped. Each
     * message code calls exactly one refresh method.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<CourseMoreActivity> activityRef;

        private ActivityHandler(CourseMoreActivity activity) {
            this.activityRef = new WeakReference<CourseMoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseMoreActivity activity = activityRef.get();

            if (activity != null) {
                if (msg.what == REFRESH_COURSE_MESSAGE) {
                    activity.handleCourseMessage(msg);
                } else if (msg.what == UPDATE_SORT_LABEL_MESSAGE) {
                    activity.updateSortLabels();
                } else if (msg.what == REFRESH_CATEGORY_1ST_MESSAGE) {
                    activity.refreshCategoryTags();
                } else if (msg.what == REFRESH_CATEGORY_2ST_MESSAGE) {
                    activity.showCategoryTags(msg);
                } else if (msg.what == UPDATE_SORT_HIGHLIGHT_MESSAGE) {
                    activity.updateSortHighlight();
                }
            }
        }
    }
}
