/*
 * Lists the videos of the external media store in a list view, each row showing a title and, when
 * one exists, a thumbnail. loadVideos runs once from onCreate. It queries the video table, then
 * runs one thumbnail query per video row keyed by that row's id, and collects the results into
 * VideoInfo objects. VideoListAdapter then serves that fixed list, reusing row views through a
 * VideoItemHolder kept in each view's tag.
 */
package cn.com.brirerel.mooc.test;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

import java.util.ArrayList;
import java.util.List;

public class AdvancedVideoDemo extends ListActivity {

	/**
	 * Cursor over the video table; managedQuery ties its lifecycle to this activity.
	 */
	private Cursor cursor;

	/**
	 * 动态加载视频
	 */
	private void loadVideos() {

		// Projection for the per-video thumbnail lookup; only the DATA column is read back from
		// it.
		String[] thumbColumns = new String[] {

		MediaStore.Video.Thumbnails.DATA,

		MediaStore.Video.Thumbnails.VIDEO_ID };

		// 媒体库视频资源的查询
		String[] mediaColumns = new String[] {

		MediaStore.Video.Media.DATA,

		MediaStore.Video.Media._ID,

		MediaStore.Video.Media.TITLE,

		MediaStore.Video.Media.MIME_TYPE };
		// 获得视频资源的数据集合
		cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				mediaColumns, null, null, null);
		List<VideoInfo> infos = new ArrayList<VideoInfo>();
		// An empty media store skips the loop and leaves the list empty, so the adapter reports
		// zero rows.
		if (cursor.moveToFirst()) {
			do {
				VideoInfo info = new VideoInfo();
				info.path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				info.mimeType = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				info.title = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				int videoId = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=?";
				// The numeric id is bound as a string argument, so a video with id 42 filters the
				// thumbnail table on VIDEO_ID = 42.
				String selectionArgs[] = { "" + videoId, };
				// 对于一个视频资源可能会有不同的缩略图影像（不同分辨率）
				Cursor thumbCursor = managedQuery(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, selection, selectionArgs, null);
				// Only the first thumbnail row is used; when the query returns no row, thumbPath
				// stays null.
				if (thumbCursor.moveToFirst()) {
					info.thumbPath = thumbCursor
							.getString(thumbCursor
									.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				}
				infos.add(info);
			} while (cursor.moveToNext());
		}
		VideoListAdapter adapter = new VideoListAdapter(this, infos);
		getListView().setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_advanced);
		loadVideos();
	}

	static class VideoListAdapter extends BaseAdapter {
		private Context context;
		private List<VideoInfo> videos;

		public VideoListAdapter(Context context, List<VideoInfo> infos) {
			this.context = context;
			this.videos = infos;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, since VideoInfo carries no id of its own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoItemHolder videoItemHolder = null;
			// A null convertView means there is no row to recycle, so one is inflated and its two
			// child views are cached in a holder stored as the tag; otherwise the cached holder is
			// reused and the view lookups are skipped.
			if (convertView == null) {
				videoItemHolder = new VideoItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.video_item, null);
				videoItemHolder.thumbView = (ImageView) convertView
						.findViewById(R.id.thumb_image);
				videoItemHolder.titleView = (TextView) convertView
						.findViewById(R.id.video_title);
				convertView.setTag(videoItemHolder);
			} else {
				videoItemHolder = (VideoItemHolder) convertView.getTag();
			}
			videoItemHolder.titleView.setText(videos.get(position).title);
			// When thumbPath is null the image view is cleared, so a recycled row does not keep the
			// image it last showed.
			if (videos.get(position).thumbPath != null) {
				videoItemHolder.thumbView.setImageURI(Uri
						.parse(videos.get(position).thumbPath));
			} else {
				videoItemHolder.thumbView.setImageDrawable(null);
			}
			return convertView;
		}

		class VideoItemHolder {
			ImageView thumbView;
			TextView titleView;
		}
	}

	static class VideoInfo {
		String path;
		String mimeType;
		String thumbPath;
		String title;
	}
}
