/*
 * Exercises KDFModule through its jsmethod_ entry points: settings, init, an RSA-encrypted login,
 * pages and orders that require login, and a broadcast receiver. setUp writes a widget config.xml
 * with an appKey feature param, builds the module over that widget folder, logs out, then
 * configures a third-party uid that later assertions read back. The call helper returns the first
 * error if there is one, otherwise the first success. It therefore throws
 * IndexOutOfBoundsException when a method does not answer before returning.
 */
package com.syverio.inshare.hsmodule_kdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.sdklibrary.admin.KDFBuilder;
import com.android.sdklibrary.admin.KDFInterface;
import com.android.sdklibrary.presenter.util.Params;
import com.syverio.EngineCall;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KDFModuleTest {

    private KDFModule module;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        File widget = new File(RuntimeEnvironment.getApplication().getFilesDir(), "widget");
        widget.mkdirs();
        // The appKey param sits inside the bsKDF feature. The init test shows the module falls
        // back to this value when params give none.
        Files.write(new File(widget, "config.xml").toPath(), ("<widget><feature name=\"bsKDF\">"
                + "<param name=\"appKey\" value=\"key-from-config\"/></feature></widget>").getBytes(StandardCharsets.UTF_8));
        UZWebView webView = EngineCall.webView(widget.getPath());
        host = webView.getActivity();
        module = new KDFModule(webView);
        // Logging out first means each test starts logged out, whatever state earlier tests left
        // behind.
        module.jsmethod_logout(new EngineCall("{}").context);
        module.jsmethod_config(new EngineCall("{\"thirdPartyUid\":\"u1001\"}").context);
    }

    private JSONObject call(String method, String params) throws Exception {
        EngineCall call = new EngineCall(params);
        call.invoke(module, method);
        return call.errors.isEmpty() ? call.successes.get(0) : call.errors.get(0);
    }

    private void login() throws Exception {
        // Any non-empty encrypt value is enough for the login the page tests need.
        call("login", "{\"encrypt\":\"c2VjcmV0\"}");
    }

    @Test
    public void settingsWrittenAndReadBack() throws Exception {
        module.jsmethod_appSet(new EngineCall("{\"isDebug\":true,\"serverScene\":\"test\"}").context);
        // appSet writes static fields of Params, so they are checked there directly.
        assertTrue(Params.isDebug);
        assertEquals("test", Params.serverScene);
        module.jsmethod_config(new EngineCall("{\"appKey\":\"k1\",\"shareRate\":0.3,\"isShare\":true,\"showType\":\"2\"}").context);
        JSONObject config = call("getConfig", "{}");
        assertEquals("k1", config.getString("appKey"));
        assertEquals(0.3, config.getDouble("shareRate"), 0);
        assertTrue(config.getBoolean("isShare"));
        // The uid comes from the config call in setUp, so a later config with other fields keeps
        // earlier ones.
        assertEquals("u1001", config.getString("thirdPartyUid"));
        // The sync variant returns the same config as a JSONObject, including showType from the
        // second config call.
        JSONObject sync = (JSONObject) module.jsmethod_getConfigSync_sync(new EngineCall("{}").context).getValue();
        assertEquals("2", sync.getString("showType"));
    }

    @Test
    public void initTakesTheAppKeyFromTheWidgetConfig() throws Exception {
        // The getTestEncrpyt key is spelled as the module reads it. An appKey in params overrides
        // the one from config.xml.
        assertEquals("key-from-config", call("init", "{\"getTestEncrpyt\":true}").getString("appKey"));
        assertEquals("given", call("init", "{\"getTestEncrpyt\":true,\"appKey\":\"given\"}").getString("appKey"));
        // With a different moduleName, the config lookup finds no appKey and the call fails with
        // that message.
        assertEquals("appKey未设置", call("init", "{\"getTestEncrpyt\":true,\"moduleName\":\"other\"}").getString("message"));
    }

    @Test
    public void loginWithATokenMadeFromUserInfoThenLogout() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With a 1024-bit key, PKCS#1 v1.5 encrypts at most 117 bytes (128 minus 11) per 128-byte
        // block. The long name pushes userInfo past that limit, forcing several blocks.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String pubKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        JSONObject userInfo = new JSONObject().put("phone", "13800000000")
                .put("name", "a name long enough that the user info needs more than one RSA block, which holds 117 bytes of a 1024-bit key");
        JSONObject answer = call("login", new JSONObject().put("pubKey", pubKey).put("userInfo", userInfo).toString());
        assertNotNull(answer.getString("token"));

        // The token is decrypted 128 bytes at a time and the pieces are concatenated. A 200-byte
        // userInfo, for example, takes two blocks, giving a 256-byte token.
        byte[] token = Base64.decode(call("getConfig", "{}").getString("cipherText"), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int offset = 0; offset < token.length; offset += 128) {
            plain.write(cipher.doFinal(token, offset, 128));
        }
        assertTrue(token.length > 128);
        // The plaintext must equal userInfo.toString() exactly, so the module encrypts the JSON
        // text as serialized.
        assertEquals(userInfo.toString(), plain.toString("UTF-8"));

        assertEquals(true, module.jsmethod_isLogin_sync(new EngineCall("{}").context).getValue());
        assertEquals(answer.getString("uid"), call("getUserInfo", "{}").getString("uid"));
        call("logout", "{}");
        assertEquals(false, module.jsmethod_isLogin_sync(new EngineCall("{}").context).getValue());
        // After logout, getUserInfo still answers, but without a token.
        assertFalse(call("getUserInfo", "{}").has("token"));
    }

    @Test
    public void pagesAndOrdersNeedLogin() throws Exception {
        JSONObject refused = call("toOrderPage", "{}");
        assertEquals(-1, refused.getInt("code"));
        assertEquals("未登录", refused.getString("message"));
        assertEquals("未登录", call("getOrders", "{}").getString("message"));
        // The refused calls must not have started any screen.
        assertNull(shadowOf(host).getNextStartedActivity());

        login();
        module.jsmethod_toOrderPage(new EngineCall("{}").context);
        // The order page is opened by an implicit intent whose action is KDFInterface.PAGE
        // followed by "Order".
        assertEquals(KDFInterface.PAGE + "Order", shadowOf(host).getNextStartedActivity().getAction());
        // The card id is both returned to the caller and passed to the started page as an extra.
        assertEquals("c42", call("toCardDetailPage", "{\"cardId\":\"c42\"}").getString("cardId"));
        assertEquals("c42", shadowOf(host).getNextStartedActivity().getStringExtra("cardId"));
        EngineCall orders = new EngineCall("{}");
        module.jsmethod_getOrders(orders.context);
        // getOrders answers through the main looper, so it is idled before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, orders.successes.get(0).getJSONArray("orders").length());
    }

    @Test
    public void broadcastsReachTheRegisteredCallbackUntilUnregistered() throws Exception {
        EngineCall registered = new EngineCall("{}");
        module.jsmethod_registerReceiver(registered.context);
        // The receiver reads the JSON in the "data" extra and answers the context that registered
        // it. That context stays callable for every later broadcast.
        host.sendBroadcast(new Intent(KDFBuilder.action).putExtra("data", "{\"orderNo\":\"o1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("o1", registered.successes.get(0).getString("orderNo"));

        module.jsmethod_unregisterReceiver(new EngineCall("{}").context);
        host.sendBroadcast(new Intent(KDFBuilder.action).putExtra("data", "{\"orderNo\":\"o2\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregisterReceiver the second broadcast produces nothing, so the count stays at
        // one.
        assertEquals(1, registered.successes.size());
    }

    @Test
    public void loginWithNothingToEncryptFails() throws Exception {
        assertEquals("encrypt为空", call("login", "{}").getString("message"));
        assertEquals(false, module.jsmethod_isLogin_sync(new EngineCall("{}").context).getValue());
    }
}
