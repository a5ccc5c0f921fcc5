// Stand-in for the JPush Android client (InstrumentedActivity), which is not served: no push service runs here.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
