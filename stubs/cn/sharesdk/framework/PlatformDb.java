// Stand-in for ShareSDK (PlatformDb), which is not served: no account is ever authorized, so it holds no user.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getUserName() {
        return "";
    }

    public int getPlatformVersion() {
        return 0;
    }

    public long getExpiresTime() {
        return 0;
    }

    public String getUserId() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserGender() {
        return "";
    }

    public String getPlatformNname() {
        return platformName;
    }

    public long getExpiresIn() {
        return 0;
    }
}
