/*
 * Checks the refusals ChannelSdkManager.call gives before any SDK work. These depend on the
 * package manifest's channel, the optional channel in a request, and whether TapTap was
 * initialized. Requests go through AppActivity with Game.answer, and assertFails demands status
 * fail with the given code and the reported channel.
 */
package com.cocos.game.sdk;

import static org.junit.Assert.assertEquals;

import com.cocos.game.Game;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The routing rules of ChannelSdkManager.call, through AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkManagerTest {
    /**
     * Every action except sdk_init, for the tests that expect all of them to be refused alike.
     */
    private static final String[] FEATURES = {"login", "logout", "compliance_startup", "pay",
            "analytics_track", "analytics_set_user", "analytics_clear_user"};

    /**
     * The result's text is each assertion's message, so a failure shows the whole answer.
     */
    private static void assertFails(String code, String channel, JSONObject result) throws Exception {
        assertEquals(result.toString(), "fail", result.getString("status"));
        assertEquals(result.toString(), code, result.getString("code"));
        assertEquals(result.toString(), channel, result.getString("channel"));
    }

    /** The only test here that sends sdk_init: the manager's initialized flag is never reset. */
    @Test
    public void taptapRefusesAllButSdkInitUntilInitialized() throws Exception {
        Game.start("taptap");
        for (String action : FEATURES) {
            // Before sdk_init every feature gets sdk_not_initialized; only after it does an
            // unknown action get unknown_action.
            assertFails("sdk_not_initialized", "taptap", Game.answer(action, "{\"userIdentifier\":\"u\"}"));
        }
        assertEquals("success", Game.answer("sdk_init", "{}").getString("status"));
        assertFails("unknown_action", "taptap", Game.answer("frobnicate", "{}"));
    }

    @Test
    public void checksTheRequestChannel() throws Exception {
        Game.start("taptap");
        // A request channel is trimmed and lower-cased, then compared. origin is known but is not
        // this package's channel, huawei is unknown, and blank becomes the empty name, which is
        // also unknown.
        assertFails("channel_mismatch", "origin", Game.answer("pay", "{\"channel\":\"origin\"}"));
        assertFails("unknown_channel", "huawei", Game.answer("pay", "{\"channel\":\"huawei\"}"));
        assertFails("unknown_channel", "", Game.answer("pay", "{\"channel\":\"  \"}"));
        JSONObject trimmed = Game.answer("pay", "{\"channel\":\" TapTap \",\"requestId\":\"r\"}");
        assertEquals("taptap", trimmed.getString("channel"));
        assertEquals("r", trimmed.getString("requestId"));
        // Unparseable parameters still get an answer, on the package channel with an empty
        // requestId.
        JSONObject malformed = Game.answer("pay", "{not json");
        assertEquals("taptap", malformed.getString("channel"));
        assertEquals("", malformed.getString("requestId"));
    }

    @Test
    public void originNeedsNoInitAndSupportsOnlyLogout() throws Exception {
        Game.start("origin");
        for (String action : FEATURES) {
            JSONObject result = Game.answer(action, "{\"userIdentifier\":\"u\",\"userId\":\"u\",\"eventName\":\"#e\"}");
            if (action.equals("logout")) {
                assertEquals("success", result.getString("status"));
            } else {
                assertFails("not_supported", "origin", result);
            }
        }
        assertFails("channel_mismatch", "taptap", Game.answer("login", "{\"channel\":\"taptap\"}"));
    }

    @Test
    public void anUnsupportedPackageChannelRefusesEveryRequest() throws Exception {
        Game.start("huawei");
        assertFails("invalid_package_channel", "huawei", Game.answer("sdk_init", "{}"));
        // Even a request naming taptap is refused, because an unsupported manifest channel is
        // checked before the request's channel.
        assertFails("invalid_package_channel", "huawei", Game.answer("logout", "{\"channel\":\"taptap\"}"));
    }
}
