/*
 * Runs each bridge action end to end on a Robolectric activity. Game.start launches AppActivity on
 * a chosen channel, or on the manifest's channel when given null. Game.answer sends a request
 * through AppActivity.callSdk and insists on exactly one result. Assertions read the JSON the game
 * would receive and, where the SDK's effect matters, the static state of ThemisLite and
 * TapTapEvent. Tests that need TapTap features send sdk_init themselves first.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.themis.lite.ThemisLite;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job, each sent through AppActivity as the game's JS sends it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startsOnTheManifestChannel() throws Exception {
        // null leaves the manifest channel in place. The expected name comes from the game.channel
        // property, taptap when unset, so this passes only when the two agree; pay is answered
        // without sdk_init, echoing the requestId.
        Game.start(null);
        JSONObject result = Game.answer("pay", "{\"requestId\":\"p\"}");
        assertEquals(System.getProperty("game.channel", "taptap"), result.getString("channel"));
        assertEquals("p", result.getString("requestId"));
    }

    @Test
    public void sdkInitInitializesTheAdapterOnce() throws Exception {
        Game.start("taptap");
        JSONObject first = Game.answer("sdk_init", "{\"requestId\":\"1\"}");
        assertEquals("success", first.getString("status"));
        assertTrue(first.getJSONObject("data").getBoolean("initialized"));
        // Clearing m_ctx before the second sdk_init shows that call succeeds without initializing
        // ThemisLite again, since m_ctx stays null.
        ThemisLite.m_ctx = null;
        assertEquals("success", Game.answer("sdk_init", "{}").getString("status"));
        assertNull(ThemisLite.m_ctx);
    }

    @Test
    public void loginAnswersTheAccount() throws Exception {
        Game.start("taptap");
        Game.answer("sdk_init", "{}");
        JSONObject data = Game.answer("login", "{\"requestId\":\"2\"}").getJSONObject("data");
        assertEquals("taptap", data.getString("channel"));
        // Every listed token field must be present, since getString throws on a missing key, and
        // must be non-empty; the key is the failure message.
        for (String key : new String[]{"openId", "nickname", "accessToken", "tokenType", "macKey", "macAlgorithm", "kid"}) {
            assertFalse(key, data.getString(key).isEmpty());
        }
    }

    @Test
    public void complianceStartupPasses() throws Exception {
        Game.start("taptap");
        Game.answer("sdk_init", "{}");
        JSONObject result = Game.answer("compliance_startup", "{\"requestId\":\"3\",\"userIdentifier\":\"u1\"}");
        assertEquals("success", result.getString("status"));
        // 500 is the startup code TapTapCompliance answers with by default; it comes back inside
        // data while the status stays success.
        assertEquals(500, result.getJSONObject("data").getInt("code"));
    }

    @Test
    public void analyticsReachTapDb() throws Exception {
        Game.start("taptap");
        Game.answer("sdk_init", "{}");
        assertTrue(Game.answer("analytics_set_user", "{\"userId\":\"u1\"}").getJSONObject("data").getBoolean("queued"));
        JSONObject tracked = Game.answer("analytics_track", "{\"eventName\":\"#level_up\",\"properties\":{\"#level\":3}}");
        assertEquals("#level_up", tracked.getJSONObject("data").getString("eventName"));
        // The newest event is this one: the queue is static and never cleared, so earlier events
        // precede it. Its user field shows that analytics_set_user took effect.
        JSONObject event = TapTapEvent.queued.get(TapTapEvent.queued.size() - 1);
        assertEquals("#level_up", event.getString("event"));
        assertEquals("u1", event.getString("user"));
        assertEquals(3, event.getJSONObject("properties").getInt("#level"));
        assertEquals("success", Game.answer("analytics_clear_user", "{}").getString("status"));
        assertNull(TapTapEvent.currentUser());
    }

    @Test
    public void logoutClearsTheUserAndSignsOut() throws Exception {
        Game.start("taptap");
        Game.answer("sdk_init", "{}");
        String openId = Game.answer("login", "{}").getJSONObject("data").getString("openId");
        Game.answer("analytics_set_user", "{\"userId\":\"u1\"}");
        assertEquals("success", Game.answer("logout", "{}").getString("status"));
        assertNull(TapTapEvent.currentUser());
        // A second login after logout must give a different openId, so the earlier account is not
        // reused.
        assertNotEquals(openId, Game.answer("login", "{}").getJSONObject("data").getString("openId"));
    }

    @Test
    public void payIsNotSupportedOnEitherChannel() throws Exception {
        Game.start("taptap");
        Game.answer("sdk_init", "{}");
        assertEquals("not_supported", Game.answer("pay", "{}").getString("code"));
        // Starting again on origin needs no sdk_init, and the refusal names origin as its channel.
        Game.start("origin");
        JSONObject origin = Game.answer("pay", "{}");
        assertEquals("origin", origin.getString("channel"));
        assertEquals("not_supported", origin.getString("code"));
    }
}
