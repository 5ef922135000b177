/*
 * Lets the user pick one of four BLE device types, stored as an int under ble_type in the
 * ble_type_select preferences. onCreate reads the stored value, defaulting to TYPE1, and checks
 * the matching button. Each button's listener then saves its type when that button becomes checked
 * and closes the screen.
 */
package com.synevo.haier.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dalvemex.activity.R;
import com.synevo.haier.bean.BleDeviceType;

public class SettingDeviceActivity extends Activity {

    private RadioButton shBle;
    private RadioButton xdtBle;
    private RadioButton xdtBleAuto;
    private RadioButton phoBle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_device);

        shBle = (RadioButton) findViewById(R.id.sh_ble);
        xdtBle = (RadioButton) findViewById(R.id.xdt_ble);
        xdtBleAuto = (RadioButton) findViewById(R.id.xdt_ble_auto);
        phoBle = (RadioButton) findViewById(R.id.pho_ble);


        // Final so the four listeners below can capture it for writing.
        final SharedPreferences sharedPreferences = getSharedPreferences("ble_type_select", Context.MODE_PRIVATE);
        int bleType = sharedPreferences.getInt("ble_type", BleDeviceType.TYPE1.getValue());

        // Buttons are checked before any listener is attached, so restoring the saved choice
        // neither writes preferences nor finishes the activity. A stored value matching none of
        // the four types leaves every button unchecked.
        shBle.setChecked(bleType == BleDeviceType.TYPE1.getValue());
        xdtBle.setChecked(bleType == BleDeviceType.TYPE2.getValue());
        xdtBleAuto.setChecked(bleType == BleDeviceType.TYPE3.getValue());
        phoBle.setChecked(bleType ==  BleDeviceType.TYPE4.getValue());

        shBle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so finishing right after does not lose the choice.
                if (isChecked) {
                    sharedPreferences.edit().putInt("ble_type", BleDeviceType.TYPE1.getValue()).apply();
                }
                // finish runs on any change, checked or not, so the first change closes the
                // screen.
                finish();
            }
        });
        xdtBle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedPreferences.edit().putInt("ble_type", BleDeviceType.TYPE2.getValue()).apply();
                }
                finish();
            }
        });
        xdtBleAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedPreferences.edit().putInt("ble_type", BleDeviceType.TYPE3.getValue()).apply();
                }
                finish();
            }
        });
        phoBle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sharedPreferences.edit().putInt("ble_type", BleDeviceType.TYPE4.getValue()).apply();
                }
                finish();
            }
        });
    }
}
