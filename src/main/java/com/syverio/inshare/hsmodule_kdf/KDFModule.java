/*
 * Connects JavaScript pages to the KDFInterface SDK, with the shared static Params and
 * Constant.sdkInstance holding most of the state. appSet overwrites Params fields and config
 * writes fields of sdkInstance; init starts the SDK with an app key, and login hands the SDK an
 * encrypted token and then replies with the uid, openUserID and token read back from sdkInstance.
 * Page-navigation and order calls first ask isLogin for a uid, defaulting to thirdPartyUid, and
 * report code -1 when it is false. registerReceiver listens for KDFBuilder.action broadcasts and
 * forwards each one's "data" JSON to the context saved from that call, until unregisterReceiver or
 * onClean removes the receiver.
 */
package com.syverio.inshare.hsmodule_kdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.sdklibrary.admin.KDFBuilder;
import com.android.sdklibrary.admin.KDFInterface;
import com.android.sdklibrary.admin.OnComplete;
import com.android.sdklibrary.httpclient.Session;
import com.android.sdklibrary.presenter.util.Constant;
import com.android.sdklibrary.presenter.util.Params;
import com.syverio.inshare.hsmodule_kdf.utils.JSONTool;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class KDFModule extends UZModule {
    /**
     * At most one receiver is registered at a time; a new registerReceiver call unregisters and
     * replaces it.
     */
    private KDFReceiver mReceiver;
    /**
     * Context from the latest registerReceiver call; every forwarded broadcast is reported to it,
     * and it is cleared by unregisterReceiver.
     */
    private UZModuleContext receiverContext;

    public KDFModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Each option falls back to the field's current value, so keys left out keep their earlier
     * setting. These fields are static, so changes are shared with every other user of Params. The
     * call ends with interrupt() instead of a success callback.
     */
    public void jsmethod_appSet(final UZModuleContext jsonContext) {
        //是否开启日志
        Params.isDebug = jsonContext.optBoolean("isDebug", Params.isDebug);
        //服务器环境
        Params.serverScene = jsonContext.optString("serverScene", Params.serverScene);
        //请求BANK.JS的间隔时间
        Params.REQUEST_BANK_JS_TIME = jsonContext.optString("REQUEST_BANK_JS_TIME", Params.REQUEST_BANK_JS_TIME);
        //保存在本地setting名称  SHARED_PREFERENCES_NAME
        Params.SHARED_PREFERENCES_NAME = jsonContext.optString("SHARED_PREFERENCES_NAME", Params.SHARED_PREFERENCES_NAME);
        Params.autoLogin = jsonContext.optString("autoLogin", Params.autoLogin);
        //服务器返回成功码
        Params.codeSuccess = jsonContext.optString("codeSuccess", Params.codeSuccess);
        Params.partnerCustAuth = jsonContext.optString("partnerCustAuth", Params.partnerCustAuth);
        //获取服务器当前时间戳
        Params.getServerTime = jsonContext.optString("getServerTime", Params.getServerTime);
        //检测server连接
        Params.getTestEncrpyt = jsonContext.optString("getTestEncrpyt", Params.getTestEncrpyt);
        //登出
        Params.logout = jsonContext.optString("logout",Params.logout);
        //获取用户信息
        Params.getCustInfo = jsonContext.optString("getCustInfo",Params.getCustInfo);
        //获取增量爬取脚本
        Params.getIncrementalScript = jsonContext.optString("getIncrementalScript",Params.getIncrementalScript);
        //获取订单状态列表
        Params.getOrderStatusList = jsonContext.optString("getOrderStatusList",Params.getOrderStatusList);
        //上传设备信息
        Params.uploadAppinfo = jsonContext.optString("uploadAppinfo",Params.uploadAppinfo);

        jsonContext.interrupt();
    }

    public void jsmethod_config(final UZModuleContext jsonContext) {
        // Same current-value fallback as appSet. The "cipherText" option goes into setEncrypt,
        // while getConfig reads it back through getCipherText. shareRate is read as a double,
        // isShare as a boolean and the rest as strings.
        Constant.sdkInstance.setEncrypt(jsonContext.optString("cipherText", Constant.sdkInstance.getCipherText()));
        Constant.sdkInstance.setAppKey(jsonContext.optString("appKey", Constant.sdkInstance.getAppKey()));
        Constant.sdkInstance.setToken(jsonContext.optString("token", Constant.sdkInstance.getToken()));
        Constant.sdkInstance.setUid(jsonContext.optString("uid", Constant.sdkInstance.getUid()));
        Constant.sdkInstance.setThirdPartyUid(jsonContext.optString("thirdPartyUid", Constant.sdkInstance.getThirdPartyUid()));
        Constant.sdkInstance.setOpenUserID(jsonContext.optString("openUserID", Constant.sdkInstance.getOpenUserID()));
        Constant.sdkInstance.setShareRate(jsonContext.optDouble("shareRate", Constant.sdkInstance.getShareRate()));
        Constant.sdkInstance.setBonusRate(jsonContext.optString("bonusRate", Constant.sdkInstance.getBonusRate()));
        Constant.sdkInstance.setPartnerCustNo(jsonContext.optString("partnerCustNo", Constant.sdkInstance.getPartnerCustNo()));
        Constant.sdkInstance.setShowType(jsonContext.optString("showType", Constant.sdkInstance.getShowType()));
        Constant.sdkInstance.setShare(jsonContext.optBoolean("isShare", Constant.sdkInstance.isShare()));
        jsonContext.interrupt();
    }

    public void jsmethod_getConfig(final UZModuleContext jsonContext) {
        // token and openUserID, though set by config, are not part of this reply; getUserInfo
        // returns them. If a put throws JSONException, the stack trace is printed and no callback
        // reaches JavaScript.
        JSONObject ret = new JSONObject();
        try {
            ret.put("appKey", Constant.sdkInstance.getAppKey());
            ret.put("uid", Constant.sdkInstance.getUid());
            ret.put("cipherText", Constant.sdkInstance.getCipherText());
            ret.put("thirdPartyUid", Constant.sdkInstance.getThirdPartyUid());
            ret.put("shareRate", Constant.sdkInstance.getShareRate());
            ret.put("bonusRate", Constant.sdkInstance.getBonusRate());
            ret.put("partnerCustNo", Constant.sdkInstance.getPartnerCustNo());
            ret.put("showType", Constant.sdkInstance.getShowType());
            ret.put("isShare", Constant.sdkInstance.isShare());
            jsonContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ModuleResult jsmethod_getConfigSync_sync(final UZModuleContext jsonContext) {
        // Sends the object through success and also returns it. After a JSONException it returns
        // whatever fields were already added.
        JSONObject ret = new JSONObject();
        try {
            ret.put("appKey", Constant.sdkInstance.getAppKey());
            ret.put("uid", Constant.sdkInstance.getUid());
            ret.put("cipherText", Constant.sdkInstance.getCipherText());
            ret.put("thirdPartyUid", Constant.sdkInstance.getThirdPartyUid());
            ret.put("shareRate", Constant.sdkInstance.getShareRate());
            ret.put("bonusRate", Constant.sdkInstance.getBonusRate());
            ret.put("partnerCustNo", Constant.sdkInstance.getPartnerCustNo());
            ret.put("showType", Constant.sdkInstance.getShowType());
            ret.put("isShare", Constant.sdkInstance.isShare());
            jsonContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ModuleResult(ret);
    }

    public void jsmethod_init(final UZModuleContext jsonContext) {
        // The app key comes from the "appKey" feature value of the module named by moduleName
        // (default "bsKDF"). An explicit appKey option overrides it.
        String appKey = getFeatureValue(jsonContext.optString("moduleName", "bsKDF"), "appKey");
        appKey = jsonContext.optString("appKey", appKey);
        KDFInterface.getInstance().init(context(), appKey);
        // getTestEncrpyt defaults to false; in that case init never calls back to JavaScript, and
        // only the test request path reports success or failure.
        if (jsonContext.optBoolean("getTestEncrpyt")) {
            //获取测试报文 确保初始化请求通过
            Session.getTestEncrpyt(context(), new OnComplete() {
                @Override
                public void onSuccess(JSONObject object) {
                    jsonContext.success(object, true);
                }

                @Override
                public void onError(String error) {
                    Log.e("初始化失败：", error);
                    failureBack(null, error, jsonContext, true);
                }
            });
        }
    }

    public void jsmethod_login(final UZModuleContext jsonContext) {
        String pubKey = jsonContext.optString("pubKey");
        String encrypt = jsonContext.optString("encrypt");
        // A given encrypt value wins. Only when it is empty and a pubKey is supplied is a token
        // built from the userInfo object; with both empty, the empty string is passed to login.
        if (TextUtils.isEmpty(encrypt) && !TextUtils.isEmpty(pubKey)) {
            JSONObject userInfo = jsonContext.optJSONObject("userInfo");
            encrypt = JSONTool.createSmyToken(userInfo, pubKey);
        }
        // bonusRate, showType, isShare and shareRate default to the values currently held in
        // sdkInstance.
        KDFInterface.getInstance().login(context(),
                encrypt,
                jsonContext.optString("bonusRate", Constant.sdkInstance.getBonusRate()),
                jsonContext.optString("showType", Constant.sdkInstance.getShowType()),
                jsonContext.optBoolean("isShare", Constant.sdkInstance.isShare()),
                jsonContext.optDouble("shareRate", Constant.sdkInstance.getShareRate()),
                new OnComplete() {
                    @Override
                    public void onSuccess(JSONObject o) {
                        try {
                            // The SDK's reply is extended with uid, openUserID and token as they
                            // stand in sdkInstance when this callback runs.
                            o.put("uid", Constant.sdkInstance.getUid());
                            o.put("openUserID", Constant.sdkInstance.getOpenUserID());
                            o.put("token", Constant.sdkInstance.getToken());
                            jsonContext.success(o, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        failureBack(null, error, jsonContext, true);
                    }
                });
    }

    public ModuleResult jsmethod_isLogin_sync(final UZModuleContext jsonContext) {
        // The default uid checked is thirdPartyUid, not the uid field.
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        return new ModuleResult(isLogin);
    }

    public void jsmethod_logout(final UZModuleContext jsonContext) {
        KDFInterface.getInstance().logout(context(), new OnComplete() {
            @Override
            public void onSuccess(JSONObject o) {
                jsonContext.success(o, true);
            }

            @Override
            public void onError(String error) {
                failureBack(null, error, jsonContext, true);
            }
        });
    }

    public void jsmethod_getUserInfo(final UZModuleContext jsonContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", Constant.sdkInstance.getUid());
            ret.put("thirdPartyUid", Constant.sdkInstance.getThirdPartyUid());
            ret.put("openUserID", Constant.sdkInstance.getOpenUserID());
            ret.put("token", Constant.sdkInstance.getToken());
            jsonContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ModuleResult jsmethod_getUserInfoSync_sync(final UZModuleContext jsonContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("uid", Constant.sdkInstance.getUid());
            ret.put("thirdPartyUid", Constant.sdkInstance.getThirdPartyUid());
            ret.put("openUserID", Constant.sdkInstance.getOpenUserID());
            ret.put("token", Constant.sdkInstance.getToken());
            jsonContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ModuleResult(ret);
    }

    public void jsmethod_toHomePage(final UZModuleContext jsonContext) {
        // Unlike the other navigation calls, this one skips the login check and passes activity()
        // rather than context().
        KDFInterface.getInstance().toCardStoreActivity(activity(), null);
        jsonContext.interrupt();
    }

    public void jsmethod_toCardShopPage(final UZModuleContext jsonContext) {
        // Navigation pattern shared by the following methods: open the screen and finish with
        // interrupt() when logged in, otherwise reply with failureBack code "-1", which reaches
        // JavaScript as the integer -1.
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            KDFInterface.getInstance().toAppCardShopActivity(context(), null);
            jsonContext.interrupt();
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_toOrderPage(final UZModuleContext jsonContext) {
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            KDFInterface.getInstance().toOrderActivity(context(), null);
            jsonContext.interrupt();
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_toMyCardPage(final UZModuleContext jsonContext) {
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            KDFInterface.getInstance().toMyCardActivity(context(), null);
            jsonContext.interrupt();
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_toExtractPage(final UZModuleContext jsonContext) {
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            KDFInterface.getInstance().toExtractActivity(context(), null);
            jsonContext.interrupt();
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_toCardDetailPage(final UZModuleContext jsonContext) {
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            // Unlike the other screens, the outcome arrives through OnComplete and is relayed with
            // success or failureBack, so there is no interrupt().
            KDFInterface.getInstance().toCardDetailActivity(
                    context(), jsonContext.optString("cardId"), new OnComplete() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            jsonContext.success(jsonObject, true);
                        }

                        @Override
                        public void onError(String s) {
                            failureBack(null, s, jsonContext, true);
                        }
                    });
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_getOrders(final UZModuleContext jsonContext) {
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            KDFInterface.getInstance().getOrders(context(), new OnComplete() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    jsonContext.success(jsonObject, true);
                }

                @Override
                public void onError(String s) {
                    failureBack(null, s, jsonContext, true);
                }
            });
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_toOrderProgressPage(final UZModuleContext jsonContext) {
        // Missing options are passed to the SDK as optString returns them, without any check.
        String bankCode = jsonContext.optString("bankCode");
        String orderNo = jsonContext.optString("orderNo");
        String userName = jsonContext.optString("userName");
        String crawlId = jsonContext.optString("crawlId");
        boolean isLogin = KDFInterface.getInstance().isLogin(context(), jsonContext.optString("uid", Constant.sdkInstance.getThirdPartyUid()));
        if (isLogin) {
            KDFInterface.getInstance().toOrderProgressActivity(context(), bankCode, orderNo, userName, crawlId, null);
            jsonContext.interrupt();
        } else {
            failureBack("-1", "未登录", jsonContext, true);
        }
    }

    public void jsmethod_registerReceiver(final UZModuleContext jsonContext) {
        // Unregistering first keeps a repeat call from leaving two receivers on the activity; the
        // earlier saved context stops getting events.
        if (mReceiver != null) {
            activity().unregisterReceiver(mReceiver);
        }
        mReceiver = new KDFReceiver();
        activity().registerReceiver(mReceiver, new IntentFilter(KDFBuilder.action));
        receiverContext = jsonContext;
    }

    public void jsmethod_unregisterReceiver(final UZModuleContext jsonContext) {
        // With no receiver registered, nothing happens and JavaScript gets no callback.
        if (mReceiver != null) {
            activity().unregisterReceiver(mReceiver);
            mReceiver = null;
            receiverContext = null;
            jsonContext.interrupt();
        }

    }

    @Override
    protected void onClean() {
        if (mReceiver != null) {
            activity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onClean();
    }

    /**
     * Builds {status: true} with an optional code and message. A non-empty code must parse as an
     * int; for example "0" becomes 0, while a non-numeric code throws NumberFormatException, which
     * this catch does not handle.
     */
    private void successBack(String code, String msg, UZModuleContext uzModuleContext, boolean deleteJs) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            if (!TextUtils.isEmpty(code)) {
                ret.put("code", Integer.parseInt(code));
            }
            if (!TextUtils.isEmpty(msg)) {
                ret.put("message", msg);
            }
            uzModuleContext.success(ret, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void failureBack(String code, String msg, UZModuleContext uzModuleContext, boolean deleteJs) {
        // The error object has no status key, and a null code and message are left out. For
        // example, ("-1", "未登录") yields {code: -1, message: "未登录"}, while (null, null) sends {}.
        JSONObject err = new JSONObject();
        try {
            if (!TextUtils.isEmpty(code)) {
                err.put("code", Integer.parseInt(code));
            }
            if (!TextUtils.isEmpty(msg)) {
                err.put("message", msg);
            }
            uzModuleContext.error(null, err, deleteJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each broadcast reads the module's current receiverContext.
     */
    public class KDFReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with a missing or empty "data" extra are ignored. Malformed JSON is
            // printed and dropped. success is called with false, unlike the one-shot replies
            // elsewhere, which pass true.
            String data = intent.getStringExtra("data");
            try {
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    if (receiverContext != null) {
                        receiverContext.success(jsonObject, false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
