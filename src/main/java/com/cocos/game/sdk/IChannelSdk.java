/*
 * Declares the operations ChannelSdkManager forwards to a channel adapter. No action method
 * returns a value; the adapter shown answers through ChannelSdkCallback, and params carry the
 * request's requestId.
 */
package com.cocos.game.sdk;

import android.content.Intent;

import com.cocos.game.AppActivity;

import org.json.JSONObject;

/**
 * Contract implemented by every channel SDK adapter.
 */
public interface IChannelSdk {

    String getChannel();

    void init(AppActivity activity);

    void startupCompliance(JSONObject params);

    void login(JSONObject params);

    void logout(JSONObject params);

    void pay(JSONObject params);

    void trackAnalyticsEvent(JSONObject params);

    void setAnalyticsUser(JSONObject params);

    void clearAnalyticsUser(JSONObject params);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
