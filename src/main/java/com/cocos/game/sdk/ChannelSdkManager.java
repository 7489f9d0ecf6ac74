/*
 * Fixes the channel once from the GAME_CHANNEL manifest value and routes each JS action to the
 * matching adapter, answering rejected requests itself through ChannelSdkCallback. init must run
 * first, because it records the activity and sets configuredChannel. call then requires the
 * packaged and requested channels to be supported and equal. For a channel that needs explicit
 * initialization, sdk_init runs the adapter's init on the UI thread and sets channelInitialized,
 * and every other action is refused until that succeeds. All state lives in one static instance,
 * so it outlasts any single activity.
 */
package com.cocos.game.sdk;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cocos.game.AppActivity;
import com.cocos.game.sdk.taptap.TapTapChannelSdk;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Manages channel SDK selection and forwards standard JS actions.
 */
public class ChannelSdkManager {

    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();

    private final IChannelSdk defaultChannelSdk = new DefaultChannelSdk();

    private final IChannelSdk tapTapChannelSdk = new TapTapChannelSdk();

    private volatile IChannelSdk channelSdk = defaultChannelSdk;

    private volatile AppActivity activity;

    private volatile String configuredChannel = DefaultChannelSdk.CHANNEL;

    /**
     * Written by the UI-thread task in initializeChannel and read by call, hence volatile. Nothing
     * resets it, so once true it stays true.
     */
    private volatile boolean channelInitialized;

    /** 获取单例实例。 */
    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    /** 根据 Manifest 固定当前包体渠道。 */
    public void init(AppActivity activity) {
        this.activity = activity;
        configuredChannel = normalizeChannel(readManifestChannel(activity));
        switchChannel(configuredChannel);
        // The adapter is initialized here only if an earlier sdk_init succeeded. A recreated
        // activity is therefore bound to the adapter without JS repeating sdk_init.
        if (channelInitialized) {
            channelSdk.init(activity);
        }
    }

    /** 分发 JS 请求到 SDK。 */
    public void call(String action, String paramsJson) {
        JSONObject params = parseParams(paramsJson);
        // A request with no channel field defaults to the packaged channel, so it passes the
        // equality check below.
        String requestChannel = normalizeChannel(params.optString("channel", configuredChannel));
        // The checks run in this order so the error code separates a bad manifest value, an
        // unknown requested channel and a valid but different one. An unsupported manifest value
        // still gets the default adapter from switchChannel, yet it blocks every action here.
        if (!isSupportedChannel(configuredChannel)) {
            ChannelSdkCallback.fail(action, configuredChannel, params, "invalid_package_channel", "APK 内置 SDK 渠道不受支持：" + configuredChannel);
            return;
        }
        if (!isSupportedChannel(requestChannel)) {
            ChannelSdkCallback.fail(action, requestChannel, params, "unknown_channel", "不支持的 SDK 渠道：" + requestChannel);
            return;
        }
        if (!configuredChannel.equals(requestChannel)) {
            ChannelSdkCallback.fail(action, requestChannel, params, "channel_mismatch", "请求渠道与 APK 内置渠道不一致");
            return;
        }
        String channel = configuredChannel;
        // sdk_init is handled before the initialization gate, since it is what opens it.
        if ("sdk_init".equals(action)) {
            initializeChannel(params);
            return;
        }
        // Only the TapTap channel is gated; the default channel's actions run without sdk_init.
        if (requiresExplicitInit(channel) && !channelInitialized) {
            ChannelSdkCallback.fail(action, channel, params, "sdk_not_initialized", "请先阅读并同意隐私政策后初始化 TapSDK");
            return;
        }
        if ("login".equals(action)) {
            channelSdk.login(params);
        } else if ("logout".equals(action)) {
            channelSdk.logout(params);
        } else if ("compliance_startup".equals(action)) {
            channelSdk.startupCompliance(params);
        } else if ("pay".equals(action)) {
            channelSdk.pay(params);
        } else if ("analytics_track".equals(action)) {
            channelSdk.trackAnalyticsEvent(params);
        } else if ("analytics_set_user".equals(action)) {
            channelSdk.setAnalyticsUser(params);
        } else if ("analytics_clear_user".equals(action)) {
            channelSdk.clearAnalyticsUser(params);
        } else {
            ChannelSdkCallback.fail(action, channelSdk.getChannel(), params, "unknown_action", "未知 SDK 操作");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (channelSdk != null) {
            channelSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (channelSdk != null) {
            channelSdk.onNewIntent(intent);
        }
    }

    /**
     * 根据渠道字符串切换SDK
     * @param channel 渠道名称
     */
    private void switchChannel(String channel) {
        String nextChannel = normalizeChannel(channel);
        if (channelSdk != null && nextChannel.equals(channelSdk.getChannel())) {
            return;
        }

        channelSdk = createChannelSdk(nextChannel);
    }

    /**
     * Any name other than the TapTap channel, including unsupported ones, yields the default
     * adapter.
     */
    private IChannelSdk createChannelSdk(String channel) {
        if (TapTapChannelSdk.CHANNEL.equals(channel)) {
            return tapTapChannelSdk;
        }
        return defaultChannelSdk;
    }

    private String normalizeChannel(String channel) {
        // Null or empty input becomes the default channel; other input is trimmed and lower-cased,
        // so " Origin " becomes "origin". All-space input trims to a blank value that matches no
        // channel.
        if (channel == null || channel.length() == 0) {
            return DefaultChannelSdk.CHANNEL;
        }
        return channel.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Null, empty or malformed JSON all yield an empty object. The request then loses its
     * requestId and channel, and call falls back to the packaged channel.
     */
    private JSONObject parseParams(String paramsJson) {
        try {
            if (paramsJson == null || paramsJson.length() == 0) {
                return new JSONObject();
            }
            return new JSONObject(paramsJson);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    private boolean isSupportedChannel(String channel) {
        return DefaultChannelSdk.CHANNEL.equals(channel) || TapTapChannelSdk.CHANNEL.equals(channel);
    }

    /**
     * Returns the default channel when GAME_CHANNEL is absent, when the app has no meta-data, or
     * when the lookup throws.
     */
    private String readManifestChannel(AppActivity activity) {
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(
                activity.getPackageName(),
                PackageManager.GET_META_DATA
            );
            Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                return metaData.getString("GAME_CHANNEL", DefaultChannelSdk.CHANNEL);
            }
        } catch (Exception ignored) {
        }
        return DefaultChannelSdk.CHANNEL;
    }

    private boolean requiresExplicitInit(String channel) {
        return TapTapChannelSdk.CHANNEL.equals(channel);
    }

    private void initializeChannel(JSONObject params) {
        if (activity == null) {
            ChannelSdkCallback.fail("sdk_init", channelSdk.getChannel(), params, "activity_null", "Activity 未初始化");
            return;
        }
        // The adapter and channel are captured now, so the reply names the channel that was
        // current when the request arrived.
        IChannelSdk targetSdk = channelSdk;
        String channel = targetSdk.getChannel();
        activity.runOnUiThread(() -> {
            try {
                AppActivity currentActivity = activity;
                if (currentActivity == null) {
                    ChannelSdkCallback.fail("sdk_init", channel, params, "activity_null", "Activity 未初始化");
                    return;
                }
                targetSdk.init(currentActivity);
                // Set only after init returns without throwing, so a failed attempt leaves the
                // gate closed and sdk_init can be retried.
                channelInitialized = true;
                JSONObject data = new JSONObject();
                data.put("initialized", true);
                ChannelSdkCallback.success("sdk_init", channel, params, data);
            } catch (Throwable throwable) {
                String message = throwable.getMessage();
                // A throwable without a message is reported by its class name; for example, a bare
                // IllegalStateException yields "IllegalStateException".
                if (message == null || message.length() == 0) {
                    message = throwable.getClass().getSimpleName();
                }
                ChannelSdkCallback.fail("sdk_init", channel, params, "sdk_init_failed", message);
            }
        });
    }
}
