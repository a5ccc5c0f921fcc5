// Stand-in for ShareSDK (Platform), which is not served: no sign-in or sharing service is reachable here.
package cn.sharesdk.framework;

/**
 * One sign-in/share platform. Every request fails: the listener gets onError with the reason, as
 * the real platform reports a failed request.
 */
public class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_GETTING_FRIEND_LIST = 2;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** No account is ever authorized here. */
    public boolean isAuthValid() {
        return false;
    }

    /**
     * Empty here, while ShareSDK's removeAccount clears the stored authorization; this stub never
     * stores one.
     */
    public void removeAccount() {
    }

    public void removeAccount(boolean removeCookie) {
    }

    /**
     * The flag is ignored here, while ShareSDK uses it to turn sign-in through the installed
     * client app on or off.
     */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        reportUnavailable(ACTION_USER_INFOR);
    }

    public void listFriend(int count, int page, String account) {
        reportUnavailable(ACTION_GETTING_FRIEND_LIST);
    }

    public void share(ShareParams params) {
        reportUnavailable(ACTION_SHARE);
    }

    public PlatformDb getDb() {
        return db;
    }

    private void reportUnavailable(int action) {
        if (listener != null) {
            listener.onError(this, action,
                    new UnsupportedOperationException("The " + name + " service is not available here"));
        }
    }

    public static class ShareParams {

        private String title;
        private String text;
        private int shareType;
        private String url;
        private String imagePath;
        private String imageUrl;
        private String titleUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }
    }
}
