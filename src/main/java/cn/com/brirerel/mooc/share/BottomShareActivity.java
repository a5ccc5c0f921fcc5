/*
 * Shows a bottom sheet of share targets for one item and hands the chosen target to ShareUtils.
 * The item arrives as a serialized ExtraInfo extra set by newIntent. onCreate builds the target
 * list from the packages that are installed, ShareItemAdapter renders that same list in a grid,
 * and a click maps the entry's key back to a ShareUtils call. Taps on the dim area or the cancel
 * button inject a back key that reaches onBackPressed and close the sheet with a slide animation,
 * while a scheduled task fades in the dim background after half a second.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.event.BackKeyNotifier;
import cn.com.brirerel.mooc.event.KeyEventListener;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.model.NameCount;
import cn.com.brirerel.mooc.scheduler.RepeatTask;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ShareUtils;
import cn.com.brirerel.mooc.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomShareActivity extends Activity {
    /**
     * The key ShareBean_ must match the one onCreate reads.
     */
    public static Intent newIntent(Context context, ExtraInfo shareBean) {
        final Intent intent = new Intent();
        intent.setClass(context, BottomShareActivity.class);
        intent.putExtra("ShareBean_", shareBean);
        return intent;
    }

    private Activity activity;
    private ExtraInfo shareBean;
    private RelativeLayout rootView;
    private TextView cancelView;
    private LinearLayout shareMoreLayout;
    private GridView shareGrid;
    private ShareItemAdapter adapter;
    /**
     * The adapter and the click handler share this list, so a grid position indexes the same entry
     * in both. Each NameCount holds a target key in name and a drawable resource id in count.
     */
    private List<NameCount> shareItems;

    /**
     * When BackKeyNotifier calls onKeyDown, injects a BACK key through Instrumentation. The call
     * throws on the main thread, and any exception is printed and dropped. The injected key ends
     * in onBackPressed.
     */
    private void dismissByKey() {
        BackKeyNotifier.getInstance().post(new KeyEventListener() {
            @Override
            public void onKeyDown(int step) {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onKeyUp(int step) {
            }
        });
    }

    /**
     * Recolours the panel and clears the dim layer, then finishes on the next pass of the main
     * loop. overridePendingTransition right after finish applies the slide-out.
     */
    private void closeWithAnimation() {
        shareMoreLayout.setBackgroundColor(activity.getResources().getColor(R.color.background));
        rootView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        rootView.post(new Runnable() {
            @Override
            public void run() {
                finish();
                activity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Every back press, real or injected, goes through the animated close.
        closeWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.TRANSPARENT);
        setContentView(R.layout.activity_bottomshare);
        activity = this;

        // Null if the activity was started without the extra; every share branch below checks for
        // that.
        shareBean = (ExtraInfo) getIntent().getSerializableExtra("ShareBean_");

        rootView = (RelativeLayout) findViewById(R.id.root_View);
        shareMoreLayout = (LinearLayout) findViewById(R.id.ll_share_more);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissByKey();
            }
        });

        cancelView = (TextView) findViewById(R.id.tv_share_cancer);
        // Cancel behaves like a tap outside the sheet: both go through the injected back key.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissByKey();
            }
        });

        // Entries are added in a fixed order and only for installed packages, except the last
        // entry, which is always present. With only the first package installed, the list is
        // weixin, circle, sina, so position 2 is sina.
        shareItems = new ArrayList<NameCount>();
        if (AppUtils.isAppInstalled(this, "com.tencent.mm")) {
            shareItems.add(new NameCount("weixin", R.drawable.icon_wechat_selector));
            shareItems.add(new NameCount("circle", R.drawable.icon_circlefriends_selector));
        }
        if (AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
            shareItems.add(new NameCount("qq", R.drawable.icon_qq_selector));
            shareItems.add(new NameCount("zone", R.drawable.icon_qqspace_selector));
        }
        shareItems.add(new NameCount("sina", R.drawable.icon_weibo_selector));

        shareGrid = (GridView) findViewById(R.id.gv_share);
        // A transparent selector hides the grid's default press highlight.
        shareGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ShareItemAdapter(this);
        shareGrid.setAdapter(adapter);

        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shareItems directly, matching the adapter's getView.
                final NameCount item = shareItems.get(position);
                // Keys are compared ignoring case. A key with no branch, or a null shareBean, does
                // nothing.
                if (!TextUtils.isEmpty(item.name)) {
                    if (item.name.equalsIgnoreCase("weixin")) {
                        if (shareBean != null) {
                            ShareUtils.startShare(activity, "weixin", shareBean);
                        }
                    } else if (item.name.equalsIgnoreCase("circle")) {
                        if (shareBean != null) {
                            ShareUtils.startShare(activity, "circle", shareBean);
                        }
                    } else if (item.name.equalsIgnoreCase("zone")) {
                        if (shareBean != null) {
                            ShareUtils.startShare(activity, "zone", shareBean);
                        }
                    } else if (item.name.equalsIgnoreCase("qq")) {
                        if (shareBean != null) {
                            ShareUtils.startShare(activity, "qq", shareBean);
                        }
                    } else if (item.name.equalsIgnoreCase("sina")) {
                        if (shareBean != null) {
                            ShareUtils.startShare(activity, "sina", shareBean);
                        }
                    } else if (item.name.equalsIgnoreCase("message")) {
                        if (shareBean != null) {
                            ShareUtils.startShare(activity, "message", shareBean);
                        }
                    }
                }
            }
        });

        // Half a second after creation, a repeating task fades in the dim background. Step 3, for
        // example, sets alpha to 90 of 255, applied through runOnUiThread so the view changes on
        // the main thread.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RepeatTask repeatTask = new RepeatTask(new KeyEventListener() {
                    @Override
                    public void onKeyDown(final int step) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rootView.getBackground().setAlpha(step * 30);
                            }
                        });
                    }

                    @Override
                    public void onKeyUp(int step) {
                    }
                }, 5);
                TaskScheduler.getInstance().schedule(repeatTask, 0, 100);
            }
        }, 500);
    }

    /**
     * An inner class, so it reads shareItems directly; the count follows the list at the moment
     * the grid asks.
     */
    class ShareItemAdapter extends BaseAdapter {
        private Context context;

        private LayoutInflater inflater;

        ShareItemAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the NameCount; the click handler reads the entry
            // from shareItems instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Inflates item_share only for new rows and caches the row's two views in a ViewHolder
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_share, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_item_share);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_item_share);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final NameCount item = shareItems.get(position);
            // Maps each key to its label. An unknown key leaves whatever text the recycled row
            // already had.
            if (item.name.equalsIgnoreCase("weixin")) {
                viewHolder.textView.setText(R.string.str_weixin_friends);
            } else if (item.name.equalsIgnoreCase("circle")) {
                viewHolder.textView.setText(R.string.str_friends);
            } else if (item.name.equalsIgnoreCase("qq")) {
                viewHolder.textView.setText(R.string.str_qq);
            } else if (item.name.equalsIgnoreCase("zone")) {
                viewHolder.textView.setText(R.string.str_qq_space);
            } else if (item.name.equalsIgnoreCase("sina")) {
                viewHolder.textView.setText(R.string.str_weibo);
            }
            // count is used as the drawable resource id for the icon.
            viewHolder.iconView.setImageResource(item.count);
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageView iconView;
        }
    }
}
