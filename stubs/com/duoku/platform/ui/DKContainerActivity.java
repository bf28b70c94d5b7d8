/*
 * Stand-in for the Duoku SDK's sign-in screen (function_code 1001); the service is not rebuilt.
 * An account field and a sign-in button: signing in answers state_code 1021 with the account as
 * user name and id and a new session id; backing out answers 1106. Either closes the screen.
 */
package com.duoku.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.duoku.platform.DkPlatform;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DKContainerActivity extends Activity {
    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = new EditText(this);
        account.setId(android.R.id.edit);
        account.setHint("account");
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                answer(1021, account.getText().toString(), UUID.randomUUID().toString());
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(account);
        layout.addView(signIn);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        answer(1106, null, null);
    }

    private void answer(int stateCode, String userName, String sessionId) {
        try {
            JSONObject response = new JSONObject().put("state_code", stateCode);
            response.putOpt("user_name", userName).putOpt("user_id", userName).putOpt("user_sessionid", sessionId);
            DkPlatform.answer(DKContainerActivity.class, response.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        finish();
    }
}
