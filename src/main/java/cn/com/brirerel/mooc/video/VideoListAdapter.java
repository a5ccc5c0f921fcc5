/*
 * Binds a list of PlayItem records to rows, each showing the name, the watched time against the
 * total time, and a download or delete button depending on whether the item counts as downloaded.
 * Row taps go to the OnItemClickListener with the position, and button taps go to the
 * ItemClickListener with an action code and the position. The highlighted index and holderMap are
 * the shared state. highlightItem repaints every row so that only one name is blue. Each bind
 * records which holder currently shows which position, so code outside the adapter can reach a
 * visible row's views.
 */
package cn.com.brirerel.mooc.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.model.PlayItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The play list of VideoPlayActivity: one row per video with how far it was watched and its
 * download (action 111) or delete (action 110) button; a tap on a row plays it.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    public interface OnItemClickListener {
        void onClick(int index);
    }

    /** The holder bound to each position, for the download events to update. */
    public final Map<Integer, VideoViewHolder> holderMap = new HashMap<>();

    private final Context context;
    private final List<PlayItem> items;
    private final ItemClickListener actionListener;
    private final OnItemClickListener itemClickListener;
    /**
     * Position whose name is drawn blue. The start value of -1 matches no row, so no row is
     * highlighted.
     */
    private int highlighted = -1;

    public VideoListAdapter(Context context, List<PlayItem> items, ItemClickListener actionListener,
                            OnItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        this.itemClickListener = itemClickListener;
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    public void highlightItem(int index) {
        // Rebinds every row rather than just the new index, so the previously highlighted row also
        // turns back to black.
        highlighted = index;
        notifyDataSetChanged();
    }

    public void refreshItem(int index) {
        notifyItemChanged(index);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.recycleview_item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
        // A recycled holder may still be mapped under the position it showed before. Dropping that
        // entry first keeps each holder under at most one key, so holderMap never hands out a
        // holder that is now showing another row.
        holderMap.values().remove(holder);
        holderMap.put(position, holder);
        PlayItem item = items.get(position);
        holder.nameText.setText(item.name);
        holder.nameText.setTextColor(context.getResources().getColor(
                position == highlighted ? R.color.colorBlue : R.color.colorBlack));
        // Positions are in milliseconds and are divided down to whole seconds; for example, a
        // position of 90500 and a totalTime of 600000 give 90 and 600. With no known total, the
        // line is left blank.
        if (item.totalTime > 0) {
            holder.watchedProgressText.setText(context.getString(R.string.str_video_watched,
                    TimeFormatter.format((int) (item.position / 1000)), TimeFormatter.format((int) (item.totalTime / 1000))));
        } else {
            holder.watchedProgressText.setText("");
        }
        // A downloadStatus of exactly 100 counts as downloaded; any other value shows the download
        // button instead of the delete button.
        boolean downloaded = item.downloadStatus == 100;
        holder.downloadImage.setVisibility(downloaded ? View.GONE : View.VISIBLE);
        holder.deleteImage.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        // Hidden on every bind, so progress text set on a recycled holder for another row does not
        // carry over.
        holder.downloadProgressText.setVisibility(View.GONE);
        holder.downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onClick(111, position);
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onClick(110, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView watchedProgressText;
        public TextView downloadProgressText;
        public ImageView downloadImage;
        public ImageView deleteImage;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_video_item_name);
            watchedProgressText = (TextView) itemView.findViewById(R.id.tv_video_item_watched);
            downloadProgressText = (TextView) itemView.findViewById(R.id.tv_video_item_download_progress);
            downloadImage = (ImageView) itemView.findViewById(R.id.iv_video_item_download);
            deleteImage = (ImageView) itemView.findViewById(R.id.iv_video_item_delete);
        }
    }
}
