/*
 * Shows a selectable list of items fetched with MoocApi.getTeacherInfo and returns the chosen ones
 * to the caller. onCreate reads the title, content and function extras, and only when function is
 * "FUNCTION_EDIT_CURRI_TAG" does it build the list and start the request. When the response
 * arrives, each item whose id appears in the semicolon-separated content extra is marked enabled.
 * Taps toggle that flag, and saving packs the enabled items into result extras and finishes. The
 * adapter's item list is the state shared by the load callback, the item click listener and
 * saveSelection.
 */
package cn.com.brirerel.mooc.curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.CategoryAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.ShareToken;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CurriculumCategoryActivity extends ThemeActivity {

    /**
     * Toolbar text, read from the "title" extra.
     */
    private String title;

    /**
     * Semicolon-separated ids from the "content" extra, used only to pre-select items once the
     * list has loaded.
     */
    private String content;

    /**
     * Mode from the "function" extra; list set-up and saving both act only when it equals
     * "FUNCTION_EDIT_CURRI_TAG", ignoring case.
     */
    private String function;

    private Context context;

    /**
     * Last response from getTeacherInfo; set back to null on an error or a status callback.
     */
    private Chapter categoryResult;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    private RelativeLayout toolbarLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView confirmView;
    private Button saveButton;

    /**
     * The category argument is stored under "content". Passing the "content2" value of an earlier
     * result here, such as "7;9;", pre-selects those same items.
     */
    public static Intent createIntent(Context context, String title, String function, String category) {
        Intent intent = new Intent(context, CurriculumCategoryActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", category);
        intent.putExtra("function", function);
        return intent;
    }

    /**
     * In any other mode no list, save listener or request is set up, so the screen shows no items.
     */
    private void setupTagEditor() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_TAG")) {
            initViews();
        }
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.ib_curriculum_catogary_save);
        saveButton.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.rv_curriculum_catogary);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts with no items; the success callback in loadCategories supplies them through
        // setItems.
        adapter = new CategoryAdapter(context, null, onItemClickListener);
        recyclerView.setAdapter(adapter);
        loadCategories();
    }

    private void loadCategories() {
        final ResultCallback loadCallback = new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumCategoryActivity.this.context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onError(Exception e) {
                categoryResult = null;
            }

            @Override
            public void onSuccess(Object data) {
                categoryResult = (Chapter) data;
                // Every item is disabled first, so after this pass only ids named in content end
                // up selected.
                List<ShareToken> tokens = categoryResult.lessons;
                for (ShareToken payload : tokens) {
                    payload.enabled = false;
                }
                String[] datas = new String[0];
                // split drops trailing empty strings, so "7;9;" gives ["7", "9"]. Blank entries
                // are skipped, and each remaining entry is compared untrimmed against every id,
                // ignoring case. Example: id "7" matches "7" and becomes enabled, while id "8"
                // stays disabled.
                if (!TextUtils.isEmpty(content)) {
                    datas = content.split(";");
                }

                List<String> codes = new ArrayList<>();
                if (datas != null && datas.length > 0) {
                    for (String data1 : datas) {
                        if (!TextUtils.isEmpty(data1.trim())) {
                            for (ShareToken l : tokens) {
                                if (l.id.equalsIgnoreCase(data1)) {
                                    l.enabled = true;
                                }
                            }
                        }
                    }
                }

                // The adapter now holds the same token list, so the click listener and
                // saveSelection see these flags.
                adapter.setItems(tokens);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int total) {
                categoryResult = null;
                // Status 3 is treated as an expired session.
                if (3 == total) {
                    AppUtils.handleSessionExpired(CurriculumCategoryActivity.this);
                }
            }

            @Override
            public void onResponse(Object forecastResult) {
            }

        };
        AppUtils.refreshCache();
        MoocApi.getTeacherInfo(context, loadCallback);
    }

    private void onSaveClicked() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_TAG")) {
            saveSelection();
        }
    }

    /**
     * Collects enabled items in list order. The secret values go to "content" as "x;y;", and the
     * ids and the expire values go to "content2" and "content3" in the same form. Example: with ids
     * 7 and 9 enabled, "content2" is "7;9;".
     */
    private void saveSelection() {
        StringBuilder sb = new StringBuilder();
        List<ShareToken> lessons = adapter.getItems();
        for (ShareToken lesson : lessons) {
            if (lesson.enabled) {
                sb.append(lesson.secret).append(";");
            }
        }

        // Each enabled item adds at least ";" to each builder, so the three strings stay aligned
        // item by item.
        selectedNames = sb.toString();

        StringBuilder sb1 = new StringBuilder();
        for (ShareToken lesson : lessons) {
            if (lesson.enabled) {
                sb1.append(lesson.id).append(";");
            }
        }

        selectedCodes = sb1.toString();

        StringBuilder sb2 = new StringBuilder();
        for (ShareToken lesson : lessons) {
            if (lesson.enabled) {
                sb2.append(lesson.expire).append(";");
            }
        }

        selectedContents = sb2.toString();

        // selectedCodes is empty only when no item is enabled; the activity then stays open with a
        // toast instead of returning.
        if (TextUtils.isEmpty(selectedCodes)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_category_not_selected));
        } else {
            Intent intent = new Intent();
            intent.putExtra("content", selectedNames);
            intent.putExtra("content2", selectedCodes);
            intent.putExtra("content3", selectedContents);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * One listener serves the save button, the confirm text and the back arrow, dispatching on the
     * view id.
     */
    private CategoryClickListener clickListener = new CategoryClickListener();

    private String selectedNames;
    private String selectedCodes;
    private String selectedContents;

    class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.ib_curriculum_catogary_save:
                case R.id.tv_confirm:
                    // Both the save button and the confirm text lead to the same mode check in
                    // onSaveClicked.
                    onSaveClicked();
                    break;
                case R.id.iv_toolbar_back:
                    finish();
                    break;
            }
        }

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        function = intent.getStringExtra("function");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupTagEditor, because initViews and loadCategories pass this context to the
        // layout manager, the adapter and the request.
        context = this;
        setContentView(R.layout.activity_curriculum_category);
        // Must run before the title is shown and before setupTagEditor reads function.
        readIntentExtras();

        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_curriculum_category_toolbar);
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText(title);

        confirmView = (TextView) findViewById(R.id.tv_confirm);
        // The confirm text ends up GONE after these calls, though it keeps its click listener.
        confirmView.setVisibility(View.VISIBLE);
        confirmView.setText(R.string.str_save);
        confirmView.setVisibility(View.GONE);
        confirmView.setOnClickListener(clickListener);

        setupTagEditor();
    }

    private final OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            // Flips the tapped item's flag in place and redraws the whole list.
            boolean enabled = adapter.getItems().get(position).enabled;
            adapter.getItems().get(position).enabled = !enabled;
            adapter.notifyDataSetChanged();
        }

    };

}
