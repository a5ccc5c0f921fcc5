/*
 * Builds its screen in code: a title bar with a confirm label above a multiple-choice list, plus a
 * text shown instead when the list is empty. onCreate reads the limit, then queries the subclass's
 * table once, newest first, keeping the rows the subclass accepts. It lists their names in the
 * same order as files, so row positions match indexes. On confirm, the checked rows go into the
 * result intent under the subclass's key and the activity finishes.
 */
package cn.com.brirerel.openlibrary.pickerlib.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.BaseFile;

/**
 * Lists the device's files of one kind; the user checks up to "MaxNumber" of them (extra, default
 * 1) and confirms. The result holds them as a ParcelableArrayList under the subclass's key.
 */
public abstract class BaseFilePickActivity<T extends BaseFile> extends Activity {
    /**
     * Filled once by loadFiles. Index i here is row i of the list, which finishWithResult relies
     * on.
     */
    private final List<T> files = new ArrayList<>();
    private ListView listView;
    private int maxNumber;

    /** The screen's title. */
    protected abstract String getPickTitle();

    /** The result extra's name. */
    protected abstract String getResultKey();

    /** Where the files are listed (a MediaStore table). */
    protected abstract Uri getContentUri();

    /** Whether the file at path belongs in the list. */
    protected boolean accept(String path) {
        return true;
    }

    protected abstract T createFile(String path, long size);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values below 1, such as 0 or -3, become 1.
        maxNumber = Math.max(1, getIntent().getIntExtra("MaxNumber", 1));
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.rgb(0x21, 0x96, 0xF3));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int barHeight = (int) (48 * density);
        int padding = (int) (16 * density);
        TextView title = new TextView(this);
        title.setText(getPickTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(padding, 0, padding, 0);
        TextView confirm = new TextView(this);
        confirm.setText("确定");
        confirm.setTextColor(Color.WHITE);
        confirm.setTextSize(16);
        confirm.setPadding(padding, 0, padding, 0);
        confirm.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, barHeight, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        listView = new ListView(this);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("没有可选的文件");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The list hides itself and shows this text when it has no rows, and hides the text
        // otherwise, so only one of the two weighted views takes the space.
        listView.setEmptyView(empty);
        setContentView(root);

        // Files must be loaded before the adapter is made, because the names are copied from them
        // in order.
        loadFiles();
        List<String> names = new ArrayList<>();
        for (T file : files) {
            names.add(file.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the row, so exceeding the limit means this click
                // checked one too many, and the row is unchecked again. With maxNumber 2 and two
                // rows checked, tapping a third leaves it unchecked and shows the toast.
                if (listView.getCheckedItemCount() > maxNumber) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(BaseFilePickActivity.this, "最多选择" + maxNumber + "个", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    private void loadFiles() {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        Cursor cursor = null;
        try {
            // Column 0 is the file path and column 1 its size, as listed in projection. Rows come
            // most recently modified first.
            cursor = getContentResolver().query(getContentUri(), projection, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            // A null cursor, which query can return, simply yields no files.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && accept(path)) {
                    files.add(createFile(path, cursor.getLong(1)));
                }
            }
        } catch (RuntimeException e) {
            // A failed query is only logged, and any rows read before the failure stay in the
            // list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void finishWithResult() {
        ArrayList<T> picked = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            // Only the first files.size() positions are checked; a row that was never touched
            // reads as false.
            if (checked != null && checked.get(i)) {
                picked.add(files.get(i));
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(getResultKey(), picked);
        // Confirming with nothing checked finishes as cancelled, though the intent with an empty
        // list is still set.
        setResult(picked.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }
}
