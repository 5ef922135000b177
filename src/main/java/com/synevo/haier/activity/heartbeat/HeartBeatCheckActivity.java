/*
 * Declares a heart-beat check screen that adds only a layout binding to the inherited title bar.
 */
package com.synevo.haier.activity.heartbeat;

import com.dalvemex.activity.R;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.heart_beat_check_layout)
public class HeartBeatCheckActivity extends HeartBeatBaseActivity {

}
