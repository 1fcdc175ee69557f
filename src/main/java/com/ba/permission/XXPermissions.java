/*
 * Builder that checks and requests the overlay permission. request() answers at once when
 * Settings.canDrawOverlays is true. Otherwise it registers an Activity lifecycle listener and
 * opens the system overlay settings for this package. When the starting Activity resumes, it
 * removes the listener and reports granted or denied. The permission strings go through to the
 * callback, but the check ignores them.
 */
package com.ba.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮窗权限（SYSTEM_ALERT_WINDOW）：已授权即 Settings.canDrawOverlays
 */
public class XXPermissions {
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    /**
     * 已授权时立即回调；否则打开授权页面，用户回到当前页面时按结果回调
     */
    public void request(OnPermissionCallback callback) {
        // At least one permission must have been added: on an empty list, get(0) throws
        // IndexOutOfBoundsException.
        if (isGranted(mContext, mPermissions.get(0))) {
            callback.onGranted(mPermissions, true);
            return;
        }
        // The listener goes on the Application because the user's answer only shows when they come
        // back to the Activity.
        Application application = (Application) mContext.getApplicationContext();
        // Registered before the settings page opens, so the resume on return cannot be missed.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Only the Activity passed to with() matches. With a non-Activity context no
                // resume matches, and the callback never fires.
                if (activity != mContext) {
                    return;
                }
                // Removed on the first matching resume, so a later resume does not report again.
                application.unregisterActivityLifecycleCallbacks(this);
                if (isGranted(mContext, mPermissions.get(0))) {
                    callback.onGranted(mPermissions, true);
                } else {
                    callback.onDenied(mPermissions, false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        startPermissionActivity(mContext, mPermissions.get(0));
    }

    public static boolean isGranted(Context context, String permission) {
        // The permission argument is unused; only the overlay right is checked.
        return Settings.canDrawOverlays(context);
    }

    /**
     * 打开本应用的悬浮窗授权页面
     */
    public static void startPermissionActivity(Context context, String permission) {
        // The package URI opens the page for this app rather than the list of all apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
