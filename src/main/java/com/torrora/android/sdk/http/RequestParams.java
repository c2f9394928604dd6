package com.torrora.android.sdk.http;

import android.content.Context;
import android.util.Base64;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.service.QGServiceManager;
import com.torrora.android.sdk.utils.AppInfo;
import com.torrora.android.sdk.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class RequestParams {

    /**
     * The form of an SDK server request: data, the Base64 of the params as JSON with the product
     * code, the logged-in user's uid and token and the time; sign, the MD5 of "k=v&" for each of
     * them in key order and the sign key.
     */
    public static Map<String, String> create(Context context, HashMap<String, Object> params) {
        // The TreeMap fixes the key order of the sign text. The four SDK keys below replace any
        // caller values of the same name.
        TreeMap<String, Object> all = new TreeMap<String, Object>(params);
        all.put("productCode", AppInfo.getInstance(context).getProductCode());
        QGUserData user = QGServiceManager.getInstance().getUserManager().getUserData();
        if (user != null) {
            all.put("uid", user.getUid());
            all.put("token", user.getToken());
        }
        all.put("time", System.currentTimeMillis());

        JSONObject json = new JSONObject();
        StringBuilder text = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                // Null values are left out of both the JSON and the sign text, so both cover the
                // same pairs.
                if (entry.getValue() != null) {
                    json.put(entry.getKey(), entry.getValue());
                    // With params {amount: 5} and no user, the text is
                    // "amount=5&productCode=P&time=T&" followed by the key.
                    text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                }
            }
        } catch (Exception e) {
            // A value JSON can't hold, such as a NaN double, ends up here.
            throw new IllegalArgumentException(e);
        }
        Map<String, String> form = new HashMap<String, String>();
        form.put("data", Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP));
        form.put("sign", SignUtils.sign(text.append(SignUtils.SIGN_KEY).toString()));
        return form;
    }
}
