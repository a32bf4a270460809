/*
 * Gives the JavaScript side of a UZModule hybrid app synchronous getters for device identifiers
 * and cache directory paths, plus calls that delete cached files, the files directory, databases
 * or all app data through DataCleanManager. Methods whose names end in _sync return their value
 * directly as a ModuleResult. The others do their cleaning on the calling thread and only then
 * call success(null, true) on the passed context. No state is kept between calls; each method
 * reads context() afresh.
 */
package com.syverio.inshare.commonforandroid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syverio.inshare.commonforandroid.util.DataCleanManager;
import com.syverio.inshare.commonforandroid.util.GetDeviceId;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

public class CommonMoudle extends UZModule {

    public CommonMoudle(UZWebView webView) {
        super(webView);
    }

    /**
     * The IMEI is read only when READ_PHONE_STATE has been granted; without that permission the
     * result carries null rather than an error.
     */
    public ModuleResult jsmethod_getIMEI_sync(UZModuleContext uzContext) {
        String imei = null;
        if (ContextCompat.checkSelfPermission(context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        }
        return new ModuleResult(imei);
    }

    public ModuleResult jsmethod_getMac_sync(UZModuleContext uzContext) {
        // The "wifi" option defaults to true, so a call without options returns the Wi-Fi MAC and
        // only an explicit false selects the other lookup.
        if (uzContext.optBoolean("wifi", true)) {
            return new ModuleResult(GetDeviceId.getWifiLocalMac(context()));
        } else {
            return new ModuleResult(GetDeviceId.getLocalMac(context()));
        }
    }

    public ModuleResult jsmethod_getAndroidId_sync(UZModuleContext uzContext) {
        return new ModuleResult(Settings.Secure.getString(context().getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    public ModuleResult jsmethod_getSERIAL_sync(UZModuleContext uzContext) {
        return new ModuleResult(Build.SERIAL);
    }

    public ModuleResult jsmethod_getCacheDir_sync(UZModuleContext uzContext) {
        String cachePath;
        // External storage is tried when it is mounted or when it is built-in (not removable);
        // getExternalCacheDir can still return null, so both the null case and the else branch
        // fall back to the internal cache directory, and a path is always returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context().getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            } else {
                cachePath = context().getCacheDir().getPath();
            }
        } else {
            cachePath = context().getCacheDir().getPath();
        }
        return new ModuleResult(cachePath);
    }

    /**
     * 获取应用外部缓存目录
     */
    public ModuleResult jsmethod_getExternalCacheDir_sync(UZModuleContext uzContext) {
        // Unlike getCacheDir, there is no internal fallback here: the result stays null when
        // external storage is unavailable or has no cache directory.
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context().getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        return new ModuleResult(cachePath);
    }

    /**
     * 获取应用内部缓存目录
     */
    public ModuleResult jsmethod_getInternalCacheDir_sync(UZModuleContext uzContext) {
        String cachePath = context().getCacheDir().getPath();
        return new ModuleResult(cachePath);
    }

    /**
     * 清除应用内部缓存和外部缓存
     */
    public void jsmethod_cleanAppCache(UZModuleContext uzContext) {
        DataCleanManager.cleanInternalCache(context());
        DataCleanManager.cleanExternalCache(context());
        uzContext.success(null, true);
    }

    /**
     * 清除指定的缓存文件夹
     */
    public void jsmethod_cleanCustomCache(UZModuleContext uzContext) {
        // The filePath option is resolved through makeRealPath before it is handed to the cleaner.
        DataCleanManager.cleanCustomCache(makeRealPath(uzContext.optString("filePath")));
        uzContext.success(null, true);
    }

    /**
     * 清除files目录
     */
    public void jsmethod_cleanFiles(UZModuleContext uzContext) {
        DataCleanManager.cleanFiles(context());
        uzContext.success(null, true);
    }

    /**
     * 根据数据库名清除数据库，未指定时清除全部数据库
     */
    public void jsmethod_cleanDatabases(UZModuleContext uzContext) {
        String dbName = uzContext.optString("dbName");
        // A missing or empty dbName clears every database; any other value clears only the
        // database of that name.
        if (TextUtils.isEmpty(dbName)) {
            DataCleanManager.cleanDatabases(context());
        } else {
            DataCleanManager.cleanDatabaseByName(context(), dbName);
        }
        uzContext.success(null, true);
    }

    /**
     * 清除应用所有数据，包括（数据库+缓存+files+指定目录）
     */
    public void jsmethod_cleanAppData(UZModuleContext uzContext) {
        // filePath defaults to null here and is passed as given, without the makeRealPath step
        // that cleanCustomCache applies.
        DataCleanManager.cleanApplicationData(context(), uzContext.optString("filePath", null));
        uzContext.success(null, true);
    }
}
