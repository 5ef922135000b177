/*
 * Shows the history sports log screen, injecting its ContentView layout before the base onCreate
 * wires the shared title bar; it adds no behaviour of its own.
 */
package com.synevo.haier.activity.sports;

import android.os.Bundle;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;

/** 历史运动记录 */
@ContentView(R.layout.history_sports_log_layout)
public class HistorySportsLogActivity extends SportsLogBaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		
	}

}
