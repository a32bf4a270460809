// Stand-in for the KDF card-store SDK and its server: session and orders kept in memory, pages started as Intents.
package com.android.sdklibrary.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.sdklibrary.presenter.util.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class KDFInterface {

    public static final String PAGE = "com.android.sdklibrary.page.";
    private static final KDFInterface instance = new KDFInterface();

    private String sessionOwner;
    private final JSONArray orders = new JSONArray();

    public static KDFInterface getInstance() {
        return instance;
    }

    public void init(Context context, String appKey) {
        Constant.sdkInstance.setAppKey(appKey);
    }

    public void login(Context context, String encrypt, String bonusRate, String showType, boolean isShare,
                      double shareRate, OnComplete onComplete) {
        if (TextUtils.isEmpty(encrypt)) {
            onComplete.onError("encrypt为空");
            return;
        }
        Constant.sdkInstance.setEncrypt(encrypt);
        Constant.sdkInstance.setBonusRate(bonusRate);
        Constant.sdkInstance.setShowType(showType);
        Constant.sdkInstance.setShare(isShare);
        Constant.sdkInstance.setShareRate(shareRate);
        sessionOwner = String.valueOf(Constant.sdkInstance.getThirdPartyUid());
        Constant.sdkInstance.setUid(UUID.randomUUID().toString());
        Constant.sdkInstance.setToken(UUID.randomUUID().toString());
        Constant.sdkInstance.setOpenUserID(UUID.randomUUID().toString());
        try {
            onComplete.onSuccess(new JSONObject().put("thirdPartyUid", Constant.sdkInstance.getThirdPartyUid()));
        } catch (JSONException e) {
            onComplete.onError(e.getMessage());
        }
    }

    public boolean isLogin(Context context, String uid) {
        return sessionOwner != null && sessionOwner.equals(String.valueOf(uid));
    }

    public void logout(Context context, OnComplete onComplete) {
        sessionOwner = null;
        Constant.sdkInstance.setUid(null);
        Constant.sdkInstance.setToken(null);
        Constant.sdkInstance.setOpenUserID(null);
        onComplete.onSuccess(new JSONObject());
    }

    /** Answers on the main thread once the request is done, as the server's reply does. */
    public void getOrders(Context context, final OnComplete onComplete) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    onComplete.onSuccess(new JSONObject().put("orders", orders));
                } catch (JSONException e) {
                    onComplete.onError(e.getMessage());
                }
            }
        });
    }

    public void toCardStoreActivity(Context context, OnComplete onComplete) {
        startPage(context, "CardStore", onComplete);
    }

    public void toAppCardShopActivity(Context context, OnComplete onComplete) {
        startPage(context, "AppCardShop", onComplete);
    }

    public void toOrderActivity(Context context, OnComplete onComplete) {
        startPage(context, "Order", onComplete);
    }

    public void toMyCardActivity(Context context, OnComplete onComplete) {
        startPage(context, "MyCard", onComplete);
    }

    public void toExtractActivity(Context context, OnComplete onComplete) {
        startPage(context, "Extract", onComplete);
    }

    public void toCardDetailActivity(Context context, String cardId, OnComplete onComplete) {
        startPage(context, "CardDetail", onComplete, "cardId", cardId);
    }

    public void toOrderProgressActivity(Context context, String bankCode, String orderNo, String userName,
                                        String crawlId, OnComplete onComplete) {
        startPage(context, "OrderProgress", onComplete, "bankCode", bankCode, "orderNo", orderNo,
                "userName", userName, "crawlId", crawlId);
    }

    /** Starts the page with its arguments as extras, and answers onComplete (when given) with them. */
    private void startPage(Context context, String page, OnComplete onComplete, String... arguments) {
        Intent intent = new Intent(PAGE + page);
        JSONObject answer = new JSONObject();
        try {
            for (int i = 0; i < arguments.length; i += 2) {
                intent.putExtra(arguments[i], arguments[i + 1]);
                answer.put(arguments[i], arguments[i + 1]);
            }
        } catch (JSONException e) {
            onComplete.onError(e.getMessage());
            return;
        }
        context.startActivity(intent);
        if (onComplete != null) {
            onComplete.onSuccess(answer);
        }
    }
}
