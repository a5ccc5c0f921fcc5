/*
 * Base activity that loads a skin from a downloaded APK and exposes its drawables and colors
 * through static fields, which views read via the static setter helpers. onCreate pulls the
 * download URL, expected MD5 and enable flag from CacheManager, then calls loadTheme. loadTheme
 * either deletes the cached APK, downloads it, or, when its MD5 matches, opens it. Opening builds
 * a Resources over the APK with a reflected AssetManager and resolves each id by loading the
 * plugin's R classes through a DexClassLoader. The helpers and applyStatusBarColor fall back or do
 * nothing until themeEnabled and themeLoaded are both true.
 */
package cn.com.brirerel.mooc.main;

import android.Manifest;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.PermissionUtils;
import cn.com.brirerel.mooc.util.StatusBarUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import okhttp3.Call;
import okhttp3.Response;

public class ThemeActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * The skin values are static, so one successful loadTheme fills them for every activity in the
     * process. They stay null, or 0 for colors, until then.
     */
    public static Drawable practiceIcon;
    public static Drawable wrongTopicIcon;
    public static Drawable collectIcon;
    public static Drawable learningRecordIcon;
    public static Drawable studyIcon;
    public static Drawable examIcon;
    public static Drawable functionalBgIcon;
    public static Drawable courseIcon;
    public static Drawable coursePressIcon;
    public static Drawable findIcon;
    public static Drawable findPressIcon;
    public static Drawable meIcon;
    public static Drawable mePressIcon;
    public static Drawable allIcon;
    public static Drawable newIcon;
    public static int primaryColor;
    public static int blueColor;
    public static int firstPageFourColor;
    /**
     * Resources built over the skin APK, kept so setNightUiMode can update its configuration. It
     * stays null until a verified APK has been opened.
     */
    private static Resources pluginResources;
    public static UiModeManager uiModeManager = null;
    /**
     * themeEnabled comes from the cached useTheme flag. themeLoaded becomes true only after every
     * drawable and color in loadTheme has resolved, and both must be true before any helper
     * applies skin values.
     */
    public static boolean themeEnabled = false;
    public static boolean themeLoaded = false;
    /**
     * onCreate fills these from the cache only while they are still empty, so a value set earlier
     * in the process is kept.
     */
    public static String downloadUrl;
    public static String skinMd5;

    //保存目录
    String themeDir;

    //保存文件的full path
    String themePath;

    //保存文件名
    String themeFileName;

    /**
     * Requested with code 0x10, which onRequestPermissionsResult handles itself instead of passing
     * it to the superclass.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_LOGS,
            Manifest.permission.GET_TASKS,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCOUNT_MANAGER
    };

    /**
     * Returns the plugin's R.color id for targetFieldName, or 0 when the class or the field is not
     * found.
     */
    private int findColorId(String apkPath, String packageName, String targetFieldName) {
        int findValueId = 0;
        try {
            // 第1步，找到apk文件
            File optFile = getDir("dex", 0);
            String optPath = optFile.getAbsolutePath();

            // A new loader is built on every call, writing optimized dex to the app-private dex
            // directory with the host class loader as parent.
            DexClassLoader dexClassLoader = new DexClassLoader(
                    apkPath,
                    optPath,
                    null,
                    getClassLoader());
            // 第2步，加载apk文件中的类
            Class<?> pluginClz = dexClassLoader.loadClass(packageName + ".R$color");

            // 第3步，获取类中的资源id
            for (Field field : pluginClz.getDeclaredFields()) {
                if (field.getName().equals(targetFieldName)) {
                    // R fields are static, so getInt ignores the class object passed in and reads
                    // the id compiled into the plugin.
                    return field.getInt(R.drawable.class);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // 0 is not a valid resource id, so for a missing name the getColor call in loadTheme
        // throws and the theme stays unloaded.
        return findValueId;
    }

    /**
     * 加载插件中的资源
     *
     * @param context   上下文
     * @param apkPath   插件的apk文件路径
     * @return  插件的Resources对象
     */
    private Resources createPluginResources(Context context, String apkPath) {
        Resources r = null;
        try {
            AssetManager am = createAssetManager(apkPath);
            // The plugin Resources reuse the host's display metrics and configuration, so density
            // and qualifiers resolve as they do for the host. Any failure here yields null.
            r = new Resources(am, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * 主题已加载时设置控件的图片或背景
     */
    public static void setViewDrawable(View v, Drawable drawable) {
        // Does nothing while the skin is disabled or not loaded, leaving the layout's own drawable
        // in place.
        if (!themeEnabled || !themeLoaded)
            return;
        try {
            if (drawable != null && v != null) {
                // An ImageView gets the drawable as its image. A TextView, including subclasses
                // such as Button, gets it as background, and other views are left unchanged.
                if (v instanceof ImageView)
                    ((ImageView) v).setImageDrawable(drawable);
                else if (v instanceof TextView)
                    ((TextView) v).setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主题已加载时设置文字颜色
     */
    public static boolean setViewTextColor(View v, int textColor) {
        if (!themeEnabled || !themeLoaded)
            return false;
        try {
            // Once the skin is loaded this returns true for any non-null view, even one that is
            // not a TextView and so was not changed. A null view gives false.
            if (v != null) {
                if (v instanceof TextView)
                    ((TextView) v).setTextColor(textColor);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 主题已加载时设置背景颜色
     */
    public static boolean setViewBackgroundColor(View v, int color) {
        if (!themeEnabled || !themeLoaded)
            return false;
        try {
            if (v != null) {
                // Every branch ends in View.setBackgroundColor, so any non-null view is colored
                // and true is returned.
                if (v instanceof RelativeLayout)
                    ((RelativeLayout) v).setBackgroundColor(color);
                else if (v instanceof LinearLayout)
                    ((LinearLayout) v).setBackgroundColor(color);
                else if (v instanceof TextView)
                    ((TextView) v).setBackgroundColor(color);
                else
                    v.setBackgroundColor(color);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same lookup as findColorId but against R.drawable; it returns 0 when the class or the field
     * is not found.
     */
    private int findDrawableId(String apkPath, String packageName, String targetFieldName) {
        int findValueId = 0;
        try {
            // 第1步，找到apk文件
            File optFile = getDir("dex", 0);
            String optPath = optFile.getAbsolutePath();

            DexClassLoader dexClassLoader = new DexClassLoader(
                    apkPath,
                    optPath,
                    null,
                    getClassLoader());
            // 第2步，加载apk文件中的类
            Class<?> pluginClz = dexClassLoader.loadClass(packageName + ".R$drawable");

            // 第3步，获取类中的资源id
            for (Field field : pluginClz.getDeclaredFields()) {
                if (field.getName().equals(targetFieldName)) {
                    return field.getInt(R.drawable.class);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return findValueId;
    }

    /**
     * 创建资源管理器
     *
     * addAssetPath 不是公开方法，需要通过反射AssetManager.class类来调用
     */
    private AssetManager createAssetManager(String apkPath) {
        AssetManager am = null;
        try {
            // If construction fails, am stays null and the invoke below throws
            // NullPointerException. That exception is not caught here and reaches the catch in
            // createPluginResources, which then returns null.
            am = AssetManager.class.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            // Registering the APK path is what makes its resources readable. Failures here are
            // only printed, leaving an AssetManager without the plugin.
            AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(am, apkPath);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return am;
    }

    /**
     * 切换插件资源的夜间模式
     */
    public static void setNightUiMode(boolean nightMode) {
        // This only affects the plugin Resources and returns silently before a theme has been
        // opened.
        if (pluginResources != null) {
            DisplayMetrics dm = pluginResources.getDisplayMetrics();
            Configuration config = pluginResources.getConfiguration();
            // The night bits are cleared before the new value is set. For example, uiMode 0x11
            // (normal type, night no) becomes 0x01, then 0x21 for night or 0x11 again for day.
            config.uiMode = config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK;
            config.uiMode |= (nightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            pluginResources.updateConfiguration(config, dm);
        }
    }

    public static void toggleNightMode(boolean nightMode) {
        // Night mode is entered together with car mode and day mode leaves it. Both calls are
        // skipped while uiModeManager is null, but the plugin configuration is still updated
        // below.
        if (uiModeManager != null && !nightMode) {
            uiModeManager.disableCarMode(0);
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
        } else if (uiModeManager != null && nightMode) {
            uiModeManager.enableCarMode(0);
            uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
        }
        setNightUiMode(nightMode);
    }

    /**
     * 使过滤状态栏从顶部开始，重要
     */
    private void applyStatusBarPadding() {
        // Below API 21 the content view is padded by the system status bar height and the window
        // may draw under the status bar. On newer versions nothing changes here.
        if (Build.VERSION.SDK_INT < 21) {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            int h = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int topPadding = getResources().getDimensionPixelSize(h);
            contentView.setPadding(0, topPadding, 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    protected void initAndRequestPermissions(Bundle savedInstanceState, boolean needRequestPermissions) {
        // This calls AppCompatActivity.onCreate directly, bypassing this class's onCreate, so a
        // subclass using it gets no cache read or loadTheme from that path.
        super.onCreate(savedInstanceState);
        if (!needRequestPermissions) return;
        PermissionUtils.requestMissingPermissions(this, permissions, 0x10);
    }

    protected void applyStatusBarColor() {
        if (themeEnabled && themeLoaded) {
            // Uses the skin's primary color when it is available, otherwise the app's colorPrimary
            // read through the overridden getResources.
            StatusBarUtil.setStatusBarColor(this, primaryColor);
        } else {
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
        }
    }

    public void loadTheme() {
        // After one success this returns at once for the rest of the process; until then every
        // call retries.
        if (themeLoaded)
            return;

        // The APK is kept in the app-private theme_acache directory under a fixed file name.
        themeDir = getDir("theme_acache", 0).getAbsolutePath() + File.separator;
        themeFileName = "cn.com.brirerel.mooc.theme.apk";
        themePath = themeDir + themeFileName;

        File themeFile = new File(themePath);

        // Disabling the skin removes any cached APK, so enabling it later starts with a fresh
        // download.
        if (!themeEnabled) {
            if (themeFile.exists()) {
                themeFile.delete();
            }
            return;
        }

        if (themeFile.exists()) {
            // The APK is used only if its MD5 equals skinMd5. Otherwise it is deleted and the next
            // call downloads it again.
            if (FileMd5Checker.checkMd5(themeFile, skinMd5)) {
                try {
                    Logger.error("插件测试", "插件已经下载,开始加载插件" + themeFile.getAbsolutePath());
                    Resources r = createPluginResources(this, themePath);
                    pluginResources = r;
                    if (r != null) {
                        // Each drawable and color is resolved by name. A missing one makes
                        // getDrawable or getColor throw; the catch below swallows it and
                        // themeLoaded stays false, while fields set before it keep their values.
                        practiceIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_practice"));
                        wrongTopicIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_wrong_topic"));
                        collectIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_collect"));
                        learningRecordIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_learning_record"));
                        studyIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_study"));
                        examIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_exam"));
                        functionalBgIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "functional_bg"));
                        courseIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_course"));
                        coursePressIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_course_press"));
                        findIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_find"));
                        findPressIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_find_press"));
                        meIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_me"));
                        mePressIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_me_press"));
                        allIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_all"));
                        newIcon = r.getDrawable(findDrawableId(themePath, "cn.com.brirerel.mooc.theme", "icon_new"));

                        primaryColor = r.getColor(findColorId(themePath, "cn.com.brirerel.mooc.theme", "colorPrimary"));
                        blueColor = r.getColor(findColorId(themePath, "cn.com.brirerel.mooc.theme", "colorBlue"));
                        firstPageFourColor = r.getColor(findColorId(themePath, "cn.com.brirerel.mooc.theme", "colorFirstPageFour"));
                        // Set only after all 18 lookups succeed. While it is false, the static
                        // helpers ignore any fields already filled.
                        themeLoaded = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                themeFile.delete();
            }
        } else {
            // The file arrives as theme.apk and is checked, then copied to themePath, but nothing
            // is loaded now. The copy is picked up on the next loadTheme call.
            themeLoaded = false;
            final String downloadUrl = ThemeActivity.downloadUrl;
            Logger.error("插件测试", "开始下载插件，下载地址，插件下载地址：" + downloadUrl);
            if (!TextUtils.isEmpty(downloadUrl)) {
                OkHttpUtils
                        .get(downloadUrl)
                        .tag(downloadUrl)
                        .execute(new FileCallback(themeDir, "theme.apk") {
                            @Override
                            public void onSuccess(File file, Call call, Response response) {
                                Logger.error("插件测试", "插件下载到：" + file.getAbsolutePath());
                                boolean md5ck = FileMd5Checker.checkMd5(file, skinMd5);
                                if (md5ck) {
                                    // Only a verified download is copied to the fixed name. After
                                    // a failed check theme.apk stays and themePath remains absent.
                                    Logger.error("插件测试", "md5码校验成功,移动到指定的目录，结果：" + FileUtils.copyFile(file, themePath));
                                } else {
                                    Logger.error("插件测试", "md5码校验失败。");
                                }
                            }

                            @Override
                            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                                Logger.error("插件测试", "插件到下进度：" + progress * 100 + "%");
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                Logger.error("插件测试", "插件到下载错误 ： " + e.getMessage());
                            }
                        });
            }
        }
    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration (fontScale 1) to the host resources before
        // returning them. This happens on every resource access through this activity.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The three cache reads fill only empty or unset statics, so values already present in
            // the process take precedence.
            if (TextUtils.isEmpty(downloadUrl)) {
                CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                downloadUrl = cacheManager.getString("downloaduRL");
            }
            if (TextUtils.isEmpty(skinMd5)) {
                CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                skinMd5 = cacheManager.getString("skinMd5Str");
            }
            if (!themeEnabled) {
                CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                String useTheme = cacheManager.getString("useTheme");
                // Only a cached value of "true", in any letter case, enables the skin; onCreate
                // never turns it off.
                if (!TextUtils.isEmpty(useTheme) && useTheme.equalsIgnoreCase("true"))
                    themeEnabled = true;
            }
            loadTheme();
        } catch (Exception e) {
            // Any exception from the cache reads or from loading is logged, and the activity
            // continues with its default resources.
            e.printStackTrace();
            Logger.error("交通云教育_主题__", "主题错误信息：" + e.getMessage());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0x10:
                // The 0x10 result is handled here whatever the outcome; nothing further happens
                // even when all permissions are granted.
                if (PermissionUtils.allGranted(grantResults)) {
                    // permission granted
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Padding is set on the content frame before the layout is inflated and the status bar is
        // colored afterwards, so each subclass calling setContentView(int) gets both.
        applyStatusBarPadding();
        super.setContentView(layoutResID);
        applyStatusBarColor();
    }
}
