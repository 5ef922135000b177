/*
 * Collects the user's birthday on a date wheel and hands on to the sex step. initView builds a
 * WheelMain inside timePickerLayout and seeds it with today's date. next stores
 * wheelMain.getTime() on the user object from Utils.getUser, while skip stores an empty string
 * instead; both then open UserSexActivity.
 */
package com.synevo.haier.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.util.ScreenInfo;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.time.WheelMain;

import java.util.Calendar;

@ContentView(R.layout.user_birthday_layout)
public class UserBirthdayActivity extends BaseActivity {

    @ViewInject(R.id.timePickerLayout)
    private LinearLayout timePickerLayout;
    @ViewInject(R.id.skip_textview)
    private TextView skip_textview;
    @ViewInject(R.id.next_button)
    private Button next_button;

    private WheelMain wheelMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and @OnClick handlers, and must run before initView, which
        // reads timePickerLayout.
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        Calendar calendar = Calendar.getInstance();
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timePickerLayout);
        // The screen height is assigned before initDateTimePicker, so the wheel already has it
        // when the picker is built.
        wheelMain.screenheight = screenInfo.getHeight();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January arrives as 0, and the value is passed on
        // unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        wheelMain.initDateTimePicker(year, month, day);
    }

    @OnClick(R.id.next_button)
    private void next(View v) {
        Utils.getUser(this).setBirthday(wheelMain.getTime());
        
        startActivity(this, UserSexActivity.class);
    }

    @OnClick(R.id.skip_textview)
    private void skip(View v) {
        // An empty string, not null, marks a skipped birthday.
        Utils.getUser(this).setBirthday("");
        
        startActivity(this, UserSexActivity.class);
    }

}
