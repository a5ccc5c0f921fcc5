/*
 * Buttons drive the course database and file encryption by hand. Save writes a fixed batch of
 * examine records, query logs one course's records, and delete removes one record. Encrypt and
 * decrypt act on test.mp4 in external storage. The records field is shared: save fills and then
 * clears it, while query replaces it with the list it gets back. onCreate only binds the five
 * buttons to the one onClick switch.
 */
package cn.com.brirerel.mooc.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.FileCrypto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manual test screen where each button exercises one CourseDbUtils or FileCrypto call. A paper
 * record is an examine row of the course database.
 */
public class SqliteTestActivity extends Activity implements View.OnClickListener{

	/**
	 * Buffer for the save batch. It is cleared after each save, so a second press writes the same
	 * seven records again rather than fourteen.
	 */
	private List<KnowledgePoint> records = new ArrayList<KnowledgePoint>();

	/**
	 * An examine as the examine table keeps it: id is the course id, code the paper id, description
	 * the time, tagName the question number, level the total score and durationText the pass score.
	 */
	private static KnowledgePoint paperRecord(String courseID, String paperID, String paperName, String paperTime,
			String paperNumber, String paperTotalScore, String passScore) {
		KnowledgePoint record = new KnowledgePoint();
		record.id = courseID;
		record.code = paperID;
		record.name = paperName;
		record.description = paperTime;
		record.tagName = paperNumber;
		record.level = paperTotalScore;
		record.durationText = passScore;
		return record;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Seven records over five course ids. courseID2 gets three of them (paperID3, paperID2
			// and paperID4), and these are what the query and delete buttons below target.
			KnowledgePoint paperRecord = paperRecord("courseID","paperID","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord);
			KnowledgePoint paperRecord2 = paperRecord("courseID5","paperID2","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord2);
			KnowledgePoint paperRecord3 = paperRecord("courseID2","paperID3","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord3);
			KnowledgePoint paperRecord4 = paperRecord("courseID8","paperID4","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord4);
			KnowledgePoint paperRecord5 = paperRecord("courseID2","paperID2","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord5);
			KnowledgePoint paperRecord6 = paperRecord("courseID6","paperID3","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord6);
			KnowledgePoint paperRecord7 = paperRecord("courseID2","paperID4","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord7);
			CourseDbUtils.saveExamines(this, records);
			records.clear();
			break;
		case R.id.query:
			// Logs one line per returned record, giving its course id, paper id and name.
			records = CourseDbUtils.getExaminesByCourse(this, "courseID2");
			for(KnowledgePoint record : records) {
				Log.d("SqliteTestActivity",record.id + " " + record.code + " " + record.name);
			}
			break;
		case R.id.delete:
			// Targets the courseID2 record saved with paperID4.
			CourseDbUtils.deleteExamine(this, "courseID2", "paperID4");
			break;
		case R.id.encrypt:
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + "test.mp4";
			try {
				// The marker check keeps a second press from encrypting a file that already
				// carries the marker; any exception is only printed.
				if(!FileCrypto.hasMarker(path))
					FileCrypto.encryptFile(path);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.deencrypt:
			String path3 = Environment.getExternalStorageDirectory()
					+ File.separator + "test.mp4";
			String path2 = Environment.getExternalStorageDirectory()
			+ File.separator + "test2.mp4";
			try {
				// Decrypts into a separate file, test2.mp4, and only when test.mp4 carries the
				// marker.
				if(FileCrypto.hasMarker(path3)){
					FileCrypto.decryptFile(path3,path2);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		Button save,delete,query;
		save = (Button) findViewById(R.id.save);
		delete = (Button) findViewById(R.id.delete);
		query = (Button) findViewById(R.id.query);
		findViewById(R.id.encrypt).setOnClickListener(this);
		findViewById(R.id.deencrypt).setOnClickListener(this);
		save.setOnClickListener(this);
		delete.setOnClickListener(this);
		query.setOnClickListener(this);
	}
}
