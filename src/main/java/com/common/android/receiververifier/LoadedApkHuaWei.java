/*
 * Runs only on a device whose manufacturer is "huawei" in any letter case. It walks by reflection
 * from the Application's mLoadedApk to its mReceiverResource and appends the package name to that
 * object's mWhiteList, which may be a List or a String array. Any throwable along the way is only
 * logged.
 */
package com.common.android.receiververifier;

import android.app.Application;
import android.os.Build;

import com.common.android.utils.TLog;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Huawei's LoadedApk caps how many broadcast receivers an app may register unless the app's
 * package is on its white list. This puts the app's package on that list.
 */
public class LoadedApkHuaWei {
    private static final String TAG = "LoadedApkHuaWei";

    public static void hookHuaWeiVerifier(Application application) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        try {
            // The field is looked up on Application.class itself, because getDeclaredField sees
            // only fields declared by that exact class, not those of a subclass.
            Object loadedApk = readField(Application.class, application, "mLoadedApk");
            Object receiverResource = readField(loadedApk.getClass(), loadedApk, "mReceiverResource");
            Field whiteListField = receiverResource.getClass().getDeclaredField("mWhiteList");
            whiteListField.setAccessible(true);
            Object whiteList = whiteListField.get(receiverResource);
            String packageName = application.getPackageName();
            if (whiteList instanceof List) {
                ((List<String>) whiteList).add(packageName);
            } else if (whiteList instanceof String[]) {
                String[] old = (String[]) whiteList;
                // An array cannot grow, so a copy one longer is written back: a list of 3 names
                // becomes 4, with the package at index 3.
                String[] list = new String[old.length + 1];
                System.arraycopy(old, 0, list, 0, old.length);
                list[old.length] = packageName;
                whiteListField.set(receiverResource, list);
            }
        } catch (Throwable e) {
            TLog.e(TAG, "hookHuaWeiVerifier: " + e);
        }
    }

    private static Object readField(Class<?> clazz, Object target, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
