/*
 * Stand-in for the game platform SDK (sign-in, billing, webus, anti-addiction), not the SDK
 * itself: it logs every call under the tag "QCentroSDK" and answers through the callback given
 * to initSDK, for one guest account. It takes no payment: with the pay limit open, every order
 * is answered unpaid.
 */
package com.qdazzle.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class QCentroSDK {

    private static final String TAG = "QCentroSDK";
    private static final String GUEST_UID = "guest";
    private static final QCentroSDK INSTANCE = new QCentroSDK();

    private ICommonCallback callback;
    private boolean signedIn;
    private boolean payLimit;

    public static QCentroSDK getInstance() {
        return INSTANCE;
    }

    public void initSDK(Activity activity, String appId, String appKey, ICommonCallback callback) {
        Log.d(TAG, "initSDK appId=" + appId + " appKey=" + appKey);
        this.callback = callback;
        answer(100, 0, "init success", new Bundle());
    }

    public void openPayLimit() {
        Log.d(TAG, "openPayLimit");
        payLimit = true;
    }

    public void loginSDK() {
        Log.d(TAG, "loginSDK");
        Bundle extras = new Bundle();
        extras.putString("uid", GUEST_UID);
        extras.putString("comsdk_token", UUID.randomUUID().toString());
        extras.putString("comsdk_time", String.valueOf(System.currentTimeMillis() / 1000));
        extras.putString("sdk_uid", "sdk-" + GUEST_UID);
        int again = signedIn ? 1 : 0;
        signedIn = true;
        answer(115, again, "login success", extras);
    }

    public void logoutSDK() {
        Log.d(TAG, "logoutSDK");
        if (signedIn) {
            signedIn = false;
            answer(120, 0, "logout success", new Bundle());
        } else {
            answer(121, 0, "nobody is signed in", new Bundle());
        }
    }

    public void uploadUserData(UserData data) {
        Log.d(TAG, "uploadUserData " + data);
    }

    public void sendStatistics(GAME_ACTION action) {
        Log.d(TAG, "sendStatistics " + action);
    }

    public void checkAntiStatus() {
        Log.d(TAG, "checkAntiStatus");
        Bundle extras = new Bundle();
        extras.putString("datatocp", "{\"anti_addiction\":\"0\",\"board_type\":\"0\","
                + "\"anti_exp_switch\":\"0\",\"anti_item_switch\":\"0\",\"anti_tips_switch\":\"0\"}");
        extras.putString("user_type", "adult");
        extras.putString("gift_qualification", "0");
        answer(5001, 0, "anti status", extras);
    }

    public void openRealView() {
        Log.d(TAG, "openRealView");
    }

    public void openWebus(Map<String, Object> params) {
        Log.d(TAG, "openWebus " + params);
        if ("webusSwitch".equals(params.get("webusAction"))) {
            Bundle extras = new Bundle();
            extras.putString("webus_switch", "1".equals(params.get("openFlag")) ? "true" : "false");
            extras.putString("webus_num", "0");
            answer(1200, 0, "webus", extras);
        }
    }

    public void pay(PayData data) {
        Log.d(TAG, "pay " + data);
        if (payLimit) {
            Bundle extras = new Bundle();
            extras.putString("type", "0");
            extras.putString("pay_msg", "no payment was made");
            answer(4000, 0, "unpaid", extras);
        }
    }

    public void exitSDK() {
        Log.d(TAG, "exitSDK");
        // No exit dialog of its own: the game is asked to show its own.
        answer(144, 0, "exit confirm", new Bundle());
    }

    public void exitGame() {
        Log.d(TAG, "exitGame");
    }

    public void onStart() { Log.d(TAG, "onStart"); }

    public void onRestart() { Log.d(TAG, "onRestart"); }

    public void onResume() { Log.d(TAG, "onResume"); }

    public void onPause() { Log.d(TAG, "onPause"); }

    public void onStop() { Log.d(TAG, "onStop"); }

    public void onDestroy() { Log.d(TAG, "onDestroy"); }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    private void answer(int code, int data, String desc, Bundle extras) {
        if (callback != null) {
            callback.commonCallFunc(code, data, desc, extras);
        }
    }
}
