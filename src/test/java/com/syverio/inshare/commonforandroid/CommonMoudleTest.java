package com.syverio.inshare.commonforandroid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syverio.EngineCall;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonMoudleTest {

    private Application app;
    private CommonMoudle module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        module = new CommonMoudle(EngineCall.webView(app.getFilesDir().getPath()));
    }

    /**
     * For _sync methods only. It throws ClassCastException if the method returns anything other
     * than a ModuleResult, and returns the result's payload.
     */
    private Object sync(String method, String params) throws Exception {
        return ((ModuleResult) new EngineCall(params).invoke(module, method)).getValue();
    }

    @Test
    public void deviceIds() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530900000001");
        // The device id is already planted, so a null here shows the module returns nothing
        // without READ_PHONE_STATE. The same call succeeds once that permission is granted.
        assertNull(sync("getIMEI_sync", "{}"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("867530900000001", sync("getIMEI_sync", "{}"));

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // With wifi true the answer comes from the Wi-Fi manager's connection info planted just
        // above.
        assertEquals("0a:1b:2c:3d:4e:5f", sync("getMac_sync", "{\"wifi\":true}"));
        Object hardwareMac = sync("getMac_sync", "{\"wifi\":false}");
        // The hardware source is not controlled by the test, so null is accepted, or at least two
        // lowercase hex pairs joined by colons such as "0a:1b".
        assertTrue(hardwareMac == null || ((String) hardwareMac).matches("[0-9a-f]{2}(:[0-9a-f]{2})+"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", sync("getAndroidId_sync", "{}"));
    }

    @Test
    public void cacheFolders() throws Exception {
        // getCacheDir_sync is expected to return the external cache folder, the same as
        // getExternalCacheDir_sync, not the internal one.
        assertEquals(app.getExternalCacheDir().getPath(), sync("getCacheDir_sync", "{}"));
        assertEquals(app.getExternalCacheDir().getPath(), sync("getExternalCacheDir_sync", "{}"));
        assertEquals(app.getCacheDir().getPath(), sync("getInternalCacheDir_sync", "{}"));
    }

    /**
     * Creates the parent folders and an empty file. createNewFile returning false for an existing
     * file is ignored.
     */
    private static File touch(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        return file;
    }

    @Test
    public void cleaningEachPart() throws Exception {
        File custom = touch(new File(app.getFilesDir(), "custom/deep"), "a.txt");
        module.jsmethod_cleanCustomCache(new EngineCall("{\"filePath\":\"fs://custom\"}").context);
        assertFalse(custom.exists());
        // Cleaning a custom path removes its contents recursively, including custom/deep/a.txt,
        // but keeps the named folder itself.
        assertTrue(new File(app.getFilesDir(), "custom").exists());

        File cache = touch(app.getCacheDir(), "c.tmp");
        File externalCache = touch(app.getExternalCacheDir(), "e.tmp");
        // External storage is reported mounted before cleanAppCache, and the test expects the
        // external cache to be emptied as well.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = touch(app.getFilesDir(), "f.txt");
        EngineCall call = new EngineCall("{}");
        module.jsmethod_cleanAppCache(call.context);
        assertFalse(cache.exists());
        assertFalse(externalCache.exists());
        // Cache cleaning leaves the files folder alone and answers with exactly one success.
        assertTrue(file.exists());
        assertEquals(1, call.successes.size());

        module.jsmethod_cleanFiles(new EngineCall("{}").context);
        assertFalse(file.exists());

        app.openOrCreateDatabase("keep.db", 0, null).close();
        app.openOrCreateDatabase("drop.db", 0, null).close();
        // With dbName only that database is deleted. The next call, without a name, removes the
        // rest.
        module.jsmethod_cleanDatabases(new EngineCall("{\"dbName\":\"drop.db\"}").context);
        assertFalse(app.getDatabasePath("drop.db").exists());
        assertTrue(app.getDatabasePath("keep.db").exists());
        module.jsmethod_cleanDatabases(new EngineCall("{}").context);
        assertFalse(app.getDatabasePath("keep.db").exists());
    }

    @Test
    public void cleanAppDataRemovesDatabasesCachesFilesAndTheFolder() throws Exception {
        // getDir creates the app's private "other" folder. The filePath below is that folder, so
        // o.txt sits two levels inside it.
        File other = new File(app.getDir("other", 0), "x");
        File outside = touch(other, "o.txt");
        File cache = touch(app.getCacheDir(), "c.tmp");
        File file = touch(app.getFilesDir(), "f.txt");
        app.openOrCreateDatabase("app.db", 0, null).close();
        module.jsmethod_cleanAppData(new EngineCall("{\"filePath\":\"" + other.getParent() + "\"}").context);
        assertFalse(outside.exists());
        assertFalse(cache.exists());
        assertFalse(file.exists());
        assertFalse(app.getDatabasePath("app.db").exists());
    }
}
