/*
 * Drives the anti-addiction flow of TapTapChannelSdk against TapTapCompliance, whose answers a
 * test may hold back and later send with chosen codes. setUp initializes a new adapter and records
 * how many bridge scripts exist, so after() sees only later results. Tests advance the main
 * looper's clock to see which startup or logout each answer settles.
 */
package com.cocos.game.sdk.taptap;

import static org.junit.Assert.assertEquals;

import com.cocos.game.Game;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.taptap.sdk.compliance.TapTapCompliance;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anti-addiction state machine of TapTapChannelSdk, on a new adapter each test. */
@RunWith(RobolectricTestRunner.class)
public class TapTapComplianceTest {
    private TapTapChannelSdk sdk;
    private int seen;

    @Before
    public void setUp() throws Exception {
        // The hold flag and startup code are static and outlive a test, so they are reset before
        // anything runs.
        TapTapCompliance.hold(false);
        TapTapCompliance.setStartupCode(500);
        sdk = new TapTapChannelSdk();
        sdk.init(Game.start("taptap"));
        seen = CocosJavascriptJavaBridge.scripts.size();
    }

    private void startup(String requestId, String user) throws Exception {
        sdk.startupCompliance(new JSONObject().put("requestId", requestId).put("userIdentifier", user));
    }

    /** Runs the main looper for the given seconds and returns the new results as status:requestId:code. */
    private String after(double seconds) throws Exception {
        // (long) (seconds * 1000) truncates: 19.9 gives 19900 ms and 0.1 gives 100, which together
        // make exactly 20 seconds.
        List<JSONObject> results = Game.resultsSince(seen, Duration.ofMillis((long) (seconds * 1000)));
        seen += results.size();
        StringBuilder text = new StringBuilder();
        for (JSONObject result : results) {
            // Results are joined with spaces. A success for c with no code reads success:c:, and
            // one with no requestId and code 1050 reads success:-:1050.
            text.append(text.length() == 0 ? "" : " ").append(result.getString("status")).append(':')
                    .append(result.optString("requestId", "-")).append(':').append(result.optString("code"));
        }
        return text.toString();
    }

    @Test
    public void startupAnswersByStateAndCode() throws Exception {
        startup("a", "");
        assertEquals("fail:a:missing_user_identifier", after(0));
        TapTapCompliance.setStartupCode(1030);
        startup("b", "u1");
        assertEquals("fail:b:1030", after(0));
        TapTapCompliance.hold(true);
        startup("c", "u1");
        startup("d", "u1");
        // While answers are held, c waits, so d is refused at once; the 500 sent next settles c.
        assertEquals("fail:d:compliance_in_progress", after(0));
        TapTapCompliance.answer(500);
        assertEquals("success:c:", after(0));
        startup("e", "u1");
        assertEquals("fail:e:compliance_session_active", after(0));
        TapTapCompliance.answer(1050);
        int event = seen;
        assertEquals("success:-:1050", after(0));
        // 1050 arrives with no startup waiting, so it is pushed as a compliance_event with no
        // requestId; rereading from the saved index checks its fields.
        JSONObject pushed = Game.resultsSince(event, Duration.ZERO).get(0);
        assertEquals("compliance_event", pushed.getString("action"));
        assertEquals("今日可玩时长已用尽", pushed.getString("message"));
        TapTapCompliance.hold(false);
        TapTapCompliance.setStartupCode(500);
        startup("f", "u1");
        assertEquals("success:f:", after(0));
    }

    @Test
    public void logoutExitsTheSessionAndDrainsAStartup() throws Exception {
        startup("a", "u1");
        assertEquals("success:a:", after(0));
        sdk.logout(new JSONObject().put("requestId", "out1"));
        assertEquals("success:out1:", after(0));
        startup("b", "u1");
        assertEquals("success:b:", after(0));
        sdk.logout(new JSONObject().put("requestId", "out2"));
        after(0);

        TapTapCompliance.hold(true);
        startup("c", "u1");
        sdk.logout(new JSONObject().put("requestId", "out3"));
        startup("d", "u2");
        // With answers held, logout cancels the waiting startup c and answers at once, while d for
        // u2 waits behind the cleanup.
        assertEquals("cancel:c: success:out3:", after(0));
        TapTapCompliance.answer(500);
        // The late 500 settles c's startup and the 1000 settles the exit, so neither reaches the
        // game; only the next 500 answers d.
        assertEquals("", after(0));
        TapTapCompliance.answer(1000);
        assertEquals("", after(0));
        TapTapCompliance.answer(500);
        assertEquals("success:d:", after(0));
    }

    @Test
    public void anUnansweredStartupTimesOutAfter20Seconds() throws Exception {
        TapTapCompliance.hold(true);
        startup("a", "u1");
        assertEquals("", after(19.9));
        // At exactly 20 seconds the unanswered startup fails. The answer arriving afterwards is
        // dropped, and later startups need a restart.
        assertEquals("fail:a:compliance_timeout", after(0.1));
        TapTapCompliance.answer(500);
        assertEquals("", after(0));
        startup("b", "u1");
        assertEquals("fail:b:compliance_restart_required", after(0));
    }

    @Test
    public void cleanupShares12SecondsBetweenDrainAndExit() throws Exception {
        TapTapCompliance.hold(true);
        startup("a", "u1");
        sdk.logout(new JSONObject().put("requestId", "out"));
        startup("b", "u2");
        // The 12 seconds run from the logout: the drain ends after 4 s, and with the exit still
        // unanswered, b fails 8 s later.
        assertEquals("cancel:a: success:out:", after(4));
        TapTapCompliance.answer(500);
        assertEquals("", after(7.9));
        assertEquals("fail:b:compliance_restart_required", after(0.1));
        startup("c", "u2");
        assertEquals("fail:c:compliance_restart_required", after(0));
    }
}
