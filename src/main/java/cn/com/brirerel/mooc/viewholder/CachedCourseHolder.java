/*
 * Binds one cached-course row for payload code 90: the title, the cover, the selector icon, the
 * teacher line, and the count and size of the finished cached items. The count and size are not
 * read from the payload. They come from the download manager, which bind queries again each time
 * it runs. Anything thrown while binding is caught and printed, so a bad payload leaves the row
 * partly updated instead of breaking the list.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;

/**
 * 已缓存的全部课程 课程信息
 */
public class CachedCourseHolder extends ItemHolder {

    private Context context;

    private ImageView chooseIcon;

    private ImageView coverIcon;

    private TextView titleView;

    private RelativeLayout teacherLayout;

    private TextView teacherView;

    private RelativeLayout infoLayout;

    private TextView numberView;

    private TextView sizeView;


    public CachedCourseHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;

        itemView.setOnClickListener(this);
        chooseIcon = (ImageView) itemView.findViewById(R.id.iv_cached_chouce);
        titleView = (TextView) itemView.findViewById(R.id.tv_cached_title);
        teacherLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cached_teacher);
        teacherView = (TextView) itemView.findViewById(R.id.tv_cached_teacher);
        infoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_cached_info);
        numberView = (TextView) itemView.findViewById(R.id.tv_cached_number);
        sizeView = (TextView) itemView.findViewById(R.id.tv_cached_size);
        coverIcon = (ImageView) itemView.findViewById(R.id.tv_cached_type);

    }

    @Override
    public void bind(Payload payload, int position) {
        // Only code 90 is bound. Any other code leaves every view as the previous bind left it,
        // because nothing here resets a recycled row.
        int type = payload.code;
        try {
            if (type == 90) {
                Course course = (Course) payload.data;

                //课程信息
                if (course != null && !TextUtils.isEmpty(course.courseName)) {
                    // An empty or missing name keeps the title that the recycled row last showed.
                    titleView.setText(course.courseName);

                }

                // The cover is loaded only when a picture path exists. Otherwise coverIcon shows
                // the default image.
                if (course != null && !TextUtils.isEmpty(course.coursePicture)) {
                    ImageLoader.getInstance().displayImage(context, coverIcon, course.coursePicture);
                } else {
                    ImageLoader.getInstance().displayImage(context, coverIcon, null, R.drawable.icon_have_download);
                }


                //设置是否显示单选框
                if (course.editMode == 3) {
                    // Edit mode 3 shows the selector, and course.selected chooses between the
                    // checked and unchecked icons.
                    chooseIcon.setVisibility(View.VISIBLE);
                    //判断是否需要显示被选择的图标
                    if (course.selected) {
                        chooseIcon.setImageResource(R.drawable.icon_cache_chouce);
                    } else {
                        chooseIcon.setImageResource(R.drawable.icon_cache_uncheck);
                    }
                } else if (course.editMode == 4) {
                    // Mode 4 hides the selector. Any other mode leaves its visibility as it was.
                    chooseIcon.setVisibility(View.GONE);
                }


                //课程讲师信息
                if (!TextUtils.isEmpty(course.teacherName)) {
                    teacherLayout.setVisibility(View.VISIBLE);
                    teacherView.setText(course.teacherName);
                } else {
                    // INVISIBLE rather than GONE keeps the teacher layout's space in the row when
                    // there is no teacher name.
                    teacherLayout.setVisibility(View.INVISIBLE);
                }

                /*课程缓存数和缓存大小*/
                long[] courseCacheInfo = DownLoadService.getDownloadManager(context).getFinishedCacheStats(context, course);
                numberView.setText(courseCacheInfo[0] + "");
                // The byte total is passed to formatSize with the unit "B" to get the display
                // text.
                sizeView.setText(AppUtils.formatSize(courseCacheInfo[1], "B"));

            }
        } catch (Exception e) {
            // Catching here lets bind return normally. Any view set before the failure keeps its
            // new value.
            e.printStackTrace();
        }

    }
}
