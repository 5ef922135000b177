/*
 * Shows which of twelve ArrResult fields have a value, each as a row with the first entry of that
 * field. onCreate inflates the layout and binds the twelve row containers and twelve time views in
 * initView. loadView then reads ArrResult's static string fields, so initView must run first. Rows
 * are made visible only for non-null fields; the others keep whatever visibility the layout gives
 * them. A tap on the outer layout only shows a hint, while touches that reach onTouchEvent, or a
 * call to the exit handler, close the screen.
 */
package com.synevo.haier.activity.heartbeat;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvemex.activity.R;
import com.mindray.ecgpatch.ArrResult;

public class MindrayArrResults extends Activity {

	private LinearLayout layout;
	/**
	 * Row containers indexed 0 to 11, matched in loadView to ArrResult fields in the order zs,
	 * jdxdgh, jdxdgs, xzzht, shshxxdgh, shshxxdgs, fch, shsh, shch, tb, qtyc, zhchxb.
	 */
	private LinearLayout arr_result_layout_0,arr_result_layout_1,arr_result_layout_2,arr_result_layout_3,
	arr_result_layout_4,arr_result_layout_5,arr_result_layout_6,arr_result_layout_7,arr_result_layout_8,
	arr_result_layout_9,arr_result_layout_10,arr_result_layout_11;
	/**
	 * Time text views with the same indices as the rows; each shows the first entry of its field.
	 */
	private TextView arr_result_time_0,arr_result_time_1,arr_result_time_2,arr_result_time_3,
	arr_result_time_4,arr_result_time_5,arr_result_time_6,arr_result_time_7,arr_result_time_8,
	arr_result_time_9,arr_result_time_10,arr_result_time_11;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mindray_arr_result_activity);
		initView();
		loadView();
		// The clickable outer layout consumes its own taps and shows a hint toast, so those taps
		// never reach onTouchEvent and do not close the screen.
		layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	private void initView() {
		layout = (LinearLayout) this.findViewById(R.id.mindray_arr_result_layout);
		arr_result_layout_0=(LinearLayout)this.findViewById(R.id.arr_result_layout_0);
		arr_result_layout_1=(LinearLayout)this.findViewById(R.id.arr_result_layout_1);
		arr_result_layout_2=(LinearLayout)this.findViewById(R.id.arr_result_layout_2);
		arr_result_layout_3=(LinearLayout)this.findViewById(R.id.arr_result_layout_3);
		arr_result_layout_4=(LinearLayout)this.findViewById(R.id.arr_result_layout_4);
		arr_result_layout_5=(LinearLayout)this.findViewById(R.id.arr_result_layout_5);
		arr_result_layout_6=(LinearLayout)this.findViewById(R.id.arr_result_layout_6);
		arr_result_layout_7=(LinearLayout)this.findViewById(R.id.arr_result_layout_7);
		arr_result_layout_8=(LinearLayout)this.findViewById(R.id.arr_result_layout_8);
		arr_result_layout_9=(LinearLayout)this.findViewById(R.id.arr_result_layout_9);
		arr_result_layout_10=(LinearLayout)this.findViewById(R.id.arr_result_layout_10);
		arr_result_layout_11=(LinearLayout)this.findViewById(R.id.arr_result_layout_11);
		arr_result_time_0=(TextView)findViewById(R.id.arr_result_time_0);
		arr_result_time_1=(TextView)findViewById(R.id.arr_result_time_1);
		arr_result_time_2=(TextView)findViewById(R.id.arr_result_time_2);
		arr_result_time_3=(TextView)findViewById(R.id.arr_result_time_3);
		arr_result_time_4=(TextView)findViewById(R.id.arr_result_time_4);
		arr_result_time_5=(TextView)findViewById(R.id.arr_result_time_5);
		arr_result_time_6=(TextView)findViewById(R.id.arr_result_time_6);
		arr_result_time_7=(TextView)findViewById(R.id.arr_result_time_7);
		arr_result_time_8=(TextView)findViewById(R.id.arr_result_time_8);
		arr_result_time_9=(TextView)findViewById(R.id.arr_result_time_9);
		arr_result_time_10=(TextView)findViewById(R.id.arr_result_time_10);
		arr_result_time_11=(TextView)findViewById(R.id.arr_result_time_11);
	}

	private void loadView(){
		// Logs all twelve raw field values in one comma-joined line, so null fields appear as the
		// text null.
		Log.e("ArrResult", ArrResult.zs+","+ArrResult.jdxdgh+","+ArrResult.jdxdgs+","+ArrResult.xzzht+","+ArrResult.shshxxdgh+","+ArrResult.shshxxdgs+","
	            +ArrResult.fch+","+ArrResult.shsh+","+ArrResult.shch +","+ArrResult.tb+","+ArrResult.qtyc+","+ArrResult.zhchxb);
		// A field holds comma-separated entries and only the part before the first comma is shown,
		// e.g. "a,b" shows "a". An empty field still makes the row visible with empty text,
		// because split returns one empty element.
		if(ArrResult.zs!=null){
			String zs[]=ArrResult.zs.split(",");
			arr_result_time_0.setText(zs[0]);
			arr_result_layout_0.setVisibility(View.VISIBLE);
		}
		if(ArrResult.jdxdgh!=null){
			String jdxdgh[]=ArrResult.jdxdgh.split(",");
			arr_result_time_1.setText(jdxdgh[0]);
			arr_result_layout_1.setVisibility(View.VISIBLE);
		}
		if(ArrResult.jdxdgs!=null){
			String jdxdgs[]=ArrResult.jdxdgs.split(",");
			arr_result_time_2.setText(jdxdgs[0]);
			arr_result_layout_2.setVisibility(View.VISIBLE);
		}
		if(ArrResult.xzzht!=null){
			String xzzht[]=ArrResult.xzzht.split(",");
			arr_result_time_3.setText(xzzht[0]);
			arr_result_layout_3.setVisibility(View.VISIBLE);
		}
		if(ArrResult.shshxxdgh!=null){
			String shshxxdgh[]=ArrResult.shshxxdgh.split(",");
			arr_result_time_4.setText(shshxxdgh[0]);
			arr_result_layout_4.setVisibility(View.VISIBLE);
		}
		if(ArrResult.shshxxdgs!=null){
			String shshxxdgs[]=ArrResult.shshxxdgs.split(",");
			arr_result_time_5.setText(shshxxdgs[0]);
			arr_result_layout_5.setVisibility(View.VISIBLE);
		}
		if(ArrResult.fch!=null){
			String fch[]=ArrResult.fch.split(",");
			arr_result_time_6.setText(fch[0]);
			arr_result_layout_6.setVisibility(View.VISIBLE);
		}
		if(ArrResult.shsh!=null){
			String shsh[]=ArrResult.shsh.split(",");
			arr_result_time_7.setText(shsh[0]);
			arr_result_layout_7.setVisibility(View.VISIBLE);
		}
		if(ArrResult.shch!=null){
			String shch[]=ArrResult.shch.split(",");
			arr_result_time_8.setText(shch[0]);
			arr_result_layout_8.setVisibility(View.VISIBLE);
		}
		if(ArrResult.tb!=null){
			String tb[]=ArrResult.tb.split(",");
			arr_result_time_9.setText(tb[0]);
			arr_result_layout_9.setVisibility(View.VISIBLE);
		}
		if(ArrResult.qtyc!=null){
			String qtyc[]=ArrResult.qtyc.split(",");
			arr_result_time_10.setText(qtyc[0]);
			arr_result_layout_10.setVisibility(View.VISIBLE);
		}
		if(ArrResult.zhchxb!=null){
			String zhchxb[]=ArrResult.zhchxb.split(",");
			arr_result_time_11.setText(zhchxb[0]);
			arr_result_layout_11.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Called for touches that no view consumed, such as those outside the outer layout. Any such
	 * touch finishes the activity and is reported as handled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	/**
	 * Public with a View argument, so a layout onClick attribute can call it; it closes the screen
	 * without waiting for a touch.
	 */
	public void exitbutton0(View v) // 直接退出按钮
	{
		finish();
	}
}
