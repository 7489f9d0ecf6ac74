/*
 * Plays the game's side of the bridge in tests. start launches AppActivity, optionally on another
 * channel, and send or answer call AppActivity.callSdk and collect what was sent back. Results are
 * found by noting the size of CocosJavascriptJavaBridge.scripts before a call and, after idling
 * the main looper, parsing every script added since. The list is never cleared, so a saved size
 * stays a valid starting index.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts the app and plays the game's side of the bridge. */
public final class Game {
    /**
     * resultsSince cuts this many characters from the front of a script and two from the end,
     * without checking either, and parses what remains as JSON.
     */
    private static final String PREFIX = "window.onNativeSdkResult && window.onNativeSdkResult(";

    private Game() {
    }

    /** Launches AppActivity; a non-null channel replaces the manifest's GAME_CHANNEL first. */
    public static AppActivity start(String channel) throws Exception {
        if (channel != null) {
            PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            // The meta-data is edited on the fetched PackageInfo and installed again through the
            // shadow, so the activity built next reads this channel.
            info.applicationInfo.metaData.putString("GAME_CHANNEL", channel);
            shadowOf(packageManager).installPackage(info);
        }
        // setup() takes the activity through create, start and resume, so the channel manager is
        // initialized before this returns.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Sends one request as the game's JS does and returns the results it got back. */
    public static List<JSONObject> send(String action, String paramsJson) throws Exception {
        return send(() -> AppActivity.callSdk(action, paramsJson));
    }

    /** Sends one request that is answered by exactly one result, and returns it. */
    public static JSONObject answer(String action, String paramsJson) throws Exception {
        return only(() -> AppActivity.callSdk(action, paramsJson));
    }

    /** Makes one call and returns the results the game got back. */
    public static List<JSONObject> send(Runnable call) throws Exception {
        int from = CocosJavascriptJavaBridge.scripts.size();
        call.run();
        // Duration.ZERO still runs tasks already due on the main looper, such as those posted
        // without delay.
        return resultsSince(from, Duration.ZERO);
    }

    /** Makes one call that is answered by exactly one result, and returns it. */
    public static JSONObject only(Runnable call) throws Exception {
        List<JSONObject> results = send(call);
        if (results.size() != 1) {
            throw new AssertionError("expected one result, got " + results);
        }
        return results.get(0);
    }

    /** Lets the main looper run for the given time and returns the results the game received. */
    public static List<JSONObject> resultsSince(int from, Duration wait) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        List<JSONObject> results = new ArrayList<>();
        List<String> scripts = CocosJavascriptJavaBridge.scripts;
        for (String script : scripts.subList(from, scripts.size())) {
            // For PREFIX followed by {"status":"success"} and two closing characters, the
            // substring leaves {"status":"success"}.
            results.add(new JSONObject(script.substring(PREFIX.length(), script.length() - 2)));
        }
        return results;
    }
}
