// Stand-in for the JPush Android client (TagAliasCallback), which is not served: no push service runs here.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
