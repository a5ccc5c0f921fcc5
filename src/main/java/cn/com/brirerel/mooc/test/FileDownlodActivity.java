/*
 * Adds download tasks through a dialog and lists them. onCreate posts a message that is delivered
 * about 50 ms later. Its handler fetches the download manager from DownLoadService, enables it and
 * attaches a DownloadAdapter to the list. The dialog's confirm button then hands the entered URL
 * to that manager and adds a matching DownloadInfo to the adapter, so it depends on the handler
 * having already run.
 */
package cn.com.brirerel.mooc.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadHelper;
import cn.com.brirerel.mooc.download.library.DownloadInfo;
import cn.com.brirerel.mooc.utils.FileUtils;
import cn.com.brirerel.mooc.test.adapter.DownloadAdapter;

public class FileDownlodActivity extends Activity {
	private Button addButton;
	private ListView downloadListView;
	private DownloadAdapter downloadAdapter;
	private EditText fileNameEdit;
	private EditText fileUrlEdit;
	private DownloadHelper downloadManager;

	/**
	 * Runs on the main thread; any exception while getting the manager or building the adapter is
	 * only printed, and the list is left without an adapter.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				downloadManager = DownLoadService.getDownloadManager(FileDownlodActivity.this);
				downloadManager.setEnabled(true);
				downloadAdapter = new DownloadAdapter(
						FileDownlodActivity.this, downloadManager);
				downloadListView.setAdapter(downloadAdapter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_test);

		addButton = (Button) this.findViewById(R.id.button);
		downloadListView = (ListView) this.findViewById(R.id.listView);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = LayoutInflater.from(FileDownlodActivity.this)
						.inflate(R.layout.dialog_layout, null);
				fileNameEdit = (EditText) view.findViewById(R.id.file_name);
				fileUrlEdit = (EditText) view.findViewById(R.id.file_url);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						FileDownlodActivity.this);
				builder.setView(view)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// If either field is empty, the dialog closes without
										// adding a task.
										if ("".equals(fileNameEdit.getText().toString()) 
												|| "".equals(fileUrlEdit.getText().toString())) {
											return;
										}
											DownloadInfo info = new DownloadInfo();
											info.setFileName(fileNameEdit.getText()
													.toString());
											info.setTaskId(fileNameEdit.getText()
													.toString());
											info.setDownloading(true);
											//下载文件的测试地址
											String fileUrl = fileUrlEdit.getText().toString();
											// The manager receives only the URL. The task id the
											// adapter shows is then replaced by the id FileUtils
											// derives from that URL, so the file-name id set above
											// does not remain.
											downloadManager.addTask(fileUrl,null);
											info.setTaskId(FileUtils.getIdFromUrl(fileUrl));
											downloadAdapter.addItem(info);
										}
								}).setNegativeButton(getResources().getString(R.string.str_cancel), null).show();
			}
		});

		refreshHandler.sendEmptyMessageDelayed(1, 50);
	}

}
