/*
 * Test screen for the download manager: a button opens a dialog asking for a file name and URL,
 * and confirming it queues that URL and adds a row to the list. onCreate sets the layout and wires
 * the button, then posts a delayed message. Its handler fetches the download manager, pauses it
 * and attaches a DownloadListAdapter built on it. onDestroy releases the adapter before the
 * activity is torn down.
 */
package cn.com.brirerel.mooc.deprected_package;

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
import cn.com.brirerel.mooc.deprected_package.adapter.DownloadListAdapter;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.DownloadTask2;
import cn.com.brirerel.mooc.util.FileMd5Checker;

@Deprecated
public class FileDownlodActivity extends Activity {
    /**
     * These are reassigned from the new dialog view each time the button opens it, so the positive
     * button reads the fields of the dialog currently shown.
     */
    private EditText fileNameEdit,fileUrlEdit;
    private Button button;
    private ListView listView;
    private DownloadListAdapter adapter;
    private DownloadManager downloadService;
    @Deprecated
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                // There is no null check here, so a null manager throws at setPaused; the
                // exception is printed and the list gets no adapter.
                downloadService = DownLoadService.getDownloadManager(FileDownlodActivity.this);
                downloadService.setPaused(true);

                adapter = new DownloadListAdapter(FileDownlodActivity.this,downloadService);
                listView.setAdapter(adapter);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_test);
        button = (Button) findViewById(R.id.button);
        listView = (ListView) findViewById(R.id.listView);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(FileDownlodActivity.this).inflate(R.layout.dialog_layout,null);
                fileNameEdit = (EditText) view.findViewById(R.id.file_name);
                fileUrlEdit = (EditText) view.findViewById(R.id.file_url);
                AlertDialog.Builder dialog = new AlertDialog.Builder(FileDownlodActivity.this).setView(view);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields must be non-empty; otherwise the dialog closes and nothing
                        // is queued.
                        if(!"".equals(fileNameEdit.getText().toString()) && !"".equals(fileUrlEdit.getText().toString())) {
                            DownloadTask2 task = new DownloadTask2();
                            task.setFileName(fileNameEdit.getText().toString());
                            task.setTaskId(fileNameEdit.getText().toString());
                            task.setSelected(true);

                            // The download is queued by URL alone, with null as the second
                            // argument.
                            downloadService.addTask(fileUrlEdit.getText().toString(), null);
                            // Replaces the file-name ID with the MD5 of the same typed URL
                            // passed to addTask.
                            task.setTaskId(FileMd5Checker.computeMd5(fileUrlEdit.getText().toString()));

                            // The row is added to the list adapter only, after the manager already
                            // has the task.
                            adapter.addTask(task);
                        }
                    }
                }).setNegativeButton(FileDownlodActivity.this.getResources().getString(R.string.str_cancel),null).show();
            }
        });

        // The 50 ms delay lets onCreate finish before the handler builds the adapter.
        handler.sendEmptyMessageDelayed(1, 50);
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only if the handler ran without an exception, hence the null check
        // before release.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
