/*
 * Lists the videos in the device's external media store, one row per video with its title and
 * thumbnail. onCreate sets the layout and calls loadVideos, which queries the video table once and
 * then runs a second query against the thumbnail table for each video id. The results are copied
 * into plain VideoItem records and handed to VideoAdapter, which the list view asks for rows. The
 * adapter reuses row views through a holder kept in each view's tag. Both cursors come from
 * managedQuery, which hands them to the activity to manage.
 */
package cn.com.brirerel.mooc.deprected_package;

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

@Deprecated
public class AdvancedVideoDemo extends ListActivity {
	/**
	 * Holds the video cursor from the latest loadVideos call; only loadVideos reads it.
	 */
	private Cursor cursor;

	/**
	 * Plain record filled by loadVideos from the two queries; the adapter displays only title and
	 * thumbnailPath, while path and mimeType are stored alongside them.
	 */
	static class VideoItem {
		String path;
		String mimeType;
		String title;
		String thumbnailPath;
	}

	/**
	 * Define a custom adapter to be displayed in list.
	 */
	static class VideoAdapter extends BaseAdapter {
		private Context context;
		private List<VideoItem> items;

		/**
		 * Make a adapter with VideoItem list.
		 * 
		 * @param c
		 * @param results
		 */
		public VideoAdapter(Context c, List<VideoItem> results) {
			context = c;
			items = results;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply list positions, so they stay meaningful only while the list is
			// unchanged.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoViewHolder holder;
			// A null convertView means no recycled row is available, so one is inflated and its
			// two child views are cached in a holder on the tag; otherwise the cached holder is
			// reused and findViewById is skipped.
			if (convertView == null) {
				holder = new VideoViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.video_item,null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumb_image);
				holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}

			holder.titleView.setText(items.get(position).title);

			// Clearing the drawable matters for recycled rows, which would otherwise keep the
			// thumbnail of the video they showed before.
			if (items.get(position).thumbnailPath != null) {
				holder.thumbnail.setImageURI(Uri.parse(items.get(position).thumbnailPath));
			} else {
				holder.thumbnail.setImageDrawable(null);
			}

			return convertView;
		}

		class VideoViewHolder {
			ImageView thumbnail;
			TextView titleView;
		}
	}

	private void loadVideos() {
		// The thumbnail projection pairs each image file path with the id of its video, and the
		// per-video query filters on that id.
		String[] thumbColumns = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
		String[] mediaColumns = { MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE };

		cursor = this.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
				null, null, null);
		List<VideoItem> results = new ArrayList<VideoItem>();

		// moveToFirst returns false on an empty result, so no items are built and an adapter with
		// zero rows is still attached.
		if (cursor.moveToFirst()) {
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				VideoItem item = new VideoItem();
				item.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				item.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

				// The numeric id becomes a string because selection arguments are strings; for
				// example, id 42 becomes "42" and the query matches VIDEO_ID=42.
				String id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)) + "";

				// Get thumbnail.
				Cursor tc = this.managedQuery(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID
								+ "=?", new String[] { id }, null);

				// A video with no thumbnail row keeps thumbnailPath null, and getView then clears
				// the image.
				if (tc.moveToFirst()) {
					// If several thumbnail rows match, only the first one is used.
					String thumbnail = tc.getString(tc.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
					item.thumbnailPath = thumbnail;
				}
				
				results.add(item);
			}
		}

		VideoAdapter adapter = new VideoAdapter(AdvancedVideoDemo.this, results);
		this.getListView().setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.video_advanced);
		// Loading runs synchronously here, after setContentView, so that getListView can find the
		// list in the layout.
		this.loadVideos();

	}

}
