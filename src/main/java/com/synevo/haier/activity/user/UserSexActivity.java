/*
 * Records the user's gender and hands on to the height step. gender is a boolean, true for man,
 * and the radio group listener keeps it current. next saves it through toNext. Tapping either
 * picture sets it and calls toNext at once. skip opens UserHeightActivity without writing gender
 * at all.
 */
package com.synevo.haier.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.util.Utils;

@ContentView(R.layout.user_sex_layout)
public class UserSexActivity extends BaseActivity {

    @ViewInject(R.id.manButton)
    private RadioButton manButton;
    @ViewInject(R.id.womanButton)
    private RadioButton womanButton;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.skip_textview)
    private TextView skip_textview;
    @ViewInject(R.id.next_button)
    private Button next_button;

    @ViewInject(R.id.userinfo_sex_man_imageview)
    private ImageView userinfo_sex_man_imageview;
    @ViewInject(R.id.userinfo_sex_woman_imageview)
    private ImageView userinfo_sex_woman_imageview;

    /**
     * Defaults to true, so pressing next without touching the radio group saves the man choice.
     */
    private boolean gender = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Reads the checked id from the group rather than the second argument; an id other
                // than the two buttons leaves gender as it was.
                int radioButtonId = arg0.getCheckedRadioButtonId();
                if (radioButtonId == R.id.manButton) {
                    gender = true;
                }
                else if (radioButtonId == R.id.womanButton) {
                    gender = false;
                }
            }
        });
    }

    @OnClick(R.id.next_button)
    private void next(View v) {
        toNext();
    }

    /**
     * The next button and both pictures all go through here, so the stored gender is whatever the
     * field last held.
     */
    private void toNext() {
        Utils.getUser(this).setGender(gender);

        startActivity(this, UserHeightActivity.class);
    }

    @OnClick(R.id.skip_textview)
    private void skip(View v) {
        // No value is written here, so the user object keeps whatever gender it already held.
        startActivity(this, UserHeightActivity.class);
    }

    @OnClick({ R.id.userinfo_sex_man_imageview, R.id.userinfo_sex_woman_imageview })
    private void selectGender(View v) {
        // Each picture sets gender itself before calling toNext, so a picture tap overrides the
        // radio choice.
        switch (v.getId()) {
        case R.id.userinfo_sex_man_imageview:
            gender = true;
            toNext();
            break;
        case R.id.userinfo_sex_woman_imageview:
            gender = false;
            toNext();
            break;
        default:
            break;
        }
    }

}
