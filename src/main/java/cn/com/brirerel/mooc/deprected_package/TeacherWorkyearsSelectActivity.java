/*
 * Lets the user pick a number of teaching years from a fixed spinner list and returns the chosen
 * text to the caller as the "teacher_workyears" extra with RESULT_OK. onCreate fills the spinner
 * in initViews, loadInitialSelection then finds the incoming value in that list, and a posted
 * runnable applies the index to the spinner. selectedIndex is shared by the selection listener,
 * the initial lookup and the confirm button.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class TeacherWorkyearsSelectActivity extends Activity implements View.OnClickListener {


    /**
     * Ten options, so valid indices run from 0 to 9.
     */
    String[] yearOptions = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10+"};
    int selectedIndex;
    private List<String> yearItems = new ArrayList<>();
    private Button confirmButton;
    private Button cancelButton;
    private Spinner spinner;

    private void initViews() {
        spinner = (Spinner) findViewById(R.id.spinner_workyears_select);
        confirmButton = (Button) findViewById(R.id.btn_workyears_select);
        cancelButton = (Button) findViewById(R.id.btn_workyears_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        yearItems.clear();
        yearItems.addAll(Arrays.asList(yearOptions));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    selectedIndex = position;
                    if (selectedIndex >= yearItems.size()) {
                        selectedIndex = yearItems.size() - 1;
                    }
                    ((TextView) parent.findViewById(android.R.id.text1)).setText(yearItems.get(selectedIndex));
                    ((TextView) parent.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedIndex = 0;
            }
        });
    }

    /**
     * Needs yearItems filled, so it must run after initViews. For example an extra of "3" gives
     * index 2, while "12", any other unknown value or a missing extra makes indexOf return -1,
     * which falls back to 0.
     */
    public void loadInitialSelection() {
        Intent intent = getIntent();
        try {
            String initialYearOptions = intent.getStringExtra("teacher_workyears");
            selectedIndex = yearItems.indexOf(initialYearOptions);
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_workyears_cancel:
                this.finish();
                break;
            case R.id.btn_workyears_select:
                Intent intent = new Intent();
                // Returns the text of the current option; for example index 9 returns "10+".
                // Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
                intent.putExtra("teacher_workyears", yearItems.get(selectedIndex));
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_years);
        initViews();
        loadInitialSelection();


        final Runnable r = new Runnable() {

            public void run() {

                spinner.setSelection(selectedIndex, true);

            }

        };

        // Posting defers setSelection until the spinner's message queue runs, after onCreate has
        // returned.
        spinner.post(r);

    }


}
