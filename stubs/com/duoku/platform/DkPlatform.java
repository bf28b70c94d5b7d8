/*
 * Stand-in for the Duoku SDK (sign-in and payment service, not rebuilt). It keeps the settings
 * of init, the suspend-window callback and, for each screen it opens, the callback that gets
 * that screen's answer. The SDK's own events that have no screen here (switch account, session
 * lost) reach the game through the same kept callbacks, by answer() and suspendWindowEvent().
 */
package com.duoku.platform;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class DkPlatform {
    private static DkPlatformSettings settings;
    private static IDKSDKCallBack suspendWindowCallBack;
    private static final Map<String, IDKSDKCallBack> screenCallBacks = new HashMap<String, IDKSDKCallBack>();

    public static void init(Context context, DkPlatformSettings appInfo) {
        settings = appInfo;
    }

    /** The settings of init, or null before init and after destroy. */
    public static DkPlatformSettings getSettings() {
        return settings;
    }

    public static void setDKSuspendWindowCallBack(IDKSDKCallBack callBack) {
        suspendWindowCallBack = callBack;
    }

    /** Opens the screen the intent names; its answer goes to the callback. */
    public static void invokeActivity(Context context, Intent intent, IDKSDKCallBack callBack) {
        screenCallBacks.put(intent.getComponent().getClassName(), callBack);
        context.startActivity(intent);
    }

    /** Hands an answer (JSON) to the callback kept for that screen. */
    public static void answer(Class<?> screen, String response) {
        IDKSDKCallBack callBack = screenCallBacks.get(screen.getName());
        if (callBack != null) {
            callBack.onResponse(response);
        }
    }

    /** Hands an event of the suspend window (JSON) to its callback. */
    public static void suspendWindowEvent(String response) {
        if (suspendWindowCallBack != null) {
            suspendWindowCallBack.onResponse(response);
        }
    }

    public static void destroy(Context context) {
        settings = null;
        suspendWindowCallBack = null;
        screenCallBacks.clear();
    }
}
