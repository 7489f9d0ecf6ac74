/*
 * Fallback adapter for the origin channel. It answers every native login, payment, compliance and
 * analytics action with not_supported through ChannelSdkCallback, so JS always receives a reply.
 * Logout succeeds with empty data, and init and the activity callbacks do nothing.
 */
package com.cocos.game.sdk;

import android.content.Intent;

import com.cocos.game.AppActivity;

import org.json.JSONObject;

/** 默认原生 SDK 渠道：不接入原生 SDK 登录与支付。 */
public class DefaultChannelSdk implements IChannelSdk {
    /**
     * ChannelSdkManager also uses this value when the manifest has no channel and for null or
     * empty channel names.
     */
    public static final String CHANNEL = "origin";

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void startupCompliance(JSONObject params) {
        ChannelSdkCallback.fail("compliance_startup", CHANNEL, params, "not_supported", "Origin 渠道不支持防沉迷认证");
    }

    @Override
    public void login(JSONObject params) {
        ChannelSdkCallback.fail("login", CHANNEL, params, "not_supported", "Origin 渠道不支持原生 SDK 登录");
    }

    @Override
    public void pay(JSONObject params) {
        ChannelSdkCallback.fail("pay", CHANNEL, params, "not_supported", "Origin 渠道不支持原生 SDK 支付");

    }

    @Override
    public void trackAnalyticsEvent(JSONObject params) {
        ChannelSdkCallback.fail("analytics_track", CHANNEL, params, "not_supported", "Origin 渠道不启用 TapDB");
    }

    @Override
    public void setAnalyticsUser(JSONObject params) {
        ChannelSdkCallback.fail("analytics_set_user", CHANNEL, params, "not_supported", "Origin 渠道不启用 TapDB");
    }

    @Override
    public void clearAnalyticsUser(JSONObject params) {
        ChannelSdkCallback.fail("analytics_clear_user", CHANNEL, params, "not_supported", "Origin 渠道不启用 TapDB");
    }

    @Override
    public void logout(JSONObject params) {
        ChannelSdkCallback.success("logout", CHANNEL, params, new JSONObject());
    }

    /**
     * Empty, so the origin channel works without sdk_init, which ChannelSdkManager does not
     * require for it.
     */
    @Override
    public void init(AppActivity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
