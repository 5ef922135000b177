/*
 * Takes a step value, then posts the user object from Utils.getUser to the registration endpoint
 * and routes by the reply. next needs a non-empty step and clears idcard before posting; skip
 * posts the object as it stands. In both handlers a status of "100" shows the message and opens
 * RegistSuccessActivity. A status of "2" shows errmsg and returns to RegistActivity. Any other
 * status, or an error, also returns to RegistActivity. Every route uses startActivityClearTask.
 */
package com.synevo.haier.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.activity.RegistActivity;
import com.synevo.haier.activity.RegistSuccessActivity;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

@ContentView(R.layout.user_step_layout)
public class UserStepActivity extends BaseActivity {

    @ViewInject(R.id.skip_textview)
    private TextView skip_textview;
    @ViewInject(R.id.next_button)
    private Button next_button;
    @ViewInject(R.id.step_edittext)
    private EditText step_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
    }

    @OnClick(R.id.next_button)
    private void next(View v) {
        String step = step_edittext.getEditableText().toString();
        if (TextUtils.isEmpty(step)) {
            Utils.toast(this, R.string.step_not_null);
        }
        else {
            // Stored as the raw typed text; no numeric check is made.
            Utils.getUser(this).setStep(step);

            // The id card field is sent empty on this path; skip does not set it, so there it goes
            // out as the user object holds it.
            Utils.getUser(this).setIdcard("");

            String url = "https://203.0.113.10:8010/api/user/reg";
            HttpClient.post(this, url, Utils.getUser(this), new HttpCallback() {

                @Override
                public void onSuccess(HttpResult httpResult) {
                    // Statuses are compared as strings, with equals called on the constant, so a
                    // null status fails both tests and reaches the last branch.
                    if ("100".equals(httpResult.getStatus())) {// 返回成功
                        Utils.toast(UserStepActivity.this, httpResult.getMessage());

                        startActivityClearTask(UserStepActivity.this, RegistSuccessActivity.class);
                    }
                    else if ("2".equals(httpResult.getStatus())) {
                        Utils.toast(UserStepActivity.this, httpResult.getErrmsg());
                        startActivityClearTask(UserStepActivity.this, RegistActivity.class);
                    }
                    else {
                        startActivityClearTask(UserStepActivity.this, RegistActivity.class);
                    }
                }

                @Override
                public void onError(HttpResult httpResult) {
                    // A failure that reaches onError returns to registration with no message
                    // shown.
                    startActivityClearTask(UserStepActivity.this, RegistActivity.class);
                }
            });
        }
    }

    @OnClick(R.id.skip_textview)
    private void skip(View v) {
        // Posts without setting step, so step is sent as the user object already holds it.
        String url = "https://203.0.113.10:8010/api/user/reg";
        HttpClient.post(this, url, Utils.getUser(this), new HttpCallback() {

            @Override
            public void onSuccess(HttpResult httpResult) {
                if ("100".equals(httpResult.getStatus())) {// 返回成功
                    Utils.toast(UserStepActivity.this, httpResult.getMessage());

                    startActivityClearTask(UserStepActivity.this, RegistSuccessActivity.class);
                }
                else if ("2".equals(httpResult.getStatus())) {
                    Utils.toast(UserStepActivity.this, httpResult.getErrmsg());
                    startActivityClearTask(UserStepActivity.this, RegistActivity.class);
                }
                else {
                    startActivityClearTask(UserStepActivity.this, RegistActivity.class);
                }
            }

            @Override
            public void onError(HttpResult httpResult) {
                startActivityClearTask(UserStepActivity.this, RegistActivity.class);
            }
        });
    }

}
