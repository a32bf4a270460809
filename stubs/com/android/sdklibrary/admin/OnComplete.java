// Stand-in for the KDF card-store SDK: the answer to one of its calls.
package com.android.sdklibrary.admin;

import org.json.JSONObject;

public interface OnComplete {

    void onSuccess(JSONObject object);

    void onError(String error);
}
