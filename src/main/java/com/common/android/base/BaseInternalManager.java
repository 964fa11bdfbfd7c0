/*
 * A process-wide singleton that lazily creates two shared thread pools, plus static helpers that
 * persist strings. Values go either to the "Local" SharedPreferences file or to one file per key
 * under the app's files directory, in a "Json" subfolder. Overloads without a Context fall back to
 * the application context from CustomActivityManager. When that context is absent they do nothing
 * or return null. getCommonKeyExtraValueByKey builds on the file helpers: it reads the
 * "common_key" file, parses it into a CommonKeyBean and looks up one extra entry.
 */
package com.common.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.android.beans.CommonKeyBean;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BaseInternalManager {
    private static String TAG = BaseInternalManager.class.getSimpleName();
    private static BaseInternalManager instance;

    private ExecutorService cacheThreadPool = null;
    private ScheduledExecutorService scheduledThreadPool = null;

    private BaseInternalManager() {
    }

    /**
     * 创建单例Manager
     */
    public static BaseInternalManager getInstance() {
        // Same double-checked locking as in AdDFF: only the first caller, or first racing callers,
        // enter the synchronized block.
        if (instance == null) {
            synchronized (BaseInternalManager.class) {
                if (instance == null) {
                    instance = new BaseInternalManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first callers get the same pool. A cached pool starts threads as
     * tasks arrive and reuses idle ones.
     */
    public synchronized ExecutorService getThreadPool() {
        if (cacheThreadPool == null) {
            cacheThreadPool = Executors.newCachedThreadPool();
        }
        return cacheThreadPool;
    }

    /**
     * The core size is fixed at the processor count seen on the first call, so an 8-core device
     * gets 8 threads, and every later call returns that same pool.
     */
    public synchronized ScheduledExecutorService getScheduledThreadPool() {
        if (scheduledThreadPool == null) {
            scheduledThreadPool = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        }
        return scheduledThreadPool;
    }

    /**
     * 将数据保存在本地 SharedPreferences
     */
    public static void saveLocalValueToSP(String key, String value) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        // A null or empty value is skipped rather than stored, so saving "" leaves any earlier
        // value in place instead of clearing it. apply() updates the in-memory preferences at once
        // and writes to disk in the background.
        if (context != null && !TextUtils.isEmpty(value)) {
            TLog.d(TAG, key + " : " + value);
            context.getSharedPreferences("Local", Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value).apply();
        }
    }

    /**
     * 读取本地保存的值
     */
    public static String getLocalValueFromSP(String key) {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("Local", Context.MODE_PRIVATE);
            // Returns null both when the key was never saved and when no application context is
            // available.
            return preferences.getString(key, null);
        }
        return null;
    }

    /**
     * 获取本地CommonKey某个字段的值
     *
     * @param key common key中commonKeyExtra中对应的某个key-value
     */
    public static String getCommonKeyExtraValueByKey(String key) {

        String jsonContent = getLocalValueFromFile("common_key");
        // Returns "" when the file is missing or empty, or when parsing yields null. Otherwise it
        // returns whatever getExtraDataByKey gives for the key.
        if (!TextUtils.isEmpty(jsonContent)) {
            CommonKeyBean commonKeyBean = AppUtils.fromJson(jsonContent, CommonKeyBean.class);
            if (commonKeyBean != null) {
                return commonKeyBean.getExtraDataByKey(key);
            }
        }
        return "";
    }

    /**
     * 将数据保存在本地文件
     */
    public static void saveLocalValueToFile(Context context, String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The key is used directly as the file name, so it must be a valid name. The value is
        // written to a temporary file that then replaces any existing one, so a save never
        // appends and a failed write keeps the old content.
        File file = new File(getJsonCachedDirPath(context), key);
        // For the key "common_key" the temporary file is files/Json/common_key.tmp, next to the
        // final file.
        File tempFile = new File(file.getPath() + ".tmp");
        // A leftover temporary file from an earlier attempt is removed, so the new write starts
        // from an empty file.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        BufferedWriter bufferedWriter = null;
        try {
            tempFile.createNewFile();
            TLog.d(TAG, "saveLocalValueToFile:" + file.getAbsolutePath());
            bufferedWriter = new BufferedWriter(new FileWriter(tempFile));
            bufferedWriter.write(value);
            bufferedWriter.flush();
            tempFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    // Closing in finally releases the file handle even when the write throws.
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void saveLocalValueToFile(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // A null context makes getJsonCachedDirPath use the application context from
        // CustomActivityManager.
        saveLocalValueToFile(null, key, value);
    }

    /**
     * 读取本地文件保存的值
     */
    public static String getLocalValueFromFile(Context context, String key) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = new File(getJsonCachedDirPath(context), key);
        TLog.d(TAG, "getLocalValueFromFile:" + file.getAbsolutePath());

        // Lines are joined without their line breaks, so a file holding "a" and "b" on two lines
        // reads back as "ab". This suits single-line JSON. If an IOException occurs partway
        // through, the text read so far is returned.
        if (file.exists()) {
            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return stringBuilder.toString();
        }
        return null;
    }

    public static String getLocalValueFromFile(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return getLocalValueFromFile(null, key);
    }

    /**
     * Builds "<filesDir>/Json" and creates the folder on first use; the log line appears only on
     * that creation. Returns null when neither the given context nor the application context
     * exists.
     */
    private static String getJsonCachedDirPath(Context context) {
        if (context == null) {
            context = CustomActivityManager.getInstance().getApplicationContext();
        }
        if (context != null) {
            File fileDir = context.getFilesDir();

            StringBuffer stringBuffer = new StringBuffer(fileDir.getAbsolutePath());
            stringBuffer.append(File.separator).append("Json");
            File dir = new File(stringBuffer.toString());
            if (!dir.exists()) {
                dir.mkdirs();
                TLog.d(TAG, "getJsonCachedDirPath:" + stringBuffer.toString());
            }
            return stringBuffer.toString();
        }
        return null;


    }

}
