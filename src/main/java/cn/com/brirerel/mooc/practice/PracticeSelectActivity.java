/*
 * Lets the user pick one course and a count from 10 to 50 on two spinners and returns them as the
 * activity's result. Course choices come from the shared PracticeMoreActivity.records list,
 * keeping only entries without an exercise. Spinner listeners track the chosen indexes, and the
 * select button turns them into the extras COURSE_SPINNER (a course id string) and NUMBER_SPINNER
 * (an int). Cancel, or select with no courses, finishes without setting a result.
 */
package cn.com.brirerel.mooc.practice;

import android.app.Activity;
import android.content.Context;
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
import java.util.List;

public class PracticeSelectActivity extends Activity implements View.OnClickListener{
	
	private Spinner courseSpinner;
	private Spinner numberSpinner;
	private Button selectButton;
	private Button cancelButton;
	
	/**
	 * Labels shown in the course spinner; courseTitles holds the matching course ids at the same
	 * positions, so both lists must grow together.
	 */
	private List<String> courseLabels = new ArrayList<String>();
	private List<String> courseTitles = new ArrayList<String>();
	private List<String> numberOptions = new ArrayList<String>();
	
	/**
	 * Positions last reported by the spinners; onClick uses them as indexes into courseTitles and
	 * the 10-step count, so they must stay in range.
	 */
	private int selectedCourseIndex = 0;
	private int selectedNumberIndex = 0;
	
	public static Intent createIntent(Context context){
		return new Intent(context, PracticeSelectActivity.class);
	}
	
	private void initViews(){
		courseSpinner = (Spinner)findViewById(R.id.spinner_course_select);
		numberSpinner = (Spinner)findViewById(R.id.spinner_number_select);
		selectButton = (Button)findViewById(R.id.btn_select);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		selectButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		//初始化下拉列表选项
		courseLabels.clear();
		courseTitles.clear();
		// Each kept record must carry courseInfo, since its courseId is read with no null check.
		for(PracticeItem item : PracticeMoreActivity.records){
			if(item.exerciseInfo == null){
				courseLabels.add(item.getDisplayName());
				courseTitles.add(item.courseInfo.courseId);
			}
		}
		numberOptions.clear();
		// Builds the labels 10, 20, 30, 40, 50; index i maps to (i+1)*10, the same formula onClick
		// uses for NUMBER_SPINNER.
		for(int i=0; i<5; i++){
			numberOptions.add(""+(i+1)*10);
		}
		
		//设置下拉列表适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, courseLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		courseSpinner.setAdapter(adapter);
		courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,	long id) {
				try{
					selectedCourseIndex = position;
					// Clamps the reported position to the last label so the get below stays in
					// bounds.
					if(selectedCourseIndex >= courseLabels.size()){
						selectedCourseIndex = courseLabels.size() - 1;
					}
					// Rewrites the selected row's text and forces it black; any error here, such
					// as no text1 view, is only printed.
					TextView textSpinner = (TextView)adapterView.findViewById(android.R.id.text1);
					textSpinner.setText(courseLabels.get(selectedCourseIndex));
					TextView textSpinner2 = (TextView)adapterView.findViewById(android.R.id.text1);
					textSpinner2.setTextColor(Color.BLACK);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the first course when the spinner reports no selection.
				selectedCourseIndex = 0;
			}});
		
		//设置下拉列表适配器
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, numberOptions);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		numberSpinner.setAdapter(adapter2);
		numberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,	long id) {
				try{
					selectedNumberIndex = position;
					if(selectedNumberIndex >= numberOptions.size()){
						selectedNumberIndex = numberOptions.size() - 1;
					}
					TextView textSpinner = (TextView)adapterView.findViewById(android.R.id.text1);
					textSpinner.setText(numberOptions.get(selectedNumberIndex));
					TextView textSpinner2 = (TextView)adapterView.findViewById(android.R.id.text1);
					textSpinner2.setTextColor(Color.BLACK);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				selectedNumberIndex = 0;
			}});
		
		//布局完成后选中当前索引
		numberSpinner.post(new Runnable(){
            @Override
            public void run(){
            	// Runs after layout, reapplying both stored indexes (0 on first show) with
            	// animation so the spinners match the fields.
            	numberSpinner.setSelection(selectedNumberIndex, true);
            	courseSpinner.setSelection(selectedCourseIndex, true);
            }
        });
	}
	
	public void readIntent(){
		getIntent();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_select:
			// With no course entries there is no id to return, so the screen closes without a
			// result.
			if(courseTitles.isEmpty()){
				finish();
				break;
			}
			Intent data = new Intent();
			// The second count option (index 1) gives NUMBER_SPINNER = 20.
			data.putExtra("COURSE_SPINNER", courseTitles.get(selectedCourseIndex));
			data.putExtra("NUMBER_SPINNER", (selectedNumberIndex+1)*10);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Must come before setContentView, since window features have to be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_random_select);
		readIntent();
		// initViews reads PracticeMoreActivity.records, so that list must be filled before this
		// activity starts.
		initViews();	
	}
}
