/*
 * Shows a course list in one of three modes, chosen by the TAG_TYPE extra of the launching intent.
 * In load mode it fetches the courses for a tag id on a pool thread. In search mode it opens the
 * search bar with stored history. In autosearch mode it fetches courses by an empty name. Every
 * network callback stores its list in courses and posts an empty message to messageHandler, whose
 * handler calls showResults to switch the statistics, list and empty layouts and to fill the
 * adapter. Deleting a history entry, clearing all history or a successful keyword search sends the
 * MESSAGE_SEARCH_ACTION broadcast, and SearchReceiver then reloads the stored history into
 * historyAdapter.
 */
package cn.com.brirerel.mooc.main_update;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.adapter.SearchHistoryAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.search.SearchHistory;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

public class TagsCourseActivity extends ThemeActivity implements View.OnClickListener
{
    /**
     * Set to this activity in onCreate and used by the listeners and callbacks, which cannot reach
     * the activity's own methods as this.
     */
    private Context context;
    
    /**
     * Created in onCreate; any message it receives triggers showResults, whatever the message
     * holds.
     */
    private Handler messageHandler;
    
    private TextView titleView;
    
    /**
     * Holds Payload items; only items whose code is 25 are treated as courses when clicked.
     */
    private HomeListAdapter courseAdapter;
    
    private OnItemClickListener courseClickListener;
    
    private ItemClickListener historyItemListener;
    
    private OnItemClickListener historyClickListener;
    
    /**
     * Replaced as a whole by each onSuccess callback; showResults reads its size to choose between
     * the list and the empty layout.
     */
    public List<Course> courses = new ArrayList<Course>();
    
    private RelativeLayout courseLayout;
    
    private RelativeLayout statisLayout;
    
    private TextView courseNumberView;
    
    private RecyclerView recyclerView;
    
    private ProgressBar loadingBar;
    
    private RelativeLayout headerLayout;
    
    private LinearLayout historyLayout;
    
    private RelativeLayout searchLayout;
    
    private TextView searchButton;
    
    private EditText searchInput;
    
    private RecyclerView historyRecycler;
    
    private TextView clearAllButton;
    
    /**
     * Reloaded from SearchHistory by SearchReceiver and by search mode in requestData.
     */
    private List<SearchBean> searchHistory;
    
    private SearchHistoryAdapter historyAdapter;
    
    private ImageView clearButton;
    
    private ImageView backButton;
    
    private ImageView searchIcon;
    
    private SearchReceiver searchReceiver;
    
    private LinearLayout emptyLayout;
    
    /**
     * tagName, tagId and tagType come from the TAG_NAME, TAG_ID and TAG_TYPE extras read in
     * readIntentExtras.
     */
    private String tagName;
    
    private String tagId;
    
    private String tagType;
    
    /**
     * Keeps historyAdapter in step with stored history. Every change to history sends
     * MESSAGE_SEARCH_ACTION, and this receiver reloads the full list rather than applying the
     * single change.
     */
    public class SearchReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only this one action is registered in registerSearchReceiver, so the check guards
            // against any other intent reaching the receiver.
            if ("cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION".equals(intent.getAction()))
            {
                searchHistory = SearchHistory.getCourseSearches(HJApplication.getAppContext());
                
                if (searchHistory != null && searchHistory.size() > 0)
                {
                    historyAdapter.setItems(searchHistory);
                    historyAdapter.notifyDataSetChanged();
                }
                else
                {
                    // A null or empty result becomes a fresh empty list, so the adapter is still
                    // refreshed and a deleted last entry disappears from the screen.
                    searchHistory = new ArrayList<SearchBean>();
                    historyAdapter.setItems(searchHistory);
                    historyAdapter.notifyDataSetChanged();
                }
                
            }
        }
    }
    
    /**
     * Caps the input length by deleting characters backward from the end of the latest edit,
     * optionally shows a remaining-count hint, and switches the clear button and search icon
     * according to whether the field is empty.
     */
    public class MaxLengthWatcher implements TextWatcher 
    {
        private int maxLength;
        
        private EditText hintEdit;
        
        private TextView hintView;
        
        private int cursor = 0;
        
        /**
         * Every length test in afterTextChanged uses this method; the base version counts UTF-16
         * chars.
         */
        protected int getLength(CharSequence s) 
        {
            return s.length();
        }
        
        public MaxLengthWatcher(int maxLength, EditText hintEdit, TextView hintView) 
        {
            this.setMaxLength(maxLength);
            this.hintEdit = hintEdit;
            this.hintView = hintView;
        }
        
        /**
         * A negative limit is clamped to 0. For example, -5 becomes 0, after which
         * afterTextChanged deletes every character that is typed.
         */
        public final void setMaxLength(int newLimit) 
        {
            if (newLimit >= 0)
            {
                this.maxLength = newLimit;
            }
            else
            {
                this.maxLength = 0;
            }
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
            
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) 
        {
            // Records the end of the inserted text. For example, pasting 5 characters at position
            // 30 sets cursor to 35.
            this.cursor = start + count;
        }
        
        @Override
        public void afterTextChanged(Editable s) 
        {
            // Trims from the end of the latest insertion. With a limit of 32, pasting 5 characters
            // into a 30-char text gives a length of 35 and a cursor of 35. Deletions at 34, 33 and
            // 32 leave 32 chars, keeping only the first 2 pasted characters.
            while (getLength(s) > this.maxLength) 
            {
                this.cursor--;
                s.delete(this.cursor, this.cursor + 1);
            }
            
            // This activity passes null for both the edit and the hint view, so the
            // remaining-count hint is never written here.
            if (this.hintEdit != null && this.hintView != null)
            {
                String str = this.hintEdit.getText().toString();
                int canInput = this.maxLength - str.length();
                this.hintView.setText("还可以输入 " + String.valueOf(canInput) + "字");
            }
            
            // An empty field hides the clear button but keeps its space, and shows the default
            // search icon; any text shows both the clear button and the active icon.
            if (getLength(s) == 0)
            {
                clearButton.setVisibility(View.INVISIBLE);
                searchIcon.setImageResource(R.drawable.searchbar_icon_search_default);
            }
            else
            {
                clearButton.setVisibility(View.VISIBLE);
                searchIcon.setImageResource(R.drawable.searchbar_icon_search);
            }
            
        }
    }
     
    /**
     * Builds the course click listener and also stores it in courseClickListener; initViews hands
     * it to courseAdapter.
     */
    private OnItemClickListener getOnItemClickListener()
    {
        courseClickListener = new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Payload info = courseAdapter.getItems().get(position);
                // fillCourseList tags every course with code 25, so only course rows open the
                // details screen and other codes are ignored.
                if(info.code==25)
                {
                    Course course = (Course)info.data;
                    Intent intent = CourseParticularsActivity.createIntent(context, course, null, 99);
                    // The details screen is started only if the intent can be resolved; otherwise
                    // a toast tells the user it cannot be started.
                    if (AppUtils.canStartActivity(context, intent, false))
                    {
                        AppUtils.startActivity(context, intent);
                    }
                    else
                    {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                }
            }
        };
        
        return courseClickListener;
    }
    
    /**
     * Handles actions on a single history row coming from SearchHistoryAdapter.
     */
    private ItemClickListener getHistoryItemClickListener()
    {
        historyItemListener = new ItemClickListener()
        {
            @Override
            public void onClick(int code, int position)
            {
                // Only code 110 removes the entry; every other code does nothing.
                if (code == 110)
                {
                    String textValue = historyAdapter.getItems().get(position).keyword;
                    if (!TextUtils.isEmpty(textValue))
                    {
                        SearchHistory.deleteCourseSearch(HJApplication.getAppContext(), textValue);
                        /* 发送广播以更新历史记录 */
                        Intent historyIntent = new Intent("cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION");
                        // The row stays on screen until SearchReceiver reloads history from this
                        // broadcast.
                        context.sendBroadcast(historyIntent);
                    }
                }
            }
            
        };
        
        return historyItemListener;
    }
    
    /**
     * Tapping a history entry reruns that search.
     */
    private OnItemClickListener getHistoryClickListener()
    {
        this.historyClickListener = new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                String textValue = historyAdapter.getItems().get(position).keyword;
                if (!TextUtils.isEmpty(textValue))
                {
                    // The keyword is copied into the input because the search button's handler
                    // reads its keyword from searchInput.
                    searchInput.setText(textValue);
                    
                    // Goes through onClick's tv_toolbar_search case, which trims the keyword, runs
                    // the search and records the keyword again on success.
                    searchButton.performClick();
                }
            }
        };
        
        return historyClickListener;
    }
    
    /**
     * Does nothing when tagType is null or empty. Load mode without a tag id also makes no
     * request, which leaves loadingBar showing.
     */
    private void requestData()
    {
        if (!TextUtils.isEmpty(tagType))
        {
            // Mode names are compared without regard to case, so a value such as LOAD also selects
            // this branch.
            if (tagType.equalsIgnoreCase("load"))
            {
                if (!TextUtils.isEmpty(tagId))
                {
                    // Only load mode hands the request to the shared thread pool; the autosearch
                    // and keyword requests are started from the calling thread.
                    HjMainActivity.getThreadPool() .execute(new Runnable()
                    {
                        public void run()
                        {
                            MoocApi.getCourseListByTagId(HJApplication.getAppContext(), tagId,new ResultCallback()
                            {
                                @Override
                                public void onStart()
                                {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                                }
                                
                                @Override
                                public void onProgress(int progress)
                                {
                                    // onProgress, onError and onSuccess each post an empty
                                    // message, and each one leads to a call to showResults.
                                    messageHandler.obtainMessage().sendToTarget();;
                                }
                                
                                @Override
                                public void onResponse(Object response)
                                {
                                    
                                }
                                
                                @Override
                                public void onError(Exception error)
                                {
                                    // On error courses keeps its previous contents, so showResults
                                    // shows the last list or the empty layout.
                                    messageHandler.obtainMessage().sendToTarget();;
                                }
                                
                                @SuppressWarnings("unchecked")
                                @Override
                                public void onSuccess(Object data)
                                {
                                    courses = (List<Course>)data;
                                    messageHandler.obtainMessage().sendToTarget();;
                                }
                            });
                        }
                        
                    });
                }
            }
            else if (tagType.equalsIgnoreCase("search"))
            {
                // Search mode loads history and opens the search bar without making any request.
                this.searchHistory = SearchHistory.getCourseSearches(HJApplication.getAppContext());
                this.showSearch(this.searchInput);
            }
            else if (tagType.equalsIgnoreCase("autosearch"))
            {
                // An empty name is passed as the query in autosearch mode.
                MoocApi.getCourseListByName(HJApplication.getAppContext(), "", new ResultCallback()
                {
                    @Override
                    public void onStart()
                    {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                    }
                    
                    @Override
                    public void onProgress(int progress)
                    {
                        messageHandler.obtainMessage().sendToTarget();;
                    }
                    
                    @Override
                    public void onResponse(Object response)
                    {
                        
                    }
                    
                    @Override
                    public void onError(Exception error)
                    {
                        messageHandler.obtainMessage().sendToTarget();;
                    }
                    
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object data)
                    {
                        courses = (List<Course>)data;
                        messageHandler.obtainMessage().sendToTarget();;
                    }
                });
            }
        }
    }
    
    /**
     * Hides the spinner first, so it goes away on error as well as on success.
     */
    private void showResults()
    {
        loadingBar.setVisibility(View.INVISIBLE);
        try
        {
            if (courses.size() > 0)
            {
                // When there are results, the statistics and course layouts and the list are shown
                // and the empty layout is hidden.
                statisLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
                // Puts the course count into the str_course_total_num format string.
                String courseText = String.format(getResources().getString(R.string.str_course_total_num),courses.size());
                courseNumberView.setText(courseText);
                
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.INVISIBLE);
                fillCourseList();
            }
            else
            {
                // The statistics bar uses GONE, so it takes no space, while the other layouts use
                // INVISIBLE and keep theirs.
                statisLayout.setVisibility(View.GONE);
                courseLayout.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Wraps each course in a Payload with code 25, the code that the click listener checks for.
     */
    private void fillCourseList()
    {
        List<Payload> coursePayloads = new ArrayList<Payload>();
        for (Course course : courses)
        {
            Payload payload = new Payload();
            payload.code = 25;
            payload.data = course;
            coursePayloads.add(payload);
        }
        // The items are replaced here, but the list is redrawn only by the notify call posted
        // below.
        this.courseAdapter.refreshItems(coursePayloads);
        
        // The notify call is posted to the main looper, so it runs on the UI thread after the
        // current message finishes.
        new Handler(context.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                courseAdapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Must run after onCreate has looked up titleView, headerLayout, searchLayout and searchInput,
     * because each mode branch uses them.
     */
    private void initViews()
    {
        courseLayout = (RelativeLayout) findViewById(R.id.rl_course);
        statisLayout = (RelativeLayout)findViewById(R.id.rl_statis);
        courseNumberView = (TextView)findViewById(R.id.tv_course_number);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingBar = (ProgressBar)findViewById(R.id.pb_loading);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_all_tags_course);
        
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        this.courseAdapter = new HomeListAdapter(context);
        this.courseAdapter.setEditMode(false);
        this.courseAdapter.setListener(this.getOnItemClickListener());
        recyclerView.setAdapter(courseAdapter);
        // Adds a DividerItemDecoration with orientation value 1 between rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        
        // Load mode shows the spinner and the header titled with the tag name, and hides the
        // search bar.
        if (tagType.equalsIgnoreCase("load"))
        {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            
            headerLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.INVISIBLE);
            
            titleView.setText(tagName);
        }
        else if (tagType.equalsIgnoreCase("search"))
        {
            // Search mode shows only the search bar, with the keyboard opened for searchInput.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.INVISIBLE);
            
            headerLayout.setVisibility(View.INVISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            
            AppUtils.showKeyboard(context, searchInput);
        }
        else if (tagType.equalsIgnoreCase("autosearch"))
        {
            // Autosearch mode looks like load mode but uses the fixed title 全部课程.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            
            headerLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.INVISIBLE);
            titleView.setText("全部课程");
        }
    }
    
    /**
     * Clears focus and closes the keyboard through the window token, then hides history.
     */
    private void hideSearch(EditText editInput)
    {
        editInput.setGravity(Gravity.START);
        editInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) editInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
        imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
        hideHistory();
    }
    
    /**
     * Focuses the input, opens the keyboard, puts the cursor at the end of the text, shows history
     * and hides the course and statistics layouts.
     */
    private void showSearch(EditText editInput)
    {
        final EditText editInputF = editInput;
        editInput.requestFocus();
        editInput.setGravity(Gravity.START);
        // The keyboard is requested in a posted runnable so that it runs after the focus change
        // has been processed.
        editInput.post(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) editInputF.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);         
                imm.showSoftInput(editInputF, 0); 
            }
            
        });
        editInput.setSelection(editInput.getText().length());
        showHistory();
        
        courseLayout.setVisibility(View.INVISIBLE);
        statisLayout.setVisibility(View.INVISIBLE);
    }
    
    private void hideHistory()
    {
        historyLayout.setVisibility(View.GONE);
    }
    
    /**
     * History is shown only when at least one entry is stored. searchHistory stays null until
     * SearchReceiver first runs or search mode loads it, so history stays hidden until then.
     */
    private void showHistory()
    {
        if (this.searchHistory != null && this.searchHistory.size() > 0)
        {
            historyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            hideHistory();
        }
    }
    
    /**
     * Handles the screen back button, the search button, taps on the input, the clear button and
     * the clear-all history button.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        
        switch (id)
        {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_toolbar_search:
            {
                // The keyboard is closed before the keyword is checked, so it closes even for an
                // empty search.
                AppUtils.hideKeyboard(context, searchInput);
                
                // The keyword is trimmed, so input made only of spaces counts as empty and brings
                // up a toast instead of a request.
                final String keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword))
                {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_search_key_empty));
                }
                else
                {
                    // History is hidden before the request so the results area is not covered.
                    hideHistory();
                    
                    MoocApi.getCourseListByName(HJApplication.getAppContext(), keyword, new ResultCallback()
                    {

                        @Override
                        public void onStart()
                        {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                        }

                        @Override
                        public void onProgress(int progress)
                        {
                            messageHandler.obtainMessage().sendToTarget();;
                        }

                        @Override
                        public void onResponse(Object response)
                        {
                            
                        }

                        @Override
                        public void onError(Exception error)
                        {
                            messageHandler.obtainMessage().sendToTarget();;
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(Object data)
                        {
                            courses = (List<Course>)data;
                            messageHandler.obtainMessage().sendToTarget();;
                            
                            // The keyword is saved only after a successful response, and the
                            // broadcast then refreshes the history list.
                            SearchHistory.addCourseSearch(null, keyword);
                            /* 发送广播以更新历史记录 */
                            Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION");
                            context.sendBroadcast(intent);
                        }
                    });
                }
            }
            break;
            case R.id.et_toolbar_edit:
            {
                // The view is the clicked EditText itself, which here is searchInput.
                EditText editInput = (EditText)view;
                
                showSearch(editInput);
            }    
            break;
            case R.id.iv_toolbar_clear:
            {
                // Setting empty text runs MaxLengthWatcher, which hides the clear button and
                // restores the default icon.
                searchInput.setText("");
            }
            break;
            case R.id.tv_search_clear_all:
            {
                // Removes all stored searches; the broadcast below makes SearchReceiver replace
                // the list with an empty one.
                SearchHistory.clearCourseSearches(HJApplication.getAppContext());
                /* 发送广播以更新历史记录 */
                Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION");
                context.sendBroadcast(intent);
            }
            break;
        }
    }
    
    /**
     * readIntentExtras must run before initViews, which branches on tagType. The receiver is
     * registered at the end, in registerSearchReceiver, before onResume sends its first history
     * broadcast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_tags);
        
        context = this;
        // Created without a Looper argument, so it belongs to the thread running onCreate, and
        // showResults runs there.
        this.messageHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                showResults();
            }
        };
        
        // Fills tagName, tagId and tagType.
        readIntentExtras();
        
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        
        ImageView viewBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        viewBack.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                finish();
            }
        });
        viewBack.setImageResource(R.drawable.ic_return);
        
        headerLayout = (RelativeLayout)findViewById(R.id.tags_course_header);
        searchLayout = (RelativeLayout)findViewById(R.id.tags_course_search);
        
        // The header and the search bar get the same theme color, so switching between them keeps
        // the toolbar color.
        ThemeActivity.setViewBackgroundColor(headerLayout,
                ThemeActivity.blueColor);
        ThemeActivity.setViewBackgroundColor(searchLayout,
                ThemeActivity.blueColor);
        
        searchButton = (TextView)findViewById(R.id.tv_toolbar_search);
        searchInput = (EditText)findViewById(R.id.et_toolbar_edit);
        clearButton = (ImageView)findViewById(R.id.iv_toolbar_clear);
        backButton = (ImageView)findViewById(R.id.iv_back);
        searchIcon = (ImageView)findViewById(R.id.iv_toolbar_search);
        
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Gaining focus opens the keyboard and history and hides the results; losing focus closes
        // the keyboard and history. This matches showSearch and hideSearch.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    searchInput.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);       
                            imm.showSoftInput(searchInput, 0); 
                        }
                        
                    });
                    searchInput.setSelection(searchInput.getText().length());
                    showHistory();
                    statisLayout.setVisibility(View.INVISIBLE);
                    courseLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    hideHistory();
                }
            }
        });
        // Caps search keywords at 32 characters.
        int maxNicknameLen = 32;
        this.searchInput.addTextChangedListener(new MaxLengthWatcher(maxNicknameLen, null, null));
        searchInput.setOnClickListener(this);
        
        historyLayout = (LinearLayout)findViewById(R.id.rl_search_history);
        // History starts hidden and the input starts without focus, whatever the mode; search mode
        // then reopens both through initViews and requestData.
        hideHistory();
        this.hideSearch(searchInput);
        historyRecycler = (RecyclerView)findViewById(R.id.rv_search_history);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecycler.setLayoutManager(linearLayoutManager);
        // The adapter starts with no items; the first MESSAGE_SEARCH_ACTION broadcast, sent from
        // onResume, loads them.
        this.historyAdapter = new SearchHistoryAdapter(context, null, 
                getHistoryClickListener(), getHistoryItemClickListener());
        historyRecycler.setAdapter(historyAdapter);
        
        clearAllButton = (TextView)findViewById(R.id.tv_search_clear_all);
        clearAllButton.setOnClickListener(this);

        // Runs after the history setup so that every view that initViews touches already exists.
        initViews();  
        
        registerSearchReceiver();
    }
    
    /**
     * Pairs with the registration in registerSearchReceiver. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        unregisterReceiver(this.searchReceiver);
        
        // After destruction the activity is handed to LeakCanary, which reports it if it is still
        // held in memory later.
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null)
        {
            refWatcher.watch(this);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Runs on every resume, so returning to this screen fetches the courses again in load and
        // autosearch modes.
        requestData();
        
        /* 更新搜索历史记录 */
        Intent historyIntent = new Intent("cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION");
        // Refreshes history on each resume through SearchReceiver, which picks up searches made on
        // other screens.
        context.sendBroadcast(historyIntent);
    }
    
    /**
     * Registers SearchReceiver. It runs once, at the
     * end of onCreate, and only the receiver held in searchReceiver is unregistered in onDestroy.
     */
    public void registerSearchReceiver()
    {
        searchReceiver = new SearchReceiver();
        IntentFilter filter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY only affects ordering for ordered broadcasts; the sendBroadcast
        // calls in this class are not ordered.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("cn.com.brirerel.mooc.MESSAGE_SEARCH_ACTION");
        AppUtils.registerReceiver(this, searchReceiver, filter);
    } 
    
    /**
     * Any missing extra leaves the matching field null.
     */
    public void readIntentExtras()
    {
        Intent intent = this.getIntent();
        this.tagName = intent.getStringExtra("TAG_NAME");
        this.tagId = intent.getStringExtra("TAG_ID");
        this.tagType = intent.getStringExtra("TAG_TYPE");
    }
}
