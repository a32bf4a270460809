/*
 * Deletes the app's stored data. Each public method targets one location: the internal cache, the
 * external cache, the files directory, the databases, or a path the caller gives. Every location
 * except the databases goes through the recursive deleteFilesByDirectory, which empties a
 * directory but keeps it. cleanApplicationData runs all of them in turn, starting with the
 * databases.
 */
package com.syverio.inshare.commonforandroid.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存、files、数据库和指定目录
 */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        deleteFilesByDirectory(context.getCacheDir());
    }

    public static void cleanExternalCache(Context context) {
        // The external cache is touched only while storage reports mounted; otherwise nothing is
        // deleted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    public static void cleanFiles(Context context) {
        deleteFilesByDirectory(context.getFilesDir());
    }

    public static void cleanDatabases(Context context) {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }

    public static void cleanDatabaseByName(Context context, String dbName) {
        context.deleteDatabase(dbName);
    }

    public static void cleanApplicationData(Context context, String filePath) {
        cleanDatabases(context);
        cleanInternalCache(context);
        cleanExternalCache(context);
        cleanFiles(context);
        // A null or empty path skips the custom step, so passing null cleans only the app's own
        // locations.
        if (filePath != null && filePath.length() > 0) {
            cleanCustomCache(filePath);
        }
    }

    /** 删除目录下的内容，目录本身保留；目录不存在时不做处理 */
    private static void deleteFilesByDirectory(File directory) {
        // A null directory, a missing path or a plain file all give null children and end the
        // recursion; a plain file is removed by the caller's delete.
        File[] children = directory == null ? null : directory.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because a directory that still has entries cannot be
            // deleted.
            deleteFilesByDirectory(child);
            child.delete();
        }
    }
}
