/*
 * Stand-in for the Duoku SDK (sign-in and payment service, not rebuilt): the callback that
 * receives the SDK's answers as JSON.
 */
package com.duoku.platform;

public interface IDKSDKCallBack {
    void onResponse(String paramString);
}
