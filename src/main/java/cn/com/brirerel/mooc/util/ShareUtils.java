/*
 * Builds ExtraInfo share data in one of three ways: from caller values with fixed fallbacks, as
 * fixed app-share content, or from a per-platform cache. It then launches OtherShareActivity with
 * that data. getShareBean keeps one cached entry per known platform and seeds it with the default
 * values on the first request, so later calls return whatever the cache holds.
 */
package cn.com.brirerel.mooc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.brirerel.mooc.main_update.WebMoocActivity;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.share.OtherShareActivity;
import cn.com.brirerel.openlibrary.cache.CacheManager;

public class ShareUtils {

    public static ExtraInfo createShareBean(Context context, String type, String remark, String code, String imageUrl) {
        ExtraInfo shareBean = new ExtraInfo();;

        // Each field falls back on its own: an empty argument is replaced by the same value
        // defaultShareBean uses.
        shareBean.setType(TextUtils.isEmpty(type) ? "欢迎使用交通云教育平台!":type);
        if(TextUtils.isEmpty(remark)){
            remark = "交通云教育";
        } else if(remark.contains("null")){
            remark = "交通云教育";
        }
        shareBean.setRemark(remark);
        shareBean.setCode(TextUtils.isEmpty(code) ? "http://www.vendor.example":code);
        shareBean.setUrl(TextUtils.isEmpty(imageUrl) ? "http://www.vendor.example/images/logo.png":imageUrl);

        return shareBean;
    }


    public static ExtraInfo createAppShareBean(WebMoocActivity context) {

        // Returns the same fixed values on every call, unlike createShareBean.
        ExtraInfo shareBean = new ExtraInfo();

        shareBean.setType("应用分享");
        shareBean.setRemark("      “交通云教育”是为用户推出的 “互联网+”教育整体解决方案，方案以移动互联网、云计算、大数据等技术为基础，提供云教育平台，实现多媒体教学、培训考试、移动学习以及资源共建共享等功能。");
        shareBean.setCode("https://www.pgyer.com/APP_ID");
        shareBean.setUrl("http://static.vendor.example/resources/mobileConfig/educloud/resource/share/edu_qr_code.png");

        return shareBean;

    }

    /**
     * Shared fallback for getShareBean; a new object is built on each call.
     */
    private static ExtraInfo defaultShareBean() {

        ExtraInfo shareBean = new ExtraInfo();

        shareBean.setType("欢迎使用交通云教育平台!");
        shareBean.setRemark("交通云教育");
        shareBean.setCode("http://www.vendor.example");
        shareBean.setUrl("http://www.vendor.example/images/logo.png");

        return shareBean;
    }

    public static ExtraInfo getShareBean(Context context,String platform) {

        ExtraInfo shareBean;
        // Platform names match ignoring case, but the cache key uses a fixed lower-case name, so
        // "WeiXin" and "weixin" share one entry; a null platform throws NullPointerException.
        if (platform.equalsIgnoreCase("weixin")) {
            // The cached value is cast to ExtraInfo, so whatever is stored under these keys must
            // be an ExtraInfo.
            shareBean= (ExtraInfo)CacheManager.getInstance(context).getAsObject("ShareBean_weixin");
            if(null != shareBean){
            }else {
                shareBean = defaultShareBean();
                // Stores the default on a miss, so the next call reads it back from the cache
                // instead of building a new one.
                CacheManager.getInstance(context).put("ShareBean_weixin",shareBean);
            }
        } else if (platform.equalsIgnoreCase("circle")) {
            shareBean= (ExtraInfo)CacheManager.getInstance(context).getAsObject("ShareBean_circle");
            if(null != shareBean){
            }else {
                shareBean = defaultShareBean();
                CacheManager.getInstance(context).put("ShareBean_circle",shareBean);
            }
        } else if (platform.equalsIgnoreCase("qq")) {
            shareBean= (ExtraInfo)CacheManager.getInstance(context).getAsObject("ShareBean_qq");
            if(null != shareBean){
            }else {
                shareBean = defaultShareBean();
                CacheManager.getInstance(context).put("ShareBean_qq",shareBean);
            }
        } else if (platform.equalsIgnoreCase("zone")) {
            shareBean= (ExtraInfo)CacheManager.getInstance(context).getAsObject("ShareBean_zone");

            if(null != shareBean){
            }else {
                shareBean = defaultShareBean();
                CacheManager.getInstance(context).put("ShareBean_zone",shareBean);
            }
        } else if (platform.equalsIgnoreCase("message")) {
            shareBean= (ExtraInfo)CacheManager.getInstance(context).getAsObject("ShareBean_message");

            if(null != shareBean){
            }else {
                shareBean = defaultShareBean();
                CacheManager.getInstance(context).put("ShareBean_message",shareBean);
            }
        } else {
            // Unknown platforms get the default without touching the cache.
            shareBean = defaultShareBean();
        }
        return shareBean;
    }

    /**
     * 执行分享操作
     */
    public static void startShare(Activity context,String platform, ExtraInfo shareBean) {
        Intent intent = OtherShareActivity.createIntent(context, shareBean,platform);
        // The result comes back to this activity's onActivityResult with request code 1.
        context.startActivityForResult(intent, 1);

    }
}
