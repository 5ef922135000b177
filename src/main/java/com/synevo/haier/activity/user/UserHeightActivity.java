/*
 * Lets the user pick a height from 140cm to 189cm on a wheel and hands on to the weight step.
 * onCreate fills the heightDatas table, loads it into the wheel and preselects entry 20. The
 * listener keeps height in step with the wheel. next stores the number without its unit before
 * opening UserWeightActivity, while skip stores an empty string.
 */
package com.synevo.haier.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.SelectWheelView;

import java.util.Arrays;

@ContentView(R.layout.user_height_layout)
public class UserHeightActivity extends BaseActivity {

    @ViewInject(R.id.select_wheel_view)
    private SelectWheelView select_wheel_view;
    @ViewInject(R.id.skip_textview)
    private TextView skip_textview;
    @ViewInject(R.id.next_button)
    private Button next_button;

    /**
     * Holds fifty labels; being static, the table is refilled in each onCreate with the same
     * values.
     */
    private static final String[] heightDatas = new String[50];

    private String height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initData();

        select_wheel_view.setOffset(2);
        select_wheel_view.setItems(Arrays.asList(heightDatas));
        select_wheel_view.setOnWheelViewListener(new SelectWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Takes 2 off the reported index to match the offset of 2 set above, so a reported
                // 22 maps to heightDatas[20].
                height = heightDatas[selectedIndex - 2];

                Log.i("tag", "height=" + height + " , item==" + item);
            }
        });
        select_wheel_view.setSeletion(20);
        // Set directly so next has a value even when the wheel is never moved; index 20 gives 140
        // + 20, which is "160cm".
        height = heightDatas[20];
    }

    private void initData() {
        for (int i = 0; i < heightDatas.length; i++) {
            // 140 + i is added as an int before "cm" is appended, so i = 0 gives "140cm" and i =
            // 49 gives "189cm".
            heightDatas[i] = 140 + i + "cm";
        }
    }

    @OnClick(R.id.next_button)
    private void next(View v) {
        // Drops the two-character "cm" suffix, so "160cm" is stored as "160".
        Utils.getUser(this).setHeight(height.substring(0, height.length() - 2));

        startActivity(this, UserWeightActivity.class);
    }

    @OnClick(R.id.skip_textview)
    private void skip(View v) {
        Utils.getUser(this).setHeight("");

        startActivity(this, UserWeightActivity.class);
    }

}
