/*
 * Renders one tag card for a Payload with code 140, showing the tag's name and picture plus its
 * child tags from TagDao in a grid. Tapping the card, a grid item or a flow-layout tag each builds
 * the same CourseMoreActivity search intent for that tag, and starts it when
 * AppUtils.canStartActivity allows. Each bind creates a fresh TagAdapter, fills it and attaches it
 * to the grid. It then posts setGridHeight so the grid is sized to show every row at once.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.TagAdapter;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DimenUtil;
import cn.com.brirerel.mooc.view.FlowTagLayout;
import cn.com.brirerel.mooc.view.TagClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TagHolder extends ItemHolder {
    private Context context;
    private TextView nameView;
    private CircleImageView headerView;
    RelativeLayout tagLayout;
    private FlowTagLayout flowTagLayout;
    private GridView gridView;
    /**
     * Replaced on every bind. The click listeners read items from whatever adapter this field
     * holds when they fire.
     */
    TagAdapter tagAdapter;
    public TagHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        this.nameView = (TextView) itemView.findViewById(R.id.tv_tag_name);
        this.headerView = (CircleImageView) itemView.findViewById(R.id.iv_tag_header);
        tagLayout = (RelativeLayout) itemView.findViewById(R.id.rl_tag);
        flowTagLayout = (FlowTagLayout) itemView.findViewById(R.id.tag_flow_layout);
        this.gridView = (GridView) itemView.findViewById(R.id.tag_gridview);
    }

    /**
     * Sets the grid's height to the summed height of one item per row, taking items 0, numColumns,
     * 2 times numColumns and so on. For example, with 6 items in 2 columns it measures items 0, 2
     * and 4. With no adapter the height is left unchanged.
     */
    public void setGridHeight(GridView mGridView) {
        ListAdapter gridAdapter = mGridView.getAdapter();
        if (gridAdapter == null)
            return;
        int numColumns = mGridView.getNumColumns();

        int totalHeight = 0;
        for (int i = 0; i < gridAdapter.getCount(); i += numColumns) {
            View listItem = gridAdapter.getView(i, null, mGridView);
            // Both measure specs are 0, meaning unspecified, so each item reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += DimenUtil.dp2px(context, 0.0F);

        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.height = totalHeight;
        mGridView.setLayoutParams(params);
    }

    @Override
    public void bind(Payload payload, int position) {
        switch (payload.code) {
            case 140:
                final TagBean tag = (TagBean) payload.data;
                // The card listener checks tag for null and tagId for empty before building the
                // search intent, passing the tag and its name.
                tagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tag != null && !TextUtils.isEmpty(tag.tagId)) {
                            Intent intent = CourseMoreActivity.createSearchIntent(context,
                                    "CATAGORY_TAGID",
                                    "SORT_DEFAULT",
                                    tag, tag.tagName);
                            if (AppUtils.canStartActivity(context, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            }
                        }
                    }
                });
				if (!TextUtils.isEmpty(tag.tagName)) {
                    nameView.setText(tag.tagName);
                }
				// Without a picture no image call is made, and the header keeps its current image.
				if (!TextUtils.isEmpty(tag.picture)) {
                    ImageLoader.getInstance().displayImage(HJApplication.getAppContext(), headerView, tag.picture);
                }

                tagAdapter = new TagAdapter<TagBean>(context);
                flowTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_NONE);
                flowTagLayout.setOnTagClickListener(new TagClickListener() {
                    @Override
                    public void onTagClick(FlowTagLayout parent, View view, int position) {
                        // position indexes tagAdapter's items, the same list the grid shows.
                        final TagBean tag = (TagBean) tagAdapter.getItems().get(position);
                        if (!TextUtils.isEmpty(tag.tagId)) {
                            Intent intent = CourseMoreActivity.createSearchIntent(context,
                                    "CATAGORY_TAGID",
                                    "SORT_DEFAULT",
                                    tag, tag.tagName);
                            if (AppUtils.canStartActivity(context, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            }
                        }
                    }
                });

                // findChildTags must return a non-null, modifiable list, since an item may be
                // appended to it.
                List<TagBean> tags = TagDao.findChildTags(HJApplication.getAppContext(), tag.tagId);

                // An odd count is padded with an empty TagBean to make it even, e.g. 5 child tags
                // become 6. The click handlers skip items whose tagId is empty.
                if (tags.size() % 2 != 0) {
                    tags.add(new TagBean());
                }
                tagAdapter.replaceItems(tags);
                gridView.setAdapter(tagAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        final TagBean tag = (TagBean) tagAdapter.getItems().get(i);
                        if (!TextUtils.isEmpty(tag.tagId)) {
                            Intent intent = CourseMoreActivity.createSearchIntent(context,
                                    "CATAGORY_TAGID",
                                    "SORT_DEFAULT",
                                    tag, tag.tagName);
                            if (AppUtils.canStartActivity(context, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            }
                        }
                    }
                });
                // Posting runs the sizing later on the UI thread, after this bind returns and the
                // new adapter is attached, and then refreshes the adapter.
                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        setGridHeight(gridView);
                        tagAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }
}
