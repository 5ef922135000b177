/*
 * Takes the user's real name and opens UserBirthdayActivity. next refuses an empty field with a
 * toast and otherwise stores the name on the user object from Utils.getUser. The skip link is
 * hidden on this screen; its handler would store an empty name and move on.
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
import com.synevo.haier.util.Utils;

@ContentView(R.layout.user_realname_layout)
public class UserRealNameActivity extends BaseActivity {

    @ViewInject(R.id.skip_textview)
    private TextView skip_textview;
    @ViewInject(R.id.next_button)
    private Button next_button;
    @ViewInject(R.id.realname_edittext)
    private EditText realname_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        // INVISIBLE hides the skip link but keeps its space in the layout.
        skip_textview.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.next_button)
    private void next(View v) {
        String realname = realname_edittext.getEditableText().toString();
        // TextUtils.isEmpty rejects only a zero-length field, so a name made of spaces is accepted
        // and stored.
        if (TextUtils.isEmpty(realname)) {
            Utils.toast(this, R.string.realname_not_null);
        }
        else {
            Utils.getUser(this).setRealname(realname);

            startActivity(this, UserBirthdayActivity.class);
        }

    }

    @OnClick(R.id.skip_textview)
    private void skip(View v) {
        Utils.getUser(this).setRealname("");

        startActivity(this, UserBirthdayActivity.class);
    }

}
