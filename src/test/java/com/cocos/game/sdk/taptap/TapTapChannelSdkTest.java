/*
 * Calls TapTapChannelSdk directly, without ChannelSdkManager, on a new adapter initialized before
 * each test with a freshly started activity. Login answers are scripted through
 * TapTapLogin.answerNextLogin. Analytics parameters sit just inside and just outside each
 * validation limit, and a result is judged by its code, or by its status when it has none.
 */
package com.cocos.game.sdk.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.Game;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapLogin;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login's other answers and the analytics validation of TapTapChannelSdk. */
@RunWith(RobolectricTestRunner.class)
public class TapTapChannelSdkTest {
    private final TapTapChannelSdk sdk = new TapTapChannelSdk();

    @Before
    public void setUp() throws Exception {
        sdk.init(Game.start("taptap"));
    }

    /**
     * Parses the JSON first, so a malformed case fails here rather than in the adapter; Game.only
     * then requires exactly one result.
     */
    private static JSONObject only(Consumer<JSONObject> call, String paramsJson) throws Exception {
        JSONObject params = new JSONObject(paramsJson);
        return Game.only(() -> call.accept(params));
    }

    @Test
    public void loginAnswersCancelAndFailures() throws Exception {
        TapTapLogin.answerNextLogin(null);
        assertEquals("cancel", only(sdk::login, "{}").getString("status"));
        TapTapLogin.answerNextLogin(new TapTapException("40001", "denied"));
        JSONObject failed = only(sdk::login, "{}");
        assertEquals("40001", failed.getString("code"));
        // The message is the exception's text followed by a bracketed part, so only its start is
        // compared.
        assertTrue(failed.getString("message").startsWith("denied ["));
        TapTapLogin.answerNextLogin(new TapTapException(null, null));
        // With no error code, the result falls back to login_failed.
        assertEquals("login_failed", only(sdk::login, "{}").getString("code"));
    }

    @Test
    public void analyticsValidatesNamesUsersAndProperties() throws Exception {
        // 256 characters is the longest string property accepted: longest plus one x is refused,
        // and longest alone passes.
        String longest = "x".repeat(256);
        // Names need a leading #, yet #1st is still refused, and keys need # too. null, boolean
        // and -9.1e15 values are refused, while 9e15 passes.
        String[][] cases = {
            {"invalid_event_name", "{\"eventName\":\"level_up\"}"},
            {"invalid_event_name", "{\"eventName\":\"#1st\"}"},
            {"invalid_properties", "{\"eventName\":\"#e\",\"properties\":{\"level\":1}}"},
            {"invalid_properties", "{\"eventName\":\"#e\",\"properties\":{\"#p\":null}}"},
            {"invalid_properties", "{\"eventName\":\"#e\",\"properties\":{\"#p\":\"" + longest + "x\"}}"},
            {"invalid_properties", "{\"eventName\":\"#e\",\"properties\":{\"#p\":true}}"},
            {"invalid_properties", "{\"eventName\":\"#e\",\"properties\":{\"#p\":-9.1e15}}"},
            {"success", "{\"eventName\":\"#e\",\"properties\":{\"#p\":9e15,\"#q\":\"" + longest + "\"}}"},
        };
        for (String[] c : cases) {
            JSONObject result = only(sdk::trackAnalyticsEvent, c[1]);
            assertEquals(c[1], c[0], result.optString("code", result.getString("status")));
        }
        // User ids are trimmed before the 160-character limit: 160 u's between spaces pass and 161
        // fail. Inner spaces and blank ids are refused.
        String[][] users = {
            {"invalid_user_id", "{\"userId\":\"  \"}"},
            {"invalid_user_id", "{\"userId\":\"bad id\"}"},
            {"invalid_user_id", "{\"userId\":\"" + "u".repeat(161) + "\"}"},
            {"invalid_properties", "{\"userId\":\"u\",\"properties\":{\"#p\":false}}"},
            {"success", "{\"userId\":\" " + "u".repeat(160) + " \"}"},
        };
        for (String[] c : users) {
            JSONObject result = only(sdk::setAnalyticsUser, c[1]);
            assertEquals(c[1], c[0], result.optString("code", result.getString("status")));
        }
    }
}
