// Stand-in for TapDB (TapTap's analytics service): each event is queued in memory with the user
// it was sent for, and printed; nothing is uploaded.
package com.taptap.sdk.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class TapTapEvent {

    public static final List<JSONObject> queued = new CopyOnWriteArrayList<>();

    private static volatile String userId;

    private TapTapEvent() {
    }

    public static void logEvent(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("properties", properties);
            event.putOpt("user", userId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        queued.add(event);
        System.out.println("TapDB stand-in queued " + event);
    }

    public static void setUserId(String id, JSONObject properties) {
        userId = id;
    }

    public static void clearUser() {
        userId = null;
    }

    public static String currentUser() {
        return userId;
    }
}
