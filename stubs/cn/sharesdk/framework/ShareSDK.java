// Stand-in for ShareSDK (ShareSDK), which is not served: no sign-in or sharing service is reachable here.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    private static final List<String> PLATFORM_NAMES = Arrays.asList("Wechat", "WechatMoments", "SinaWeibo", "QZone", "QQ");

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /** One platform object a name; null for a name that is no platform. */
    public static synchronized Platform getPlatform(String name) {
        if (!PLATFORM_NAMES.contains(name)) {
            return null;
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
