/*
 * Turns an alarm broadcast into the plan-detail screen, copying every extra from the broadcast so
 * the screen sees the same data.
 */
package com.synevo.haier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synevo.haier.activity.healthplan.HealthPlanDetailActivity;

/**
 * 计划提醒：闹钟广播 com.synevo.alarm 到时打开计划详情（带上闹钟的数据）
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent detail = new Intent(context, HealthPlanDetailActivity.class);
		detail.putExtras(intent);
		// Required because a receiver's context is not an activity, and starting an activity from
		// a non-activity context without a new task fails.
		detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(detail);
	}
}
