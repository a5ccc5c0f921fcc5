/*
 * Checks and requests runtime permissions for a host passed as Object, which must be an Activity
 * or a support Fragment; anything else throws a RuntimeException. requestMissingPermissions
 * gathers the permissions that hasPermission reports as not granted and requests only those. The
 * host's onRequestPermissionsResult can then pass grantResults to allGranted.
 */
package cn.com.brirerel.mooc.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * 检查权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean hasPermission(Object cxt, String permission) {
        boolean hasPermssion = true;
        if(cxt instanceof Activity){
            hasPermssion = ActivityCompat.checkSelfPermission((Activity)cxt, permission) == PackageManager.PERMISSION_GRANTED;
        }else if (cxt instanceof android.support.v4.app.Fragment){
            // The Fragment path calls the API 23 checkSelfPermission on its Activity, so the
            // fragment must be attached, or getActivity returns null.
            hasPermssion = ((Fragment)cxt).getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }else {
            throw new RuntimeException("cxt is net a activity or fragment");
        }
        return hasPermssion;
    }

    /**
     * 检查是否所有权限已经申请，未申请的权限会发起申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean requestMissingPermissions(Object cxt, String[] permissions, int requestCode) {
        String[] deniedPermissions = getDeniedPermissions(cxt, permissions);
        if (deniedPermissions.length > 0) {
            dispatchPermissionRequest(cxt, deniedPermissions, requestCode);
            // False means a request was started; the answer arrives later through the host's
            // onRequestPermissionsResult with this requestCode.
            return false;
        }
        return true;
    }

    /**
     * 检查是否所有权限都有
     */
    public static boolean allGranted(int[] grantResults) {
        // At least one result
        if (grantResults.length < 1) {
            // An empty array, as delivered when a request is interrupted, counts as not granted.
            return false;
        }
        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 没有申请的权限
     */
    private static String[] getDeniedPermissions(Object cxt, String[] permissions) {
        // Keeps the caller's order; an empty input gives an empty array, so
        // requestMissingPermissions returns true.
        List<String> denyPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(cxt, permission)) {
                denyPermissions.add(permission);
            }
        }
        //noinspection ToArrayCallWithZeroLengthArrayArgument
        return denyPermissions.toArray(new String[denyPermissions.size()]);
    }

    /**
     * 分发权限申请
     */
    private static void dispatchPermissionRequest(Object cxt, String[] permissions, int requestCode) {
        // Activities go through ActivityCompat, while a Fragment requests on its own, so the
        // result reaches that fragment's onRequestPermissionsResult.
        if (cxt instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) cxt, permissions, requestCode);
        } else if (cxt instanceof android.support.v4.app.Fragment) {
            ((Fragment) cxt).requestPermissions(permissions, requestCode);
        } else {
            throw new RuntimeException("cxt is net a activity or fragment");
        }
    }
}
