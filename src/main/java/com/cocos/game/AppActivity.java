/*
 * Launches the game and connects the channel SDK to the activity's lifecycle. onCreate initializes
 * the ChannelSdkManager singleton with this activity. Activity results and new intents go to the
 * manager after the superclass has handled them. callSdk passes each request from JS, an action
 * name and its JSON parameters, unchanged to ChannelSdkManager.call.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.game.sdk.ChannelSdkManager;
import com.cocos.lib.CocosActivity;

/** 启动 Activity：把渠道 SDK 接到游戏上。 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes after super.onCreate, so the manager receives an activity that has finished
        // its base setup.
        ChannelSdkManager.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ChannelSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChannelSdkManager.getInstance().onNewIntent(intent);
    }

    /**
     * Called by the game's JS through the engine's reflection bridge, which reaches static methods
     * only: jsb.reflection.callStaticMethod("com/cocos/game/AppActivity", "callSdk",
     * "(Ljava/lang/String;Ljava/lang/String;)V", action, paramsJson).
     */
    public static void callSdk(String action, String paramsJson) {
        ChannelSdkManager.getInstance().call(action, paramsJson);
    }
}
