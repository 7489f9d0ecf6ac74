/*
 * Bridges the game's IChannelSdk calls to TapTap login, TapDB analytics and the anti-addiction
 * compliance service, reporting every outcome through ChannelSdkCallback under a route name. init
 * must run first: it registers Themis, initialises TapTapSdk, checks the result and registers the
 * compliance callback, and analytics calls fail until it succeeds. Login, logout and compliance
 * work is posted to the main-thread handler, and all compliance fields are touched only by those
 * main-thread tasks. Compliance runs as a state machine: startup moves IDLE to STARTING and a pass
 * moves it to ACTIVE. Logout drains or exits the session under a timeout, holding one queued
 * request that starts once cleanup ends.
 */
package com.cocos.game.sdk.taptap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.game.sdk.ChannelSdkCallback;
import com.cocos.game.sdk.IChannelSdk;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.initializer.api.check.TapSdkChecker;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.themis.lite.ThemisLite;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TapTapChannelSdk implements IChannelSdk {
    public static final String CHANNEL = "taptap";
    private static final String TAG = "TapTapChannelSdk";
    private static final String CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID";
    private static final String CLIENT_TOKEN = "YOUR_TAPTAP_CLIENT_TOKEN";
    /**
     * Budget for TapTapCompliance.startup to report back; if no result arrives in this time, the
     * request fails and the class enters RESTART_REQUIRED.
     */
    private static final long COMPLIANCE_STARTUP_TIMEOUT_MS = 20000L;
    /**
     * A single budget covers both the DRAINING and EXITING phases of one logout: the deadline is
     * fixed at logout, so moving from DRAINING to EXITING spends what remains rather than starting
     * over.
     */
    private static final long COMPLIANCE_CLEANUP_TIMEOUT_MS = 12000L;
    /**
     * Absolute bound for numeric TapDB properties, so 9e15 passes and 1.0e16 or -1.0e16 is
     * rejected by validateAnalyticsProperties.
     */
    private static final double ANALYTICS_NUMBER_LIMIT = 9e15D;
    /**
     * User ids may only use letters, digits and _ - + / = . , : so "player_42" matches while
     * "player 42" fails on the space.
     */
    private static final Pattern ANALYTICS_USER_ID_PATTERN = Pattern.compile("^[0-9A-Za-z_\\-+/=.,:]+$");
    /**
     * Used for both event names and property keys: '#', then a letter, then letters, digits or
     * underscores, so "#level_up" matches and "#1st" or "level" do not.
     */
    private static final Pattern ANALYTICS_NAME_PATTERN = Pattern.compile("^#[A-Za-z][A-Za-z0-9_]*$");

    /**
     * All login, logout and compliance work runs on this main-looper handler, which serialises
     * access to the non-volatile compliance fields below.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only after SDK init and its check both pass; the analytics methods, which run on the
     * caller's thread, read it to gate their calls.
     */
    private volatile boolean inited = false;
    /**
     * Replaced by every init call, including repeated ones, and read by login and compliance
     * startup.
     */
    private volatile AppActivity activity;
    private ComplianceState complianceState = ComplianceState.IDLE;
    /**
     * The request whose startup is in flight; it is non-null only while the state is STARTING.
     */
    private ComplianceRequest activeComplianceRequest;
    /**
     * Holds at most one request waiting for a DRAINING or EXITING cleanup to finish.
     * finishComplianceCleanup starts it, enterComplianceRestartRequired fails it, and any logout
     * cancels it.
     */
    private ComplianceRequest queuedComplianceRequest;
    /**
     * The single pending timeout runnable, or null; armComplianceTimeout replaces it, and the
     * runnable checks its own identity against this field.
     */
    private Runnable complianceTimeoutTask;
    /**
     * Uptime in ms by which logout cleanup must finish; 0 when no cleanup is pending.
     */
    private long complianceCleanupDeadlineMs;

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(AppActivity appActivity) {
        // The activity is refreshed even when the SDK is already initialised, so later login and
        // compliance calls use the newest one.
        activity = appActivity;
        if (inited) {
            return;
        }

        TapTapSdkOptions options = new TapTapSdkOptions(CLIENT_ID, CLIENT_TOKEN, 0);
        options.setScreenOrientation(0);
        options.setEnableLog(isDebuggable(appActivity));
        TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(false, false);
        TapTapEventOptions eventOptions = TapTapEventOptions.builder()
                .channel(CHANNEL)
                .autoIAPEventEnabled(false)
                .overrideBuiltInParameters(false)
                .properties(new JSONObject())
                .disableAutoLogDeviceLogin(false)
                .enableTapTapEvent(true)
                .disableReflectionOAID(true)
                .build();

        // Themis is registered with the application context before TapTapSdk.init; a reflective
        // failure throws and aborts init before the SDK is touched.
        initializeDelayedThemis(appActivity.getApplicationContext());
        TapTapSdk.init(appActivity, options, complianceOptions, eventOptions);
        // A failed check throws with inited still false, so analytics calls keep failing with
        // sdk_not_initialized and a later init call runs the whole sequence again.
        if (!TapSdkChecker.INSTANCE.checkInitialize(false)) {
            throw new IllegalStateException("TapSDK 初始化状态校验失败");
        }

        registerComplianceCallback();
        inited = true;
    }

    @Override
    public void login(JSONObject callbackData) {
        // The TapTap login is started from the main thread; its result arrives through the
        // anonymous TapTapCallback below.
        mainHandler.post(() -> loginOnMain(callbackData));
    }

    private void loginOnMain(final JSONObject data) {
        // Fails without calling TapTap when init has never set an activity.
        if (activity == null) {
            ChannelSdkCallback.fail("login", CHANNEL, data, "activity_null", "Activity 未初始化");
            return;
        }
        String[] scopes = new String[]{"public_profile"};
        TapTapLogin.loginWithScopes(activity, scopes, new TapTapCallback<TapTapAccount>() {
            // Not an SDK override: onSuccess funnels into it, so an empty account or a JSON build
            // error is reported as a failure instead of a success.
            public void loginWithAccount(TapTapAccount account) {
                if (account == null) {
                    ChannelSdkCallback.fail("login", CHANNEL, data,
                            "empty_account", "TapTap 登录结果为空");
                    return;
                }
                try {
                    ChannelSdkCallback.success("login", CHANNEL, data, buildLoginData(account));
                } catch (Exception e) {
                    ChannelSdkCallback.fail("login", CHANNEL, data,
                            "parse_error", e.getMessage());
                }
            }

            @Override
            public void onCancel() {
                ChannelSdkCallback.cancel("login", CHANNEL, data, "用户取消登录");
            }

            @Override
            public void onFail(TapTapException e) {
                Log.e(TAG, "TapTap login fail: " + e.getClass().getName() + ", " + e.getMessage(), e);
                // The error code is read reflectively and is "" when the exception has no getCode
                // or it returns null; in that case login_failed is sent instead.
                String code = readString(e, "getCode");
                StringBuilder messageBuilder = new StringBuilder();
                // The message becomes e.g. "timeout [<class name>]" when the exception has text,
                // otherwise just the class name.
                if (e.getMessage() != null && e.getMessage().length() != 0) {
                    messageBuilder.append(e.getMessage());
                    messageBuilder.append(" [").append(e.getClass().getName()).append("]");
                } else {
                    messageBuilder.append(e.getClass().getName());
                }
                ChannelSdkCallback.fail("login", CHANNEL, data,
                        code.length() > 0 ? code : "login_failed", messageBuilder.toString());
            }

            @Override
            public void onSuccess(TapTapAccount result) {
                loginWithAccount(result);
            }
        });
    }

    @Override
    public void logout(JSONObject callbackData) {
        mainHandler.post(() -> logoutOnMain(callbackData));
    }

    private void logoutOnMain(JSONObject data) {
        // A queued request is removed here and cancelled below, whatever the state.
        ComplianceRequest queuedCompliance = queuedComplianceRequest;
        ComplianceRequest pendingCompliance = null;
        queuedComplianceRequest = null;

        boolean requestExit = false;
        // STARTING: the in-flight request is cancelled now, and DRAINING waits for the startup's
        // late result under the cleanup timer; handleComplianceResult then finishes the cleanup or
        // starts an exit.
        if (complianceState == ComplianceState.STARTING) {
            pendingCompliance = activeComplianceRequest;
            activeComplianceRequest = null;
            complianceState = ComplianceState.DRAINING;
            complianceCleanupDeadlineMs = SystemClock.uptimeMillis() + COMPLIANCE_CLEANUP_TIMEOUT_MS;
            armComplianceTimeout(COMPLIANCE_CLEANUP_TIMEOUT_MS, ComplianceState.DRAINING,
                    this::onComplianceCleanupTimeout);
        } else if (complianceState == ComplianceState.ACTIVE) {
            complianceState = ComplianceState.EXITING;
            complianceCleanupDeadlineMs = SystemClock.uptimeMillis() + COMPLIANCE_CLEANUP_TIMEOUT_MS;
            requestExit = true;
        } else if (complianceState == ComplianceState.IDLE) {
            cancelComplianceTimeout();
            complianceCleanupDeadlineMs = 0L;
        }

        if (pendingCompliance != null) {
            cancelComplianceRequest(pendingCompliance, "防沉迷认证已因登出取消");
        }
        if (queuedCompliance != null) {
            cancelComplianceRequest(queuedCompliance, "防沉迷认证已因再次登出取消");
        }

        // A TapDB failure is only logged, so logout still completes.
        try {
            TapTapEvent.clearUser();
        } catch (Throwable e) {
            Log.w(TAG, "TapDB clear user failed during logout", e);
        }
        // beginComplianceExit reuses the deadline set above, so its timer gets nearly the full
        // 12000 ms.
        if (requestExit) {
            beginComplianceExit();
        }
        // The call is made reflectively with errors swallowed, so logout always reports success to
        // the game.
        invokeStatic(TapTapLogin.class, "logout");
        ChannelSdkCallback.success("logout", CHANNEL, data, new JSONObject());
    }

    @Override
    public void setAnalyticsUser(JSONObject options) {
        // Unlike login, the analytics methods run synchronously on the caller's thread and report
        // through ChannelSdkCallback within the call.
        if (!ensureAnalyticsReady("analytics_set_user", options)) {
            return;
        }
        String userId = options.optString("userId", "").trim();
        // The trimmed id must be 1 to 160 characters matching ANALYTICS_USER_ID_PATTERN; e.g. "
        // abc " is sent as "abc".
        if (userId.length() == 0 || userId.length() > 160
                || !ANALYTICS_USER_ID_PATTERN.matcher(userId).matches()) {
            ChannelSdkCallback.fail("analytics_set_user", CHANNEL, options,
                    "invalid_user_id", "TapDB userId 不能为空、不得超过 160 位且只能使用规定字符");
            return;
        }
        // Missing or non-object properties become an empty object, which always passes validation.
        JSONObject properties = getAnalyticsProperties(options);
        String validationError = validateAnalyticsProperties(properties);
        if (validationError != null) {
            ChannelSdkCallback.fail("analytics_set_user", CHANNEL, options,
                    "invalid_properties", validationError);
            return;
        }
        try {
            TapTapEvent.setUserId(userId, properties);
            ChannelSdkCallback.success("analytics_set_user", CHANNEL, options,
                    queuedData(null));
        } catch (Throwable e) {
            failAnalytics("analytics_set_user", options, e);
        }
    }

    @Override
    public void clearAnalyticsUser(JSONObject options) {
        if (!ensureAnalyticsReady("analytics_clear_user", options)) {
            return;
        }
        try {
            TapTapEvent.clearUser();
            ChannelSdkCallback.success("analytics_clear_user", CHANNEL, options,
                    queuedData(null));
        } catch (Throwable e) {
            failAnalytics("analytics_clear_user", options, e);
        }
    }

    @Override
    public void trackAnalyticsEvent(JSONObject options) {
        if (!ensureAnalyticsReady("analytics_track", options)) {
            return;
        }
        // The name is not trimmed, unlike userId, so " #login" fails the pattern.
        String eventName = options.optString("eventName", "");
        if (!ANALYTICS_NAME_PATTERN.matcher(eventName).matches()) {
            ChannelSdkCallback.fail("analytics_track", CHANNEL, options,
                    "invalid_event_name", "TapDB 自定义事件名必须为 # 加字母开头的字母、数字或下划线");
            return;
        }
        JSONObject properties = getAnalyticsProperties(options);
        String validationError = validateAnalyticsProperties(properties);
        if (validationError != null) {
            ChannelSdkCallback.fail("analytics_track", CHANNEL, options,
                    "invalid_properties", validationError);
            return;
        }
        try {
            TapTapEvent.logEvent(eventName, properties);
            ChannelSdkCallback.success("analytics_track", CHANNEL, options,
                    queuedData(eventName));
        } catch (Throwable e) {
            failAnalytics("analytics_track", options, e);
        }
    }

    @Override
    public void pay(JSONObject callbackData) {
        // Payment always fails with not_supported.
        ChannelSdkCallback.fail("pay", CHANNEL, callbackData,
                "not_supported", "TapTap 支付暂未接入");
    }

    @Override
    public void startupCompliance(JSONObject callbackData) {
        // These checks run on the caller's thread and fail immediately; only a valid request is
        // posted to the state machine.
        if (activity == null) {
            ChannelSdkCallback.fail("compliance_startup", CHANNEL, callbackData,
                    "activity_null", "Activity 未初始化");
            return;
        }
        // The identifier is later passed to TapTapCompliance.startup; an absent or empty value is
        // rejected here.
        String userIdentifier = callbackData.optString("userIdentifier", "");
        if (userIdentifier.length() == 0) {
            ChannelSdkCallback.fail("compliance_startup", CHANNEL, callbackData,
                    "missing_user_identifier", "防沉迷认证缺少 TapTap openId");
            return;
        }
        ComplianceRequest request = new ComplianceRequest(callbackData, userIdentifier);
        mainHandler.post(() -> enqueueOrStartCompliance(request));
    }

    @Override
    public void onNewIntent(Intent intent) {
        // no-op
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no-op
    }

    private void initializeDelayedThemis(Context applicationContext) {
        try {
            // Reading the static field loads ThemisLite before Register is invoked reflectively
            Context ignoredLegacyContext = ThemisLite.m_ctx;
            Method register = ThemisLite.class.getMethod("Register", Context.class);
            register.invoke(null, applicationContext);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Tap Themis 延迟初始化失败", e);
        }
    }

    private void registerComplianceCallback() {
        // The callback copies each result and hops back to mainHandler, so handleComplianceResult
        // always runs on the main thread.
        TapTapCompliance.registerComplianceCallback(new ComplianceResultCallback(this));
    }

    /**
     * The state decides the outcome: IDLE starts the request now, and STARTING and ACTIVE reject
     * it. DRAINING or EXITING hold one request until cleanup ends and reject a second one.
     * RESTART_REQUIRED falls through to the final failure.
     */
    private void enqueueOrStartCompliance(ComplianceRequest request) {
        if (complianceState == ComplianceState.IDLE) {
            startComplianceRequest(request);
            return;
        }
        if (complianceState == ComplianceState.STARTING) {
            failComplianceRequest(request, "compliance_in_progress", "已有防沉迷认证请求正在处理");
            return;
        }
        if (complianceState == ComplianceState.ACTIVE) {
            failComplianceRequest(request, "compliance_session_active", "当前账号防沉迷会话仍有效，请先退出账号");
            return;
        }
        if (complianceState == ComplianceState.DRAINING || complianceState == ComplianceState.EXITING) {
            if (queuedComplianceRequest == null) {
                queuedComplianceRequest = request;
            } else {
                failComplianceRequest(request, "compliance_in_progress", "已有新账号防沉迷认证正在等待旧账号退出");
            }
            return;
        }
        failComplianceRequest(request, "compliance_restart_required",
                "防沉迷会话清理超时，请完全退出游戏后重新打开");
    }

    private void startComplianceRequest(ComplianceRequest request) {
        // The activity is re-read because this also runs when a queued request is started after
        // cleanup.
        final AppActivity currentActivity = activity;
        if (currentActivity == null) {
            failComplianceRequest(request, "activity_null", "Activity 未初始化");
            return;
        }
        activeComplianceRequest = request;
        complianceState = ComplianceState.STARTING;
        // The timer is armed before startup, so a startup that never reports back still ends in
        // onComplianceStartupTimeout after 20000 ms.
        armComplianceTimeout(COMPLIANCE_STARTUP_TIMEOUT_MS, ComplianceState.STARTING,
                this::onComplianceStartupTimeout);
        try {
            TapTapCompliance.startup(currentActivity, request.userIdentifier);
        } catch (Throwable e) {
            cancelComplianceTimeout();
            activeComplianceRequest = null;
            complianceState = ComplianceState.IDLE;
            failComplianceRequest(request, "compliance_start_failed", errorMessage(e));
        }
    }

    /**
     * Dispatches each compliance code by the current state; only 500 and 1000 change transitions,
     * and other codes are turned into text by complianceMessage.
     */
    final void handleComplianceResult(int code, Map<String, ?> extra) {
        switch (complianceState) {
            case STARTING: {
                ComplianceRequest request = activeComplianceRequest;
                activeComplianceRequest = null;
                cancelComplianceTimeout();
                // A STARTING state with no recorded request is treated as unrecoverable.
                if (request == null) {
                    Log.w(TAG, "Ignore compliance callback without active request: " + code);
                    complianceState = ComplianceState.RESTART_REQUIRED;
                    return;
                }
                // 500 is the only code that opens an ACTIVE session; any other code returns to
                // IDLE and fails the request with the code as a string, e.g. "1050".
                if (code == 500) {
                    complianceState = ComplianceState.ACTIVE;
                    ChannelSdkCallback.success("compliance_startup", CHANNEL,
                            request.callbackData, buildComplianceData(code, extra));
                } else {
                    complianceState = ComplianceState.IDLE;
                    failComplianceRequest(request, String.valueOf(code), complianceMessage(code));
                }
                break;
            }
            // DRAINING: the late startup result has arrived. 1000 completes cleanup directly,
            // while any other code, 500 included, is followed by an explicit exit within the
            // remaining cleanup budget.
            case DRAINING:
                cancelComplianceTimeout();
                if (code == 1000) {
                    finishComplianceCleanup();
                } else {
                    beginComplianceExit();
                }
                break;
            case EXITING:
                // EXITING waits only for 1000; other codes leave the cleanup timer running.
                if (code == 1000) {
                    finishComplianceCleanup();
                } else {
                    Log.d(TAG, "Ignore compliance callback while exiting: " + code);
                }
                break;
            case ACTIVE:
                // ACTIVE: a repeated 500 changes nothing; any other code ends the session and is
                // forwarded to the game as a compliance_event with its extra map.
                if (code == 500) {
                    break;
                }
                complianceState = ComplianceState.IDLE;
                ChannelSdkCallback.event("compliance_event", CHANNEL,
                        String.valueOf(code), complianceMessage(code), extra);
                break;
            // No request or session is waiting in these states, so the result is only logged.
            case IDLE:
            case RESTART_REQUIRED:
                Log.d(TAG, "Ignore orphan compliance callback in " + complianceState + ": " + code);
                break;
        }
    }

    /**
     * Gates analytics on inited and, when it is false, reports sdk_not_initialized on the given
     * route.
     */
    private boolean ensureAnalyticsReady(String route, JSONObject callbackData) {
        if (inited) {
            return true;
        }
        ChannelSdkCallback.fail(route, CHANNEL, callbackData, "sdk_not_initialized", "TapSDK 尚未初始化");
        return false;
    }

    private JSONObject getAnalyticsProperties(JSONObject options) {
        JSONObject properties = options.optJSONObject("properties");
        return properties == null ? new JSONObject() : properties;
    }

    private String validateAnalyticsProperties(JSONObject properties) {
        // Returns the message for the first failing key, or null when every key passes; keys are
        // checked in the JSONObject's own iteration order.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key == null || !ANALYTICS_NAME_PATTERN.matcher(key).matches()) {
                return "TapDB 自定义属性名必须为 # 加字母开头的字母、数字或下划线：" + key;
            }
            Object value = properties.opt(key);
            // JSON null is rejected as well as a missing value.
            if (value == null || value == JSONObject.NULL) {
                return "TapDB 属性值不能为空：" + key;
            }
            if (value instanceof String) {
                if (((String) value).length() > 256) {
                    return "TapDB 字符串属性不得超过 256 位：" + key;
                }
                continue;
            }
            // Booleans, arrays and nested objects reach this check and are rejected.
            if (!(value instanceof Number)) {
                return "TapDB 属性仅支持字符串或数字，布尔值请转换为 0/1：" + key;
            }
            double number = ((Number) value).doubleValue();
            // NaN, infinities and magnitudes beyond 9e15 fail; e.g. 8e15 passes and 1e16 fails.
            if (Double.isNaN(number) || Double.isInfinite(number)
                    || Math.abs(number) > ANALYTICS_NUMBER_LIMIT) {
                return "TapDB 数值属性超出允许范围：" + key;
            }
        }
        return null;
    }

    /**
     * Called on logout from ACTIVE and on a non-1000 result in DRAINING, and works from the
     * deadline fixed at logout. E.g. a logout at uptime 100000 gives deadline 112000, and a
     * DRAINING result at 105000 arms the exit timer for 7000 ms. If the deadline has already
     * passed, the cleanup timeout runs at once instead of exit.
     */
    private void beginComplianceExit() {
        complianceState = ComplianceState.EXITING;
        long delay = complianceCleanupDeadlineMs - SystemClock.uptimeMillis();
        if (delay <= 0L) {
            onComplianceCleanupTimeout();
            return;
        }
        armComplianceTimeout(delay, ComplianceState.EXITING, this::onComplianceCleanupTimeout);
        // A synchronous throw from exit ends in RESTART_REQUIRED and fails any queued request.
        try {
            TapTapCompliance.exit();
        } catch (Throwable e) {
            Log.e(TAG, "Tap compliance exit failed", e);
            enterComplianceRestartRequired();
        }
    }

    /**
     * Keeps at most one timeout pending by removing any earlier task first. A task acts only if it
     * is still the current one and the state still equals expectedState, so a timer that outlives
     * a transition does nothing.
     */
    private void armComplianceTimeout(long delayMs, ComplianceState expectedState, Runnable timeoutAction) {
        cancelComplianceTimeout();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (complianceTimeoutTask == this) {
                    complianceTimeoutTask = null;
                    if (complianceState == expectedState) {
                        timeoutAction.run();
                    }
                }
            }
        };
        complianceTimeoutTask = task;
        mainHandler.postDelayed(task, delayMs);
    }

    private void cancelComplianceTimeout() {
        if (complianceTimeoutTask == null) {
            return;
        }
        mainHandler.removeCallbacks(complianceTimeoutTask);
        complianceTimeoutTask = null;
    }

    /**
     * Startup gave no result in time: the request fails, the state becomes RESTART_REQUIRED, and
     * exit is attempted with errors only logged.
     */
    private void onComplianceStartupTimeout() {
        ComplianceRequest request = activeComplianceRequest;
        activeComplianceRequest = null;
        complianceState = ComplianceState.RESTART_REQUIRED;
        if (request != null) {
            failComplianceRequest(request, "compliance_timeout",
                    "防沉迷认证超时，请完全退出游戏后重新打开");
        }
        try {
            TapTapCompliance.exit();
        } catch (Throwable e) {
            Log.w(TAG, "Tap compliance cleanup after startup timeout failed", e);
        }
    }

    /**
     * Shared by the DRAINING and EXITING timers and by beginComplianceExit when the deadline has
     * passed; it calls exit once more after the state change.
     */
    private void onComplianceCleanupTimeout() {
        enterComplianceRestartRequired();
        try {
            TapTapCompliance.exit();
        } catch (Throwable e) {
            Log.w(TAG, "Tap compliance cleanup timeout exit failed", e);
        }
    }

    /**
     * No code in this class moves out of RESTART_REQUIRED, so enqueueOrStartCompliance fails every
     * later request with compliance_restart_required.
     */
    private void enterComplianceRestartRequired() {
        cancelComplianceTimeout();
        complianceCleanupDeadlineMs = 0L;
        complianceState = ComplianceState.RESTART_REQUIRED;
        ComplianceRequest queued = queuedComplianceRequest;
        queuedComplianceRequest = null;
        if (queued != null) {
            failComplianceRequest(queued, "compliance_restart_required",
                    "防沉迷会话清理超时，请完全退出游戏后重新打开");
        }
    }

    /**
     * The timer is cleared and the state set to IDLE first, because startComplianceRequest arms
     * its own timer and sets STARTING for the queued request.
     */
    private void finishComplianceCleanup() {
        cancelComplianceTimeout();
        complianceCleanupDeadlineMs = 0L;
        complianceState = ComplianceState.IDLE;
        ComplianceRequest queued = queuedComplianceRequest;
        queuedComplianceRequest = null;
        if (queued != null) {
            startComplianceRequest(queued);
        }
    }

    /**
     * Compliance cancellations and failures are both reported on the compliance_startup route.
     */
    private void cancelComplianceRequest(ComplianceRequest request, String message) {
        ChannelSdkCallback.cancel("compliance_startup", CHANNEL,
                request.callbackData, message);
    }

    private void failComplianceRequest(ComplianceRequest request, String code, String message) {
        ChannelSdkCallback.fail("compliance_startup", CHANNEL,
                request.callbackData, code, message);
    }

    private void failAnalytics(String route, JSONObject callbackData, Throwable throwable) {
        ChannelSdkCallback.fail(route, CHANNEL, callbackData, "analytics_failed", errorMessage(throwable));
    }

    /**
     * Returns {"queued":true}, plus eventName when given, e.g.
     * {"queued":true,"eventName":"#level_up"}; JSON errors are ignored, so a payload is always
     * returned.
     */
    private JSONObject queuedData(String eventName) {
        JSONObject data = new JSONObject();
        try {
            data.put("queued", true);
            if (eventName != null && eventName.length() > 0) {
                data.put("eventName", eventName);
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * openId and nickname are always present, using "" for null. Token fields are read
     * reflectively and added only when non-empty, so a missing getter just omits that key.
     */
    private JSONObject buildLoginData(TapTapAccount account) throws JSONException {
        JSONObject data = new JSONObject();
        AccessToken token = account.getAccessToken();
        data.put("channel", CHANNEL);
        data.put("openId", safeString(account.getOpenId()));
        data.put("nickname", safeString(account.getName()));
        if (token != null) {
            putIfNotEmpty(data, "accessToken", readString(token, "getAccessToken"));
            putIfNotEmpty(data, "tokenType", readString(token, "getTokenType"));
            putIfNotEmpty(data, "macKey", readString(token, "getMacKey"));
            putIfNotEmpty(data, "macAlgorithm", readString(token, "getMacAlgorithm"));
            putIfNotEmpty(data, "kid", readString(token, "getKid"));
        }
        return data;
    }

    /**
     * The extra map becomes a nested JSON object; if that conversion throws, the payload keeps
     * only the code.
     */
    private JSONObject buildComplianceData(int code, Map<String, ?> extra) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            if (extra != null) {
                data.put("extra", new JSONObject(extra));
            }
        } catch (Exception ignored) {
        }
        return data;
    }

    /**
     * Turns a compliance code into the player-facing text sent with failures and events; unknown
     * codes embed the number.
     */
    private String complianceMessage(int code) {
        switch (code) {
            case 500:
                return "防沉迷认证已通过";
            case 1001:
                return "请切换 TapTap 账号后重新登录";
            case 1030:
                return "当前时段不可进行游戏";
            case 1050:
                return "今日可玩时长已用尽";
            case 1100:
                return "当前账号不符合游戏适龄要求";
            case 9002:
                return "完成实名认证后才能进入游戏";
            case 1000:
                return "防沉迷认证已退出，请重新登录";
            case 1200:
                return "防沉迷服务请求失败，请检查网络后重试";
            default:
                return "防沉迷认证未通过（" + code + "）";
        }
    }

    /**
     * TapSDK logging is enabled only when the app has FLAG_DEBUGGABLE set.
     */
    private boolean isDebuggable(AppActivity appActivity) {
        return (appActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private void invokeStatic(Class<?> type, String methodName) {
        try {
            Method method = type.getMethod(methodName);
            method.invoke(null);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns "" when the method is missing, throws or returns null, and otherwise the value's
     * String.valueOf.
     */
    private String readString(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception ignored) {
            return "";
        }
    }

    private void putIfNotEmpty(JSONObject data, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            data.put(key, value);
        }
    }

    private String safeString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Falls back to the simple class name when the message is null or empty.
     */
    private String errorMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.length() == 0
                ? throwable.getClass().getSimpleName() : message;
    }

    /**
     * Compliance states, read and written only on the main thread; RESTART_REQUIRED is never left.
     */
    private enum ComplianceState {
        IDLE,
        STARTING,
        ACTIVE,
        DRAINING,
        EXITING,
        RESTART_REQUIRED
    }

    /**
     * Pairs the game's callback payload, used for the eventual reply, with the openId sent to
     * TapTapCompliance.startup.
     */
    private static final class ComplianceRequest {
        final JSONObject callbackData;
        final String userIdentifier;

        ComplianceRequest(JSONObject callbackData, String userIdentifier) {
            this.callbackData = callbackData;
            this.userIdentifier = userIdentifier;
        }
    }
}
