package cn.com.brirerel.mooc.main_update;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.annotation.Config;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.UserApi;
import server.Server;

/** Screen tests of a user signed in on the default platform; the screen is tall, so lists lay out whole. */
@Config(qualifiers = "w400dp-h3000dp")
public abstract class SignedInTest extends AppTest {

    /** 张明, who bought c101, collects nothing at first and has 120 points. */
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "abc123";

    /** Each test gets the data set afresh, as tests here change it. */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        server = Server.start(0);
        Constants.SERVER_URL = server.url();
    }

    /** Signs in as the login screen does (platform chosen by the server's answer) and waits for the token. */
    protected static void signIn(String phone, String password, String platformId) throws InterruptedException {
        CategoryFragment.needRefresh = true;
        UserApi.loginInUser(HJApplication.getAppContext(), phone, password, "1", platformId, "0", "1", null);
        waitUntil(() -> !AppUtils.getUserToken().isEmpty());
    }

    protected static void signIn() throws InterruptedException {
        signIn(PHONE, PASSWORD, "");
    }

    /** The names of the courses a HomeListAdapter shows, in order. */
    protected static List<String> courseNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Payload payload : ((HomeListAdapter) list.getAdapter()).getItems()) {
            if (payload.data instanceof Course) {
                names.add(((Course) payload.data).courseName);
            }
        }
        return names;
    }

    /** The texts shown inside one view, in layout order. */
    protected static String textsIn(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Clicks the row at the adapter position, as a tap on it does. */
    protected static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
