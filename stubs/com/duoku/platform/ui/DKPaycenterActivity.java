/*
 * Stand-in for the Duoku SDK's pay center (function_code 2001); billing is not rebuilt, so every
 * payment answers unpaid: state_code -1, a message and the cp_order_id it was given. It closes.
 */
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.duoku.platform.DkPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class DKPaycenterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject response = new JSONObject().put("state_code", -1)
                    .put("message", "payment is not available")
                    .put("cp_order_id", getIntent().getStringExtra("cp_order_id"));
            DkPlatform.answer(DKPaycenterActivity.class, response.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
