/*
 * Runs the phone-number step of registration or password reset. It validates the typed number,
 * asks the server for an SMS code, stores the returned smsId, then opens the next step with the
 * number. The page extra, read once in onCreate, picks both the code type sent and the screen
 * opened next.
 */
package com.quarino.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quarino.R;
import com.util.topbar.TopBar;
import com.utils.app.ActivityFrame;
import com.utils.net.AppURL;
import com.utils.net.HttpUtil;
import com.utils.tools.RegularExpression;
import com.utils.tools.SharePreferenceMy;
import com.utils.tools.Toasts;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone number step of register (extra page "register") and of the password reset (page "find"): sends the
 * SMS code, then opens ActRegister2 or ActForgetPsd with the phone number.
 */
public class ActRegister1 extends ActivityFrame {

    private EditText phone;
    private boolean register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTopBar(R.layout.act_register1);
        // Any page value other than "register", including none, takes the password-reset path.
        register = "register".equals(getIntent().getStringExtra("page"));
        ((TopBar) findViewById(R.id.topbar)).setMText(getIntent().getStringExtra("title"));
        phone = (EditText) findViewById(R.id.phone);
        ((Button) findViewById(R.id.next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tel = phone.getText().toString().trim();
                // The number is trimmed first, and emptiness is checked before the format, so a
                // blank field gets its own message.
                if (TextUtils.isEmpty(tel)) {
                    Toasts.showLong("请输入手机号！");
                } else if (!RegularExpression.isMobileNo(tel)) {
                    Toasts.showLong("请输入正确的手机号码！");
                } else {
                    getCode(tel);
                }
            }
        });
    }

    private void getCode(final String tel) {
        Map<String, String> map = new HashMap<>();
        map.put("phoneNumber", tel);
        map.put("type", register ? "register" : "resetPassword");
        new HttpUtil(AppURL.getCode, map, this, false) {
            @Override
            protected void onUIThread(String result) {
                try {
                    // If the answer is not JSON or lacks body.smsId, the error is printed and no
                    // next screen opens.
                    SharePreferenceMy.setAuthId(ActRegister1.this, new JSONObject(result).getJSONObject("body").getString("smsId"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                Bundle b = new Bundle();
                b.putString("phoneNumber", tel);
                openActivity(register ? ActRegister2.class : ActForgetPsd.class, b);
            }

            @Override
            protected void onFailure() {
            }
        };
    }
}
