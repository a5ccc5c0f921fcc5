/*
 * Shows a flat list of study records as a timeline of date headings and record rows, choosing each
 * row's layout from the record's name string. Binding fills a record row with course and teacher,
 * material name, a progress percentage and a formatted time. It then sets padding and divider
 * visibility according to where the record sits in its group. Tapping a row reloads the course
 * from the database and routes by material type: PDF, media and audio open the course details
 * screen, EPUB opens a reader after a write-settings check, and other types go to
 * AppUtils.openFile. The holder fields, canWriteSettings and permissionDialog are shared across
 * calls and overwritten by the latest one.
 */
package cn.com.brirerel.mooc.study.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.StudyRecord;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.DimenUtil;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

public class StudyRecordAdapter extends RecyclerView.Adapter {

    /**
     * Holds whichever record holder was last created or bound. onBindViewHolder reassigns it from
     * its argument before use, so binding never depends on a value left by another row.
     */
    private RecordViewHolder recordHolder;

    private TimeTitleViewHolder titleHolder;

    /**
     * Starts true. Below API 23 checkWriteSettings is never called, so the EPUB branch goes
     * straight to opening the book. On 23 and above the flag is refreshed on each EPUB tap.
     */
    private boolean canWriteSettings = true;

    private List<StudyRecord> items;

    private Activity activity;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it after showAlertText
     * returns it.
     */
    private Dialog permissionDialog;

    public StudyRecordAdapter(Activity activity, List<StudyRecord> records) {
        items = records;
        this.activity = activity;
    }

    /**
     * Formats in the device's default time zone as year-month-day. onBindViewHolder compares two
     * such strings to decide whether a heading is today, so two timestamps match whenever they
     * fall on the same local calendar day.
     */
    private String formatDate(long date) {
        Date d = new Date(date);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(d);
    }

    @TargetApi(23)
    private void checkWriteSettings() {
        // Settings.System.canWrite exists only from API 23, which is why the caller guards this
        // with a version check.
        canWriteSettings = Settings.System.canWrite(activity);
    }

    @TargetApi(23)
    private void showPermissionDialog() {
        // The confirm listener closes the dialog and sends the user to the system screen for
        // changing this app's write-settings permission. The cancel listener only closes it.
        permissionDialog = DialogUtils.showAlertText(activity, null, R.drawable.popup_icon_hint, activity.getString(R.string.str_permission_error_info), activity.getString(R.string.str_confirm), activity.getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        // The package: URI narrows the system write-settings screen to this app's
                        // own entry.
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(permissionIntent);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                }, true);
    }

    /**
     * Both accessors assume position is in range and that the record there carries a course or
     * material. They are called only while binding record rows.
     */
    private Course getCourse(int position) {
        StudyRecord record = items.get(position);
        return record.getCourse();
    }

    private Material getMaterial(int position) {
        StudyRecord record = items.get(position);
        return record.getMaterial();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the two handled. getItemViewType returns only
        // those two values.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 10010:
                View viewRoot = View.inflate(activity, R.layout.item_study_record_time_title, null);
                titleHolder = new TimeTitleViewHolder(viewRoot);
                holder = titleHolder;
                break;
            case 10086:
                viewRoot = View.inflate(activity, R.layout.item_study_record, null);

                // Inflating with a null parent drops the layout's own root params. The row's full
                // width and its fixed 120 dp height are therefore set here explicitly.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(activity, 120.0F));
                viewRoot.setLayoutParams(params);
                recordHolder = new RecordViewHolder(viewRoot);
                holder = recordHolder;
                break;
        }
        return holder;
    }

    // 10010: date title row, 10086: study record row
    @Override
    public int getItemViewType(int position) {
        // The name must not be null, because switching on a null String throws
        // NullPointerException. Any name that is not listed falls through to the record row type.
        String itemName = items.get(position).getName();
        switch (itemName) {
            case "type_top":
            case "type_bottom":
            case "type_center":
            case "type_top_and_bottom":
                return 10086;
            case "type_title":
                return 10010;
        }
        return 10086;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type is recomputed from the record's name rather than read from the holder. The cast
        // below is valid only because onCreateViewHolder built a RecordViewHolder for that same
        // type.
        if (getItemViewType(position) == 10086) {
            recordHolder = (RecordViewHolder) holder;
            Course course = getCourse(position);
            String text = course.courseName;
            // The teacher is appended only when present. For example, course "Math" with teacher
            // "Teacher A" shows "Math | Teacher A", and with no teacher it shows just "Math".
            if (!TextUtils.isEmpty(course.teacherName)) {
                text += " | " + course.teacherName;
            }
            recordHolder.courseInfo.setText(text);
            recordHolder.materialTitle.setText(getMaterial(position).name);
            int percent;
            // If either time is zero, the fractional progress is scaled to a percent, so 0.456
            // gives 45. Otherwise the percent is endTime times 100 divided by startTime, so
            // endTime 300 and startTime 1200 give 25. The int cast truncates rather than rounds.
            if (items.get(position).getEndTime() == 0 || items.get(position).getStartTime() == 0) {
                percent = (int) (items.get(position).getProgress() * 100);
            } else {
                percent = (int) (items.get(position).getEndTime() * 100 / items.get(position).getStartTime());
            }
            recordHolder.progressText.setText("已学习：" + percent + "%");
            String time = DateUtil.formatDateTime(items.get(position).getDuration());
            recordHolder.studyTime.setText(time);

            // Padding and all three dividers are set in every known case because holders are
            // recycled. A row with an unrecognized name keeps whatever a previous binding left.
            switch (items.get(position).getName()) {
                // type_top pads 10 dp above the timeline, type_bottom 10 dp below,
                // type_top_and_bottom both, and type_center none. Each case shows its own
                // combination of dividers.
                case "type_top":
                    recordHolder.timeLine.setPadding(0, DimenUtil.dp2px(activity, 10.0F), 0, 0);
                    recordHolder.topDivider.setVisibility(View.VISIBLE);
                    recordHolder.centerDivider.setVisibility(View.VISIBLE);
                    recordHolder.bottomDivider.setVisibility(View.GONE);
                    break;
                case "type_bottom":
                    recordHolder.timeLine.setPadding(0, 0, 0, DimenUtil.dp2px(activity, 10.0F));
                    recordHolder.bottomDivider.setVisibility(View.VISIBLE);
                    recordHolder.topDivider.setVisibility(View.GONE);
                    recordHolder.centerDivider.setVisibility(View.GONE);
                    break;
                case "type_center":
                    recordHolder.timeLine.setPadding(0, 0, 0, 0);
                    recordHolder.bottomDivider.setVisibility(View.GONE);
                    recordHolder.topDivider.setVisibility(View.GONE);
                    recordHolder.centerDivider.setVisibility(View.VISIBLE);
                    break;
                case "type_top_and_bottom":
                    recordHolder.timeLine.setPadding(0, DimenUtil.dp2px(activity, 10.0F), 0, DimenUtil.dp2px(activity, 10.0F));
                    recordHolder.bottomDivider.setVisibility(View.VISIBLE);
                    recordHolder.topDivider.setVisibility(View.VISIBLE);
                    recordHolder.centerDivider.setVisibility(View.GONE);
                    break;
            }

            recordHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound, so the click acts on whichever
                    // record sits at that index in items.
                    Material m = items.get(position).getMaterial();

                    // The course is reloaded from the database by the material's courseId rather
                    // than taken from the record. A course absent from the database therefore
                    // leaves c null and takes the error path below.
                    Course c = CourseDbUtils.getCourse(HJApplication.getAppContext(), m.courseId);
                    if (m == null || c == null) {
                        Toast.makeText(activity, R.string.str_resource_error, Toast.LENGTH_SHORT).show();
                        // The record is dropped from the list and a full refresh rebinds every
                        // row. That refresh also replaces the positions captured by the other
                        // rows' listeners.
                        items.remove(position);
                        notifyDataSetChanged();
                        return;
                    }
                    // Only the default branch uses this path, handing it to AppUtils.openFile.
                    String mainContentPath = DownloadManager.getTaskFilePath(c.url, m.downloadUrl);
                    switch (m.materialType) {
                        case PDF:
                            try {
                                // 105 is passed to createIntent unchanged. The details screen
                                // starts only if canStartActivity accepts the intent; otherwise a
                                // toast reports that it cannot be started. Exceptions are printed
                                // and the tap ends quietly.
                                Intent divertIntent = CourseParticularsActivity.createIntent(activity,
                                        c, m, 105);
                                if (AppUtils.canStartActivity(activity, divertIntent, false)) {
                                    AppUtils.startActivity(activity, divertIntent);
                                } else {
                                    ToastUtil.getInstance().showText(activity, activity.getString(R.string.str_cant_start_activity));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case EPUB:
                            // The book is read from the downloaded file path built with an .epub
                            // suffix. If no regular file exists there, the tap does nothing
                            // visible.
                            String path = DownloadManager.getFilePath(c.url, m.downloadUrl, ".epub");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkWriteSettings();
                            }
                            if (canWriteSettings) {
                                try {
                                    File epubFile = new File(path);
                                    String title = m.name;
                                    if (epubFile != null && epubFile.exists() && epubFile.isFile()) {
                                        Container epubContainer = EPub3.openBook(epubFile.getAbsolutePath());
                                        // The opened container is stored in ContainerHolder, keyed
                                        // by its native pointer, before WebViewActivity is
                                        // launched with the same container and material.
                                        ContainerHolder.getInstance().put(epubContainer.getNativePtr(), epubContainer);
                                        Intent intent = WebViewActivity.newInstance(activity,
                                                title, epubContainer, m);
                                        AppUtils.startActivity(activity, intent);
                                    }
                                } catch (Exception e) {
                                    // Any exception while opening the book or launching the reader
                                    // shows the resource-error toast and leaves the list
                                    // unchanged.
                                    e.printStackTrace();
                                    Toast.makeText(activity, R.string.str_resource_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                showPermissionDialog();
                            }
                            break;
                        case MEDIA:
                            try {
                                // Loads every material of the course and turns each qualifying one
                                // into a PlayItem. Each item gets the course and material ids,
                                // size, total time, screenshot and the saved play position stored
                                // for that material id.
                                List<Material> mList = CourseDbUtils.getMaterialsByCourse(HJApplication.getAppContext(), c.courseId);
                                ArrayList<PlayItem> playItems = new ArrayList<PlayItem>();
                                for (Material material : mList) {
                                    //视频过滤条件，url不为空
                                    if (material.materialType == MaterialTypes.MaterialType.MEDIA && !TextUtils.isEmpty(material.url)) {
                                        PlayItem playItem = new PlayItem(material.url, material.downloadUrl,
                                                c.courseName, material.name, c.url);
                                        playItem.setCourseId(c.courseId);
                                        playItem.setMaterialId(material.materialId);
                                        playItem.size = material.size;
                                        playItem.totalTime = material.totalTime;
                                        playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, material.materialId);
                                        playItem.screenshot = material.screenshot;
                                        // Only materials that pass canAccessMaterial with 199
                                        // are added to the play list.
                                        if (AppUtils.canAccessMaterial(c, material, 199)) {
                                            playItems.add(playItem);
                                        }
                                    }
                                }

                                // As in the PDF and audio branches, the details screen is opened
                                // with the tapped material and the same 105 argument.
                                Intent divertIntent = CourseParticularsActivity.createIntent(activity,
                                        c, m, 105);
                                if (AppUtils.canStartActivity(activity, divertIntent, false)) {
                                    AppUtils.startActivity(activity, divertIntent);
                                } else {
                                    ToastUtil.getInstance().showText(activity, activity.getString(R.string.str_cant_start_activity));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case AUDIO:
                            try {
                                Intent divertIntent = CourseParticularsActivity.createIntent(activity,
                                        c, m, 105);
                                if (AppUtils.canStartActivity(activity, divertIntent, false)) {
                                    AppUtils.startActivity(activity, divertIntent);
                                } else {
                                    ToastUtil.getInstance().showText(activity, activity.getString(R.string.str_cant_start_activity));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default: //可以打开的其他文件
                            AppUtils.openFile((Context) activity, mainContentPath);
                            break;
                    }
                }
            });
        } else if (getItemViewType(position) == 10010) {
            titleHolder = (TimeTitleViewHolder) holder;

            // For heading rows, the record's duration value is treated as a millisecond timestamp.
            // A heading on the current local day shows the today string, and any other day shows
            // its yyyy-MM-dd text.
            if (formatDate(items.get(position).getDuration()).equalsIgnoreCase(formatDate(System.currentTimeMillis()))) {
                titleHolder.timeText.setText(R.string.str_today);
            } else {
                titleHolder.timeText.setText(formatDate(items.get(position).getDuration()));
            }
        }
    }

    /**
     * Heading row whose only content is the date text.
     */
    static class TimeTitleViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;

        public TimeTitleViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Record row. findViewById runs once per holder, so every later binding reuses these
     * references instead of searching the layout again.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder {
        View topDivider;
        View centerDivider;
        View bottomDivider;
        View lineTop;
        View lineBottom;
        TextView materialTitle;
        TextView courseInfo;
        TextView progressText;
        TextView studyTime;
        RelativeLayout timeLine;

        public RecordViewHolder(View itemView) {
            super(itemView);
            topDivider = itemView.findViewById(R.id.view_top_divider);
            centerDivider = itemView.findViewById(R.id.view_center_divider);
            bottomDivider = itemView.findViewById(R.id.view_bottom_divider);
            lineTop = itemView.findViewById(R.id.view_study_line_top);
            lineBottom = itemView.findViewById(R.id.view_study_line_bottom);
            materialTitle = (TextView) itemView.findViewById(R.id.tv_material_title);
            courseInfo = (TextView) itemView.findViewById(R.id.tv_course_info);
            progressText = (TextView) itemView.findViewById(R.id.tv_study_record_progress);
            studyTime = (TextView) itemView.findViewById(R.id.tv_study_record_time);
            timeLine = (RelativeLayout) itemView.findViewById(R.id.rl_time_line);
        }

    }
}
