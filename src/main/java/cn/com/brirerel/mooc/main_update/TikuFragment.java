/*
 * Runs a search screen for exercises. It has a search box with saved history, four question-type
 * filters and a result list that loads more pages on scroll. A search goes from doSearch to
 * startSearch, which resets paging and results and sends a sort broadcast. SortReceiver answers by
 * calling loadPage, and requestSearch asks MoocApi for one page filtered by conditionType. On
 * success the questions are appended to searchResults and RefreshHandler rebuilds the adapter on
 * the main looper. The keyword is then saved, and its broadcast makes SearchResultReceiver reload
 * the history list. Receivers live from onResume to onPause, activity and handler from onAttach,
 * and views from onCreateView.
 */
package cn.com.brirerel.mooc.main_update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.adapter.SearchHistoryAdapter;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.QuestionList;
import cn.com.brirerel.mooc.search.SearchHistory;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * keyword, conditionType and searchResults are shared by every callback below. searchResults grows
 * page by page until startSearch clears it, so all pages shown belong to the last started search.
 */
public class TikuFragment extends LazyFragment {
    /**
     * Makes the network request for a search. startSearch only broadcasts, so a search actually
     * runs only while this receiver is registered, between onResume and onPause.
     */
    public class SortReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.brirerel.mooc.MESSAGE_SORT_TIKU".equals(intent.getAction())) {
                // The page comes from the scroll listener, which startSearch has just reset. The
                // page size of 10 matches the page-to-offset arithmetic in requestSearch.
                loadPage(courseMoreScrollListener.currentPage, 10);
            }
        }

    }

    /**
     * Every change to saved history (add after success, single delete, clear all) sends this
     * action, so this receiver is the one place the history list is reloaded.
     */
    public class SearchResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.brirerel.mooc.MESSAGE_RECEIVED_SEARCH_TIKU".equals(intent.getAction())) {
                searchHistory = SearchHistory.getTikuSearches(HJApplication.getAppContext());
                if (searchHistory != null && searchHistory.size() > 0) {
                    historyAdapter.setItems(searchHistory);
                    historyMoreLayout.setVisibility(View.VISIBLE);
                    historyAdapter.notifyDataSetChanged();
                } else {
                    // A null or empty result becomes an empty list, so the adapter never holds
                    // null, and the "more" row is hidden.
                    searchHistory = new ArrayList<SearchBean>();
                    historyAdapter.setItems(searchHistory);
                    historyMoreLayout.setVisibility(View.GONE);
                    historyAdapter.notifyDataSetChanged();
                }

            }
        }

    }

    /**
     * One listener serves the search button, edit box, clear icon, clear-all text and the four
     * filter rows, and tells them apart by view id.
     */
    private class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_toolbar_search:
                    // The tag holds whichever label showSearchButton or showCancelButton set last,
                    // so it tells which mode the bar is in. Cancel leaves edit mode and restores
                    // the last keyword; search enters edit mode; a tag matching neither does
                    // nothing.
                    if (((String) searchButton.getTag()).equalsIgnoreCase(getResources().getString(R.string.str_cancel))) {
                        resetSearchBar(searchEdit);
                    } else if (((String) searchButton.getTag()).equalsIgnoreCase(getResources().getString(R.string.str_search))) {
                        enterSearchMode(searchEdit);
                    }

                    break;
                case R.id.et_toolbar_edit:
                    EditText searchItem = (EditText) v;
                    enterSearchMode(searchItem);
                    break;
                case R.id.iv_toolbar_clear:
                    // Emptying the text makes SearchTextWatcher hide this icon and switch the
                    // search icon to its default image.
                    searchEdit.setText("");
                    break;
                case R.id.tv_search_clear_all:
                    // History is cleared first; the broadcast then makes SearchResultReceiver
                    // reload the now empty list and hide the "more" row.
                    SearchHistory.clearTikuSearches(HJApplication.getAppContext());
                    Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_RECEIVED_SEARCH_TIKU");
                    activity.sendBroadcast(intent);
                    break;
                case R.id.rl_tiku_search_all:
                    // Each filter row sets its type and reruns the search with the current box
                    // text, starting again from the first page.
                    setConditionType("CONDITION_TYPE_ALL");
                    break;
                case R.id.rl_tiku_search_single:
                    setConditionType("CONDITION_TYPE_SINGLE");
                    break;
                case R.id.rl_tiku_search_multi:
                    setConditionType("CONDITION_TYPE_MULTI");
                    break;
                case R.id.rl_tiku_search_judge:
                    setConditionType("CONDITION_TYPE_JUDGE");
                    break;
            }

        }

    }

    /**
     * Caps the text length by deleting the most recently inserted characters. It also switches the
     * clear icon and the search icon between their empty and non-empty states.
     */
    public class SearchTextWatcher implements TextWatcher {

        private EditText editText;
        private int maxLength;
        /**
         * Index just past the latest insertion, recorded in onTextChanged; afterTextChanged
         * deletes backwards from here.
         */
        private int cursorPosition = 0;
        private TextView counterText;

        public SearchTextWatcher(int maxLength, EditText editText, TextView counterText) {
            setMaxLength(maxLength);
            this.editText = editText;
            this.counterText = counterText;

        }

        /**
         * Measures length in chars (UTF-16 units), so a character outside the Basic Multilingual
         * Plane counts as two toward the cap.
         */
        protected int textLength(CharSequence editable) {
            return editable.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start + count is the index just past the inserted text: pasting 3 characters at
            // index 5 gives 8.
            cursorPosition = start + count;
        }

        public final void setMaxLength(int maxLength) {
            // A negative limit is clamped to 0, which makes afterTextChanged delete every
            // character typed.
            if (maxLength >= 0) {
                this.maxLength = maxLength;
            } else {
                this.maxLength = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // With maxLength 32, typing "ab" at the end of a 32-character text gives a cursor of
            // 34. The loop deletes index 33, then 32, removing exactly the new characters and
            // keeping the older text.
            while (this.textLength(editable) > this.maxLength) {
                --cursorPosition;
                editable.delete(cursorPosition, cursorPosition + 1);
            }
            // The counter needs both views. onCreateView passes null for both, so there only the
            // icon and clear-button update below runs.
            if (editText != null && counterText != null) {
                String topic = editText.getText().toString();
                // Remaining characters are maxLength minus the current length: 32 - 5 = 27.
                counterText.setText("还可以输入 " + String.valueOf(this.maxLength - topic.length()) + "字");
            }

            // INVISIBLE rather than GONE keeps the clear icon's space in the layout, so the bar
            // does not shift when it reappears.
            if (this.textLength(editable) == 0) {
                clearButton.setVisibility(View.INVISIBLE);
                searchIcon.setImageResource(R.drawable.searchbar_icon_search_default);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchIcon.setImageResource(R.drawable.searchbar_icon_search);
            }
        }
    }

    /**
     * Selected type filter. EMPTY means none chosen yet: requestSearch treats it like ALL, but
     * updateConditionColors highlights no filter for it.
     */
    public String conditionType = "CONDITION_TYPE_EMPTY";
    /**
     * Keyword of the last started search, not the live box text. Paging requests and history use
     * it, and resetSearchBar puts it back into the box.
     */
    private String keyword;

    /**
     * Set in onAttach and cleared in onDetach; callbacks that may run after detaching check it for
     * null.
     */
    private Activity activity;
    private RefreshHandler handler;
    private PageSwitchListener callback;

    /**
     * Counts loadData calls since the view was created; onViewCreated resets it to 0.
     */
    private int loadCount;

    private EditText searchEdit;
    private ImageView clearButton;
    private ImageView searchIcon;
    private TextView searchButton;

    private RelativeLayout allLayout;
    private TextView allText;

    private RelativeLayout multiLayout;
    private TextView multiText;

    private RelativeLayout singleLayout;
    private TextView singleText;

    private RelativeLayout judgeLayout;
    private TextView judgeText;

    private RecyclerView courseMoreList;
    private HomeListAdapter courseMoreAdapter;
    /**
     * Holds the current page and the server total set in onSuccess; startSearch resets its page.
     */
    private EndlessScrollListener courseMoreScrollListener;

    private LinearLayout historyLayout;
    private RecyclerView historyList;
    private TextView clearAllText;
    private SearchHistoryAdapter historyAdapter;
    private List<SearchBean> searchHistory;
    private RelativeLayout historyMoreLayout;

    /**
     * Questions from every page fetched for the current search, in arrival order. It is created
     * once in the constructor and only cleared, never replaced.
     */
    private List<ChoiceQuestion> searchResults;

    private ToolbarClickListener toolbarClickListener = new ToolbarClickListener();
    private static final String TAG = TikuFragment.class.getSimpleName();
    private SearchResultReceiver searchReceiver;
    private SortReceiver sortReceiver;


    /**
     * Private, so instances are made through newInstance. The result list is created here so it
     * exists before any callback can touch it.
     */
    @SuppressLint("ValidFragment")
    private TikuFragment() {
        searchResults = new ArrayList<ChoiceQuestion>();

        Logger.error("交通云教育_平板生命周期__", TikuFragment.class.getSimpleName() + "  " + "TikuFragment call");

    }

    /*刷新搜索结果列表*/
    private void refreshResults(int page) {
        // Rebuilds the whole adapter list from searchResults on the UI thread, whatever page value
        // it receives. It does nothing once onDetach has cleared activity.
        try {

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No results produce one row with code 1120 carrying the no-data text,
                        // rather than an empty list.
                        if (searchResults != null && searchResults.size() > 0) {
                            List<Payload> tempItems = buildResultItems();
                            courseMoreAdapter.setItems(tempItems);
                            courseMoreAdapter.notifyDataSetChanged();
                        } else {
                            List<Payload> tempItems = new ArrayList<Payload>();
                            Payload part = new Payload();
                            part.code = 1120;
                            part.data = activity.getResources().getString(R.string.str_no_datum);
                            tempItems.add(part);
                            courseMoreAdapter.setItems(tempItems);
                            courseMoreAdapter.notifyDataSetChanged();
                        }

                        // An UpdateEvent is posted after every refresh, whether or not results
                        // were found.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateEvent(UpdateEvent.UpdateKind.UPDATE));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*加载数据*/
    private void loadPage(int start, int count) {
        // Always uses the stored keyword, so paging continues the last started search even if the
        // box text has changed since.
        requestSearch(start, count, keyword);
    }

    /*请求 搜索结果*/
    private void requestSearch(int start, int count, String keyword) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onStart() {
                try {
                    if (activity != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object result) {
                try {
                    // A result that is not a QuestionList throws ClassCastException, which is
                    // caught below, so nothing is appended, refreshed or saved to history.
                    QuestionList qbp = (QuestionList) result;

                    Logger.error("交通云教育_","qbp.num : "+qbp.count);
                    /*questions 题集*/
                    List<ChoiceQuestion> questions = qbp.questions;



                    // The total from the server lets the scroll listener decide when the end is
                    // reached. The list holds a header row above the questions, so it is complete
                    // at one row more than the total.
                    courseMoreScrollListener.setTotalItemCount(qbp.count + 1);
                    // Index of the last result before this page is appended: 9 when 10 are held,
                    // -1 when there are none.
                    int previousNum = searchResults.size() - 1;
                    if (questions != null && questions.size() > 0) {
                        for (ChoiceQuestion question : questions) {
                            searchResults.add(question);
                        }
                    }

                    // The adapter update is handed to RefreshHandler so it runs on the main
                    // looper; what 0x64 routes to refreshResults with arg1 attached.
                    Message message = handler.obtainMessage(0x64);
                    message.arg1 = previousNum;
                    handler.sendMessage(message);

                    // The keyword is saved only after a successful response; the broadcast then
                    // makes SearchResultReceiver show the updated history.
                    SearchHistory.addTikuSearch(null, TikuFragment.this.keyword);
                    Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_RECEIVED_SEARCH_TIKU");
                    activity.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception ex) {
                try {
                    if (activity != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object result) {
            }
        };

        // Turns a page number into an item offset at 10 items per page: page 2 gives offset 20.
        int newStart = start * 10;
        // ALL and EMPTY map to 0, SINGLE to 1, MULTI to 2 and JUDGE to 3. Any other string keeps
        // 0, and the comparisons ignore case.
        int type = 0;
        if (conditionType.equalsIgnoreCase("CONDITION_TYPE_ALL") || conditionType.equalsIgnoreCase("CONDITION_TYPE_EMPTY")) {
            type = 0;
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_MULTI")) {
            type = 2;
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_SINGLE")) {
            type = 1;
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_JUDGE")) {
            type = 3;
        }

        MoocApi.getExercises(activity, keyword,newStart, count, type, callback);
    }

    /*初始化题库数据*/
    private void initCourseList(View root) {
        // Must run before any search, since doSearch and SortReceiver use courseMoreList and
        // courseMoreScrollListener, which are created here.
        courseMoreList = (RecyclerView) root.findViewById(R.id.rv_course_more);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseMoreList.setLayoutManager(linearLayoutManager);

        courseMoreAdapter = new HomeListAdapter(activity);
        courseMoreAdapter.setListener(courseItemClickListener);

        courseMoreList.setAdapter(courseMoreAdapter);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // measuring itself again on each update.
        courseMoreList.setHasFixedSize(true);
        courseMoreList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        // Subclassed so that its paging callbacks drive this fragment. A page request first shows
        // a loading footer, and reaching the end swaps the footer for a finished marker.
        courseMoreScrollListener = new EndlessScrollListener(linearLayoutManager, activity, courseMoreList) {
            @Override
            public void loadPage(final int page, final int totalItemCount) {
                // The footer is added through post so the adapter is not changed inside the scroll
                // callback currently running.
                courseMoreList.post(new Runnable() {
                    @Override
                    public void run() {
                        courseMoreAdapter.addLoadMore();
                    }
                });
                // Requests the page directly instead of through the sort broadcast, passing
                // totalItemCount as the count argument.
                TikuFragment.this.loadPage(page, totalItemCount);
            }

            @Override
            public void notifyScrolledToEnd(boolean reachedToCurrentEnd) {
                // The loading footer is always removed. The finished marker is added only when the
                // listener reports that the end of all results was reached.
                courseMoreAdapter.removeLoadFooter();
                if (reachedToCurrentEnd) {
                    courseMoreAdapter.addLoadFinished();
                }
            }
        };
        courseMoreList.addOnScrollListener(courseMoreScrollListener);
    }

    /**
     * Only rows with code 180 react; header and no-data rows are ignored. The clicked question
     * goes through ExamCardDao to build a card list that ExamActivity opens. If the activity
     * cannot start, a toast is shown. Any failure, such as a position no longer in the list, is
     * caught and printed.
     */
    private OnItemClickListener courseItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            try {
                Payload part = courseMoreAdapter.getItems().get(position);
                if (part.code == 180) {
                    ChoiceQuestion choiceQuestion = (ChoiceQuestion) part.data;
                    List<QuestionResult> rs = ExamCardDao.buildCardList(HJApplication.getAppContext(), choiceQuestion);
                    Intent intent = ExamActivity.newQuestionIntent(activity, 6, rs);
                    if (AppUtils.canStartActivity(activity, intent, false)) {
                        AppUtils.startActivity(activity, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Leaves edit mode: it drops focus, hides the keyboard, shows the search label and hides
     * history. If a search has run, the box is set back to that keyword with the cursor at the
     * end, discarding unsubmitted edits; with no keyword yet, typed text stays.
     */
    private void resetSearchBar(EditText item) {
        item.setGravity(Gravity.START);
        // clearFocus also fires the focus listener from onCreateView, whose else branch hides the
        // keyboard and shows the search label as well.
        item.clearFocus();
        InputMethodManager imm = (InputMethodManager) item.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(item.getWindowToken(), 0);
        showSearchButton();
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
        }
    }

    /*方法 开始搜索*/
    private void startSearch(String keyword) {
        // Paging is reset and old results are dropped before the request, so new pages are not
        // appended to the previous search's results.
        this.keyword = keyword;
        courseMoreScrollListener.resetPage();
        searchResults.clear();
        sendSortBroadcast();
    }

    private void enterSearchMode(final EditText searchItem) {
        // When this changes focus, the focus listener from onCreateView repeats the keyboard,
        // cursor and cancel-button steps done here.
        searchItem.requestFocus();
        searchItem.setGravity(Gravity.START);
        // The keyboard request is posted so it runs on a later pass of the UI thread, after
        // requestFocus has taken effect.
        searchItem.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) searchItem.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchItem, 0);
            }
        });
        searchItem.setSelection(searchItem.getText().length());
        showCancelButton();
    }

    /**
     * 设置题型条件并重新搜索*/
    private void setConditionType(String type) {
        // conditionType is set before doSearch so the new request and the recoloring both use it;
        // doSearch sends the recolor message again.
        conditionType = type;
        handler.obtainMessage(0x65).sendToTarget();
        AppUtils.hideKeyboard(activity, searchEdit);
        doSearch();
    }

    /**
     * 实例化 */
    public static TikuFragment newInstance() {
        // The arguments bundle stays empty; all state is set up later in the lifecycle methods.
        Logger.error("FRAGMENT__", "MainFragment :: newInstance");
        TikuFragment fragment = new TikuFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /*建立结果项*/
    private List<Payload> buildResultItems() {
        // One header row with code 1000 comes first, then one code-180 row per question in
        // searchResults order. So n results give n + 1 rows, which is why onSuccess sets the total
        // to count + 1.
        List<Payload> items = new ArrayList<Payload>();

        Payload start = new Payload();
        start.code = 1000;
        start.data = 10;
        items.add(start);

        for (ChoiceQuestion question : searchResults) {
            Payload part = new Payload();
            part.code = 180;
            part.data = question;
            items.add(part);
        }
        return items;
    }

    /**
     * Shared entry for the keyboard search action, filter rows, history clicks and the first load.
     * The box text is trimmed, so an all-space entry searches with an empty keyword. The list
     * scrolls back to the top and the filters are recolored.
     */
    private void doSearch() {
        AppUtils.hideKeyboard(activity, searchEdit);
        String keyword = searchEdit.getText().toString().trim();
        showSearchButton();
        startSearch(keyword);
        courseMoreList.scrollToPosition(0);
        handler.obtainMessage(0x65).sendToTarget();
    }

    /**
     * Idle mode: the tag becomes the search label that ToolbarClickListener checks, the button
     * itself is hidden, and the history panel is hidden.
     */
    private void showSearchButton() {
        searchButton.setText(getResources().getString(R.string.str_search));
        searchButton.setVisibility(View.GONE);
        searchButton.setTag(getResources().getString(R.string.str_search));
        historyLayout.setVisibility(View.GONE);
    }

    /*方法 显示取消按钮*/
    private void showCancelButton() {
        // Edit mode: the cancel button and the history panel are shown. The "more" row appears
        // only when history exists; otherwise the adapter gets an empty list rather than null.
        searchButton.setText(getResources().getString(R.string.str_cancel));
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setTag(getResources().getString(R.string.str_cancel));
        if (searchHistory != null && searchHistory.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyMoreLayout.setVisibility(View.VISIBLE);
            historyAdapter.setItems(searchHistory);
            historyAdapter.notifyDataSetChanged();
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyMoreLayout.setVisibility(View.GONE);
            historyAdapter.setItems(new ArrayList<SearchBean>());
            historyAdapter.notifyDataSetChanged();
        }
    }

    /*历史项点击监听*/
    private OnItemClickListener historyItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // History is hidden first, then the chosen keyword fills the box with the cursor at
            // its end and runs; an empty keyword only hides the panel.
            showSearchButton();
            SearchBean item = historyAdapter.getItems().get(position);
            String keyword = item.keyword;
            if (!TextUtils.isEmpty(keyword)) {
                searchEdit.setText(keyword);
                searchEdit.setSelection(keyword.length());
                doSearch();
            }
        }
    };

    /**
     * 历史项删除监听  */
    private ItemClickListener historyClickListener = new ItemClickListener() {
        @Override
        public void onClick(int id, int data) {
            // Only action id 110 deletes. The entry is removed by its keyword, and the broadcast
            // makes SearchResultReceiver reload the list; empty keywords are ignored.
            if (id == 110) {
                SearchBean item = historyAdapter.getItems().get(data);
                String keyword = item.keyword;
                if (!TextUtils.isEmpty(keyword)) {
                    SearchHistory.deleteTikuSearch(HJApplication.getAppContext(), keyword);
                    Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_RECEIVED_SEARCH_TIKU");
                    activity.sendBroadcast(intent);
                }
            }
        }
    };

    /*条件的颜色更新*/
    private void updateConditionColors() {


        // Exactly one label gets the highlight color matching conditionType. EMPTY leaves all four
        // plain, and any other value leaves the colors unchanged.
        if (conditionType.equalsIgnoreCase("CONDITION_TYPE_EMPTY")) {
            allText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            multiText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            singleText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            judgeText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_ALL")) {
            allText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
            multiText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            singleText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            judgeText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_MULTI")) {
            allText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            multiText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
            singleText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            judgeText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_SINGLE")) {
            allText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            multiText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            singleText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
            judgeText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
        } else if (conditionType.equalsIgnoreCase("CONDITION_TYPE_JUDGE")) {
            allText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            multiText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            singleText.setTextColor(getResources().getColor(R.color.colorTextItemDesc));
            judgeText.setTextColor(getResources().getColor(R.color.colorAssessActionPass));
        }

    }

    /**
     * Static, with a weak reference, so a queued message does not keep a discarded fragment alive.
     * It runs on the activity's main looper, so refreshResults and updateConditionColors touch
     * views on the main thread whichever thread sends the message.
     */
    static class RefreshHandler extends Handler {
        WeakReference<TikuFragment> fragmentRef;

        public RefreshHandler(TikuFragment target) {
            // Reads target.activity, so it can only be built after onAttach has set activity,
            // which is the order onAttach uses.
            super(target.activity.getMainLooper());
            fragmentRef = new WeakReference<TikuFragment>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TikuFragment theTarget = fragmentRef.get();
            if (theTarget != null) {
                if (msg.what == 0x64) {
                    theTarget.refreshResults(msg.arg1);
                } else if (msg.what == 0x65) {
                    theTarget.updateConditionColors();
                }

            } else {
            // A refresh for a fragment that no longer exists is only logged; a recolor message is
            // dropped without a log.
            if (msg.what == 0x64) {
                    Logger.error("交通云教育_题库__","题库刷新消息调用时，fragment已经不存在.");
            }
            }

        }
    }

    /*发送 排序的广播消息*/
    private void sendSortBroadcast() {
        // Starts the request indirectly through SortReceiver. While that receiver is unregistered,
        // between onPause and onResume, this broadcast triggers no request here.
        Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_SORT_TIKU");
        activity.sendBroadcast(intent);
    }

    public void setCallback(PageSwitchListener callback) {
        this.callback = callback;
    }

    @Override
    protected void loadData() {
        // Only the first call after the view is created searches. Later calls return at once; a
        // call before the view exists waits for onResume.
        if (getView() == null || loadCount++ > 0) {
            return;
        }
        doSearch();
    }

    /**
     * Public way to return the bar to idle mode. Exceptions, such as searchEdit still being null
     * before onCreateView, are printed instead of thrown.
     */
    public void setupSearchBar() {
        try {
            resetSearchBar(searchEdit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void unregisterSearchReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs that case.
            if (searchReceiver != null)
                activity.unregisterReceiver(searchReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerSearchReceiver() {
        // Each call creates a new receiver, so every onResume registers a fresh one and onPause
        // unregisters the one stored most recently.
        searchReceiver = new SearchResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("cn.com.brirerel.mooc.MESSAGE_RECEIVED_SEARCH_TIKU");
        AppUtils.registerReceiver(activity, searchReceiver, intentFilter);
    }

    public void registerSortReceiver() {
        sortReceiver = new SortReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("cn.com.brirerel.mooc.MESSAGE_SORT_TIKU");
        AppUtils.registerReceiver(activity, sortReceiver, intentFilter);
    }

    public void unregisterSortReceiver() {
        try {
            // As with the search receiver, a failure to unregister is printed instead of thrown.
            if (sortReceiver != null)
                activity.unregisterReceiver(sortReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is set before the handler is built because RefreshHandler reads it. A context
        // that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
        handler = new RefreshHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error(TAG, "TikuFragment:: onCreate");



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiku, container, false);

        // The box gets a 32-character cap through SearchTextWatcher. The keyboard search action,
        // focus changes and clicks switch it between idle and edit modes.
        searchEdit = (EditText) view.findViewById(R.id.et_toolbar_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's search action runs doSearch and consumes the event; any other
                // action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters edit mode and shows the keyboard; losing it hides the
                // keyboard and returns to idle mode.
                if (hasFocus) {
                    searchEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEdit, 0);
                        }
                    });
                    searchEdit.setSelection(searchEdit.getText().length());
                    showCancelButton();
                } else {
                    InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    showSearchButton();
                }
            }
        });
        /*随着搜索内容改变相应UI*/
        searchEdit.addTextChangedListener(new SearchTextWatcher(32, null, null));
        // Clicking a box that already has focus causes no focus change, so this click path is what
        // re-enters edit mode then.
        searchEdit.setOnClickListener(toolbarClickListener);

        clearButton = (ImageView) view.findViewById(R.id.iv_toolbar_clear);
        clearButton.setOnClickListener(toolbarClickListener);

        searchIcon = (ImageView) view.findViewById(R.id.iv_toolbar_search);

        searchButton = (TextView) view.findViewById(R.id.tv_toolbar_search);
        searchButton.setOnClickListener(toolbarClickListener);

        allLayout = (RelativeLayout) view.findViewById(R.id.rl_tiku_search_all);
        allText = (TextView) view.findViewById(R.id.tv_tiku_search_all);

        multiLayout = (RelativeLayout) view.findViewById(R.id.rl_tiku_search_multi);
        multiText = (TextView) view.findViewById(R.id.tv_tiku_search_multi);

        singleLayout = (RelativeLayout) view.findViewById(R.id.rl_tiku_search_single);
        singleText = (TextView) view.findViewById(R.id.tv_tiku_search_single);

        judgeLayout = (RelativeLayout) view.findViewById(R.id.rl_tiku_search_judge);
        judgeText = (TextView) view.findViewById(R.id.tv_tiku_search_judge);

        /*为题库条件添加监听*/
        allLayout.setOnClickListener(toolbarClickListener);
        multiLayout.setOnClickListener(toolbarClickListener);
        singleLayout.setOnClickListener(toolbarClickListener);
        judgeLayout.setOnClickListener(toolbarClickListener);

        historyLayout = (LinearLayout) view.findViewById(R.id.ll_search_history);
        historyList = (RecyclerView) view.findViewById(R.id.rv_search_history);
        clearAllText = (TextView) view.findViewById(R.id.tv_search_clear_all);
        historyMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_search_history_more);

        // An empty click listener makes the panel clickable, so taps on its blank area are
        // consumed instead of passing to views behind it.
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        /*搜索框状态恢复*/
        showSearchButton();
        // resetSearchBar calls showSearchButton as well. With no keyword yet, it leaves the box
        // text as it is.
        resetSearchBar(searchEdit);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(layoutManager);


        // History is read once here; later changes arrive through SearchResultReceiver.
        searchHistory = SearchHistory.getTikuSearches(HJApplication.getAppContext());

        historyAdapter = new SearchHistoryAdapter(activity, searchHistory, historyItemClickListener, historyClickListener);
        historyList.setAdapter(historyAdapter);
        clearAllText.setOnClickListener(toolbarClickListener);


        historyMoreLayout = (RelativeLayout) view.findViewById(R.id.rl_search_history_more);

        // Builds the result list after the search bar is ready, so everything doSearch uses exists
        // before loadData can run.
        initCourseList(view);

        super.setNeedLoad(true);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.error(TAG, "TikuFragment:: onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.error(TAG, "TikuFragment:: onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With activity cleared, refreshResults and the error callback skip their work for
        // responses that arrive after detaching.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.error(TAG, "TikuFragment:: onPause");

        // Broadcasts sent while paused reach neither receiver, so a sort broadcast sent in that
        // time produces no request.
        unregisterSortReceiver();
        unregisterSearchReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error(TAG, "TikuFragment:: onResume");

        registerSortReceiver();
        registerSearchReceiver();
        // A page shown before its view existed searches now that its receivers are registered.
        if (getUserVisibleHint()) {
            loadData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.error(TAG, "TikuFragment:: onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.error(TAG, "TikuFragment:: onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.error(TAG, "TikuFragment:: onViewCreated");
        // Reset for each new view, so the first loadData after the view is recreated searches
        // again.
        loadCount = 0;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // That entry is taken out of the saved state before the base class restores from it.
        if (savedInstanceState != null)
            savedInstanceState.remove("Android:support:fragments");

        super.onViewStateRestored(savedInstanceState);
    }
}
