package cn.com.brirerel.mooc.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.PaperRecord;
import cn.com.brirerel.mooc.crypto.CryptoUtils;
import cn.com.brirerel.mooc.db.CourseDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Manual test screen where each button exercises one CourseDao or CryptoUtils call.
 */
public class SqliteTestActivity extends Activity implements View.OnClickListener{

	private List<PaperRecord> records = new ArrayList<PaperRecord>();
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Seven records are saved. courseID2 appears with paperID2, paperID3 and paperID4, so
			// the query and delete buttons below have rows to hit.
			PaperRecord paperRecord = new PaperRecord("courseID","paperID","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord);
			PaperRecord paperRecord2 = new PaperRecord("courseID5","paperID2","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord2);
			PaperRecord paperRecord3 = new PaperRecord("courseID2","paperID3","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord3);
			PaperRecord paperRecord4 = new PaperRecord("courseID8","paperID4","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord4);
			PaperRecord paperRecord5 = new PaperRecord("courseID2","paperID2","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord5);
			PaperRecord paperRecord6 = new PaperRecord("courseID6","paperID3","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord6);
			PaperRecord paperRecord7 = new PaperRecord("courseID2","paperID4","paperName","paperTime","paperNumber","paperTotalScore","pass_score");
			records.add(paperRecord7);
			CourseDao.savePaperRecords(this, records);
			// Clearing after the save keeps a second press from saving the earlier records again.
			records.clear();
			break;
		case R.id.query:
			// The query result replaces the records field itself.
			records = CourseDao.queryPaperRecords(this, "courseID2");
			for(PaperRecord record : records) {
				Log.d("SqliteTestActivity",record.toString());
			}
			break;
		case R.id.delete:
			// Removes the courseID2/paperID4 record that the save button adds.
			CourseDao.deletePaperRecord(this, "courseID2", "paperID4");
			break;
		case R.id.encrypt:
			String path = Environment.getExternalStorageDirectory()
					+ File.separator + "test.mp4";
			try {
				// test.mp4 on external storage is encrypted only when isEncrypted reports it is
				// not already encrypted. Failures are only printed.
				if(!CryptoUtils.isEncrypted(path))
					CryptoUtils.encrypt(path);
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
				// Only an encrypted test.mp4 is decrypted, and the output goes to test2.mp4 in the
				// same directory.
				if(CryptoUtils.isEncrypted(path3)){
					CryptoUtils.decrypt(path3,path2);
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
		// The encrypt and deencrypt buttons get their listener straight from findViewById. The
		// other three buttons go through locals.
		findViewById(R.id.encrypt).setOnClickListener(this);
		findViewById(R.id.deencrypt).setOnClickListener(this);
		save.setOnClickListener(this);
		delete.setOnClickListener(this);
		query.setOnClickListener(this);
	}
}
