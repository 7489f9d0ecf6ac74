// Stand-in for the Cocos engine's helper: the main looper plays the engine's game thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        // Posted work waits until a test idles the main looper, whereas the engine's game thread
        // would run it unprompted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
