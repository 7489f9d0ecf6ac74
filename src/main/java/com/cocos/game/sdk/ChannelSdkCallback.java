/*
 * Builds a JSON result for each SDK outcome and passes it to JavaScript as the argument of
 * window.onNativeSdkResult. Each public method starts from buildBase, which sets action, channel,
 * status and the echoed requestId. It then adds its own fields through putOpt and hands the object
 * to send, which evaluates the script on the game thread.
 */
package com.cocos.game.sdk;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.Map;

import org.json.JSONObject;

/** SDK 异步操作统一回到 JS 的出口。 */
public class ChannelSdkCallback {

    public static void success(String action, String channel, JSONObject params, JSONObject data) {
        JSONObject result = buildBase(action, channel, params, "success");
        putOpt(result, "data", data);
        send(result);
    }

    public static void fail(String action, String channel, JSONObject params, String code, String message) {
        JSONObject result = buildBase(action, channel, params, "fail");
        putOpt(result, "code", code);
        putOpt(result, "message", message);
        send(result);
    }

    public static void cancel(String action, String channel, JSONObject params, String message) {
        JSONObject result = buildBase(action, channel, params, "cancel");
        putOpt(result, "message", message);
        send(result);
    }

    /**
     * Pushes an unsolicited event with status success. No params are passed, so buildBase echoes
     * no requestId; instead code holds the event name and message holds the request id.
     */
    public static void event(String action, String channel, String eventName, String requestId, Map<String, ?> data) {
        JSONObject result = buildBase(action, channel, null, "success");
        putOpt(result, "code", eventName);
        putOpt(result, "message", requestId);
        if (data != null) {
            putOpt(result, "data", new JSONObject(data));
        }
        send(result);
    }

    private static JSONObject buildBase(String action, String channel, JSONObject params, String status) {
        JSONObject result = new JSONObject();
        try {
            result.put("action", action);
            result.put("channel", channel);
            result.put("status", status);
            if (params != null) {
                // Echoing requestId lets the JS side match this reply to its pending request.
                result.putOpt("requestId", params.optString("requestId", ""));
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private static void send(JSONObject result) {
        // The guard makes the call do nothing when the page has not defined onNativeSdkResult.
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(
            "window.onNativeSdkResult && window.onNativeSdkResult(" + result.toString() + ");"));
    }

    private static void putOpt(JSONObject json, String key, Object value) {
        try {
            // JSONObject.putOpt skips null values, so a null data, code or message is left out of
            // the result instead of being written as null.
            json.putOpt(key, value);
        } catch (Exception ignored) {
        }
    }
}
