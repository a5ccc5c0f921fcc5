/*
 * Takes a list of materials and a course from the launch intent, numbers each material by its
 * place in the list, and shows them in a vertical list that the user reorders by dragging. The
 * adapter is built on the same list object, and the touch callback makes the adapter swap entries
 * in place during a drag. Pressing the save text in the toolbar sends the adapter's current list
 * and the course to MoocApi.saveCourseOrder and reports the outcome in toasts. The back arrow
 * finishes the activity. onCreate has to read the extras before it builds the adapter, because the
 * adapter is constructed from the materials field.
 */
package cn.com.brirerel.mooc.curriculumsort;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.api.MoocApi;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 资料排序
 */

public class CurriSortActivity extends ThemeActivity {

    private RecyclerView recyclerView;
    /**
     * Package-private so that ClickHandler can read the reordered list from it when saving.
     */
    CurriSortAdapter adapter;
    /**
     * The list read from the intent. The adapter holds this same list, so dragging rows reorders
     * it.
     */
    private List<Material> materials;
    /**
     * Sent together with the reordered list when the order is saved.
     */
    private Course course;
    /**
     * The activity itself, kept so that the anonymous save callback can show toasts and look up
     * strings.
     */
    private Context context;

    /**
     * Builds the launch intent. The list must be Serializable at runtime, such as an ArrayList, or
     * the cast throws ClassCastException. The two extra keys must match the ones read back in
     * readIntentExtras.
     */
    public static Intent newIntent(Context context, List<Material> materialList, Course course){
        Intent intent = new Intent(context,CurriSortActivity.class);
        intent.putExtra("MATERIAL_DATA", (Serializable) materialList);
        intent.putExtra("COURSE_BEAN",course);
        return intent;
    }

    /**
     * The material extra must be present, because numberMaterials iterates over the list straight
     * away.
     */
    private void readIntentExtras(){
        // Unchecked cast. It relies on newIntent having stored a list of Material under this key.
        materials = (List<Material>) getIntent().getSerializableExtra("MATERIAL_DATA");
        course = (Course) getIntent().getSerializableExtra("COURSE_BEAN");
        numberMaterials();
    }

    /**
     * Writes a 1-based index in list order into each material. With three materials the positions
     * become 1, 2 and 3. An empty list leaves nothing to do.
     */
    private void numberMaterials() {
        int tab = 1;
        for (Material material : materials) {
            material.position = tab;
            tab++;
        }
    }

    /**
     * Colours the toolbar with the theme's blueColor, hides the more icon and turns the confirm
     * text into a save button. All four views share clickHandler, but its switch only has cases
     * for the back and confirm ids, so taps on the title or the more icon do nothing.
     */
    private void setupToolbar(){
        RelativeLayout rl_toolbar = findViewById(R.id.layout_curriculum_sort_toolbar);
        setViewBackgroundColor(rl_toolbar, blueColor);
        ImageView back = rl_toolbar.findViewById(R.id.iv_toolbar_back);
        ImageView more = rl_toolbar.findViewById(R.id.iv_toolbar_more);
        more.setVisibility(View.GONE);
        TextView title = rl_toolbar.findViewById(R.id.tv_toolbar_title);
        TextView confirm = rl_toolbar.findViewById(R.id.tv_confirm);
        confirm.setText(R.string.str_save);
        confirm.setVisibility(View.VISIBLE);
        // clickHandler is set by a field initializer, which runs before onCreate, so it is already
        // non-null here.
        confirm.setOnClickListener(clickHandler);

        back.setOnClickListener(clickHandler);
        more.setOnClickListener(clickHandler);
        title.setOnClickListener(clickHandler);
        back.setImageResource(R.drawable.ic_return);
        title.setText("资料排序");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curri_sort);
        context = this;
        readIntentExtras();
        // 标题
        setupToolbar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Passes the list reference itself, so the adapter's swaps also reorder this activity's
        // materials.
        adapter = new CurriSortAdapter(this.materials);
        recyclerView.setAdapter(adapter);

        // 拖动排序
        CurriSortTouchCallback commodityTouchCallback = new CurriSortTouchCallback(adapter);
        // The helper turns touch gestures into the callback's onMove and clearView calls, and
        // those are forwarded to the adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(commodityTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }
    private ClickHandler clickHandler = new ClickHandler();

    /**
     * Picks the action from the id of the view that was tapped.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //返回
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_confirm:
                    // Gives the order as the user left it, because the adapter's onItemMove swaps
                    // entries in this list in place.
                    final List<Material> materials = adapter.getMaterials();
                    MoocApi.saveCourseOrder(context, materials, course, new ResultCallback() {
                        @Override
                        public void onStart() {
                            ToastUtil.getInstance().showText(context, context.getResources().getString(R.string.str_net_exception));
                        }

                        @Override
                        public void onResponse(Object obj) {

                        }

                        @Override
                        public void onError(Exception ex) {
                            ToastUtil.getInstance().showText(context, context.getResources().getString(R.string.str_net_exception));
                        }

                        @Override
                        public void onSuccess(Object obj) {

                            ToastUtil.getInstance().showText(context, context.getResources().getString(R.string.str_op_success));
                        }

                        // Codes 2 to 5 each show their own message. Any other value shows nothing.
                        @Override
                        public void onProgress(int progress) {
                            if(2 == progress)
                                ToastUtil.getInstance().showText(context,"没有获取到token或course_id");
                            else if(3 == progress)
                                ToastUtil.getInstance().showText(context,"无此用户");
                            else if(4 == progress)
                                ToastUtil.getInstance().showText(context,"无此讲师");
                            else if(5 == progress)
                                ToastUtil.getInstance().showText(context,"无此课程");
                        }
                    });
                    break;
            }
        }
    }
}
