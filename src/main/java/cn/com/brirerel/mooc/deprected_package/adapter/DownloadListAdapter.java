/*
 * Shows the download manager's tasks in a list. Each row holds a task's name, a progress bar, its
 * percentage and a checkbox. Ticking or unticking a checkbox resumes or stops that task through
 * the manager. DownloadStateListener takes TaskEvents from the default EventBus and updates the
 * matching task in place, then asks the list to redraw. Both paths change the same items list and
 * rebind through getView, and the constructor registers the listener, so release must be called
 * before the adapter is dropped.
 */
package cn.com.brirerel.mooc.deprected_package.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownloadListener;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.DownloadTask2;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;

@Deprecated
public class DownloadListAdapter extends BaseAdapter {
    /**
     * Holds the row index given at bind time and reads items at that index on each change. getView
     * makes a new one on every bind, so a recycled row's checkbox acts on the row it currently
     * shows.
     */
    class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
        int position = 0;

        public ItemCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // The running flag is set before the manager call so the redraw below shows the new
            // state before any TaskEvent arrives. Resuming needs the context; stopping needs only
            // the task id.
            if (isChecked) {
                items.get(position).setRunning(true);
                downloader.resumeTask(context, items.get(position).getTaskId());
            } else {
                items.get(position).setRunning(false);
                downloader.stopTask(items.get(position).getTaskId());
            }

            // Rebinds the visible rows. getView removes this listener before setting the checkbox,
            // so the redraw does not call back into here.
            notifyDataSetChanged();
        }
    }

    /**
     * Kept in each row view's tag by getView, so the four child views are looked up only when a
     * row is first inflated.
     */
    static class ViewHolder {
        TextView fileName = null;
        TextView sizeText = null;
        ProgressBar progressBar = null;
        CheckBox checkBox = null;
    }

    /**
     * Each handled callback matches the reported task by id and updates only the first match.
     * Callbacks with empty bodies leave the list unchanged. The manager's callbacks arrive as the
     * TaskEvents DownLoadService posts, named after the callback.
     */
    public class DownloadStateListener implements DownloadListener {
        /**
         * EventBus delivers on the main thread here, so the list changes and redraws below run on
         * the UI thread. errorMessage carries the callback name. An event without a task or a name
         * is dropped, unknown names fall through, and onProgress and onStop are passed resumable
         * as true.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onTaskEvent(TaskEvent event) {
            DownloadInfo info = event.task;
            if (info == null || event.errorMessage == null) {
                return;
            }
            switch (event.errorMessage) {
                case "onStart":
                    onStart(info);
                    break;
                case "onProgress":
                    onProgress(info, true);
                    break;
                case "onStop":
                    onStop(info, true);
                    break;
                case "onPause":
                    onPause(info);
                    break;
                case "onDelete":
                    onDelete(info);
                    break;
                case "onError":
                    onError(info);
                    break;
                case "onSuccess":
                    onSuccess(info);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStop(DownloadInfo downloadInfo, boolean resumable) {
            // Matches by calling equals on the listed task's id, so every listed task needs a
            // non-null id. Only the running flag changes, and the entry stays in the list.
            Iterator<DownloadTask2> iterator = items.iterator();

            while (iterator.hasNext()) {
                DownloadTask2 taskInfo = iterator.next();

                if (taskInfo.getTaskId().equals(downloadInfo.getTaskId())) {
                    taskInfo.setRunning(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onDelete(DownloadInfo downloadInfo) {
            Iterator<DownloadTask2> iterator = items.iterator();

            while (iterator.hasNext()) {
                DownloadTask2 taskInfo = iterator.next();

                if (taskInfo.getTaskId().equals(downloadInfo.getTaskId())) {
                    // The removal goes through the list rather than the iterator, so the loop must
                    // break at once: advancing the iterator after it would throw
                    // ConcurrentModificationException.
                    items.remove(taskInfo);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onCancel(DownloadInfo downloadInfo, boolean resumable) {
        }

        @Override
        public void onPause(DownloadInfo downloadInfo) {
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo) {
        }

        @Override
        public void onError(DownloadInfo downloadInfo) {

        }

        @Override
        public void onStart(DownloadInfo downloadInfo) {
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo, boolean resumable) {
            Iterator<DownloadTask2> iterator = items.iterator();

            while (iterator.hasNext()) {
                DownloadTask2 taskInfo = iterator.next();

                if (taskInfo.getTaskId().equals(downloadInfo.getTaskId())) {
                    // Both sizes are copied from the reported info, and getView then reads the
                    // task's progress for the bar and the percentage text.
                    taskInfo.setDownloadSize(downloadInfo.getDownloadSize());
                    taskInfo.setFileSize(downloadInfo.getFileSize());
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * The listener is unregistered only by release, and EventBus holds its subscribers strongly,
     * so an adapter that is never released keeps receiving events.
     */
    public DownloadListAdapter(Context context,
                               DownloadManager downloadManger) {
        this.context = context;
        this.downloader = downloadManger;
        this.items = downloadManger.getTaskInfos();
        EventBus.getDefault().register(stateListener);
    }

    /**
     * Stops the task updates; the screen calls it when it closes.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(stateListener)) {
            EventBus.getDefault().unregister(stateListener);
        }
    }

    /**
     * Appends to items, the list obtained from getTaskInfos, and uses notifyDataSetInvalidated
     * rather than notifyDataSetChanged.
     */
    public void addTask(DownloadTask2 taskInfo) {
        items.add(taskInfo);
        notifyDataSetInvalidated();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Every row reports id 0, so rows cannot be told apart by id.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_layout, null);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fileName.setText(items.get(position).getFileName());
        holder.progressBar.setProgress(items.get(position).getProgress());
        // The size view shows the progress value with a percent sign, not a byte count.
        holder.sizeText.setText(items.get(position).getProgress() + "%");
        // The listener is detached during setChecked, so binding a recycled checkbox does not
        // resume or stop any task; it is attached again afterwards.
        holder.checkBox.setOnCheckedChangeListener(null);

        if (items.get(position).isRunning()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(
                position));

        return convertView;
    }

    private Context context = null;
    private DownloadManager downloader = null;
    /**
     * Field initializers run before the constructor body whatever their place in the class, so
     * stateListener already exists when the constructor registers it.
     */
    private DownloadStateListener stateListener = new DownloadStateListener();
    /**
     * The constructor replaces this empty list with the one from getTaskInfos.
     */
    private ArrayList<DownloadTask2> items = new ArrayList<DownloadTask2>();
}
