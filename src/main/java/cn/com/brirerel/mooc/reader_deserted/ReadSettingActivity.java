/*
 * Shows a full-screen reading settings page with three tabs (table of contents, bookmarks and
 * notes) that are switched by three icons at the top. Callers build the launch intent with
 * newInstance, which passes the book's Container only as its native pointer. onCreate reads the
 * extras, looks the container up in ContainerHolder and keeps its table of contents in public
 * fields. Each tab change highlights one icon through setSelected and swaps the matching fragment
 * into fl_content, and a left swipe or the back key closes the page with the same exit animation.
 */
package cn.com.brirerel.mooc.reader_deserted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.reader_deserted.fragment.BookMarksFragment;
import cn.com.brirerel.mooc.reader_deserted.fragment.BookMenuFragment;
import cn.com.brirerel.mooc.reader_deserted.fragment.BookNotesFragment;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.components.navigation.NavigationTable;

/**
 * 类描述：阅读设置Activity
 */
public class ReadSettingActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView iv_bookmark;
    private ImageView iv_booknote;
    private ImageView iv_bookmenu;
    /**
     * Index 0 is the menu, 1 the bookmarks and 2 the notes; onClick, setSelected and the
     * pager_position extra all use this order.
     */
    private Fragment[] fragments;
    public Long containerId;
    public Container mContainer;
    public Material materialBean;
    public NavigationTable navigationTable;
    /**
     * The starting tab comes from pager_position and stays 0, the menu, when the intent has no
     * extras.
     */
    private int position;
    /**
     * Swipe x positions in pixels, kept between separate touch events.
     */
    private float startX;
    private float endX;

    private void OncheckedChange(int position){
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // replace removes the fragment currently in the container, so only one tab shows at a
        // time; position must be 0 to 2 or the array access throws.
        fragmentTransaction.replace(R.id.fl_content,fragments[position]);
        fragmentTransaction.commit();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        materialBean = (Material) intent.getSerializableExtra("material");
        if (extras != null){
            position = extras.getInt("pager_position");
            String bookName = extras.getString("bookname");
            containerId = extras.getLong("container_id");
            // The container is found by the pointer value sent from newInstance; if no entry
            // matches, the activity finishes instead of reading a table of contents.
            mContainer = ContainerHolder.getInstance().get(containerId);
            if (mContainer == null){
                finish();
            }else {
                navigationTable = mContainer.getDefaultPackage().getTableOfContents();
            }
        }
    }

    private void initFragment() {
        fragments = new Fragment[3];
        fragments[0] = new BookMenuFragment();
        fragments[1] = new BookMarksFragment();
        fragments[2] = new BookNotesFragment();
        OncheckedChange(position);
        setSelected(position);
    }

    private void initSelectedStatus() {
        iv_bookmark.setSelected(false);
        iv_bookmenu.setSelected(false);
        iv_booknote.setSelected(false);
    }

    private void initView() {
        ThemeActivity.setViewBackgroundColor((RelativeLayout) findViewById(R.id.rl_setting_top), ThemeActivity.blueColor);
        iv_bookmark = (ImageView) findViewById(R.id.iv_bookmark);
        iv_bookmenu = (ImageView) findViewById(R.id.iv_bookmenu);
        iv_booknote = (ImageView) findViewById(R.id.iv_booknote);
        iv_bookmark.setOnClickListener(this);
        iv_booknote.setOnClickListener(this);
        iv_bookmenu.setOnClickListener(this);

    }

    public static Intent newInstance(Context ctx, String bookName, Container mContainer, int position, Material materialBean){
        Intent intent = new Intent(ctx, ReadSettingActivity.class);
        intent.putExtra("bookname", TextUtils.isEmpty(bookName) ? "" : bookName);
        intent.putExtra("material",materialBean);
        // Only the container's native pointer travels in the intent, as a long, so mContainer must
        // be non-null here.
        intent.putExtra("container_id", mContainer.getNativePtr());
        intent.putExtra("pager_position", position);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The 0 means no enter animation for the screen below, so only this page's exit animation
        // plays.
        overridePendingTransition(0, R.anim.account_out_left);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_bookmark:
                setSelected(1);
                OncheckedChange(1);
                break;
            case R.id.iv_bookmenu:
                setSelected(0);
                OncheckedChange(0);
                break;
            case R.id.iv_booknote:
                setSelected(2);
                OncheckedChange(2);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_read_setting);
        // Order matters: initData sets position before initFragment uses it, and initView finds
        // the icons before setSelected, called from initFragment, marks one of them.
        initData();
        initView();
        initFragment();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                Log.d("ReadSettingActivity", "startX:" + startX);
                break;
            case MotionEvent.ACTION_MOVE:
                // If no ACTION_DOWN reached this method, startX is still 0, so the first move
                // position is taken as the start.
                if(startX == 0){
                    startX = event.getX();
                }
                endX = event.getX();
                Log.d("ReadSettingActivity","endX:" + endX);
                break;
            case MotionEvent.ACTION_UP:
                endX = event.getX();
                // A negative dx means the finger moved left. For example, down at 400 and up at
                // 320 gives dx = -80, which is below -50, so the page closes; up at 370 gives -30
                // and nothing happens.
                int dx = (int) (endX - startX);
                Log.d("ReadSettingActivity","endX:" + endX);
                Log.d("ReadSettingActivity","dx:" + dx);
                if(dx < -50){
                    this.finish();
                    overridePendingTransition(0, R.anim.account_out_left);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setSelected(int position){
        // All three icons are cleared first so that exactly one stays highlighted; a position
        // outside 0 to 2 leaves none highlighted.
        initSelectedStatus();
        switch (position){
            case 0:
                iv_bookmenu.setSelected(true);
                break;
            case 1:
                iv_bookmark.setSelected(true);
                break;
            case 2:
                iv_booknote.setSelected(true);
                break;
        }
    }
}
