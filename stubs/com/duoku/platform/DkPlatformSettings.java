/*
 * Stand-in for the Duoku SDK (sign-in and payment service, not rebuilt): the settings a game
 * hands to DkPlatform.init.
 */
package com.duoku.platform;

import android.content.pm.ActivityInfo;

public class DkPlatformSettings {
    public static final int SCREEN_ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public enum GameCategory { ONLINE_Game }

    private GameCategory gameCategory;
    private String appid;
    private String appkey;
    private int orient;

    public void setGameCategory(GameCategory gameCategory) { this.gameCategory = gameCategory; }

    public void setAppid(String appid) { this.appid = appid; }

    public void setAppkey(String appkey) { this.appkey = appkey; }

    public void setOrient(int orient) { this.orient = orient; }

    public GameCategory getGameCategory() { return gameCategory; }

    public String getAppid() { return appid; }

    public String getAppkey() { return appkey; }

    public int getOrient() { return orient; }
}
