// Stand-in for the KDF card-store SDK and its server: the connection check, answered from memory.
package com.android.sdklibrary.httpclient;

import android.content.Context;
import android.text.TextUtils;

import com.android.sdklibrary.admin.OnComplete;
import com.android.sdklibrary.presenter.util.Constant;
import com.android.sdklibrary.presenter.util.Params;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    public static void getTestEncrpyt(Context context, OnComplete onComplete) {
        String appKey = Constant.sdkInstance.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            onComplete.onError("appKey未设置");
            return;
        }
        try {
            onComplete.onSuccess(new JSONObject().put("code", Params.codeSuccess).put("appKey", appKey));
        } catch (JSONException e) {
            onComplete.onError(e.getMessage());
        }
    }
}
