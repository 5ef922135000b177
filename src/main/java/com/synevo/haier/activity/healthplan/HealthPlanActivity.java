/*
 * Shows the signed-in user's health plans for today and tomorrow, keeps them in a local xUtils
 * database and refreshes them from a web service on create. A successful fetch cancels the alarms
 * set before, schedules one wake-up alarm per plan that is still in the future, and carries over
 * the status of plans already stored. It then replaces the user's stored rows. Every path (fetch
 * success, fetch error, and the start, complete and delete context actions) ends in
 * `notifyDataSetChange`, which reloads today's and tomorrow's rows from the database into their
 * adapters. So the database, not the fetched list, decides what is shown. `dbUtils` and the shared
 * `calendar` are set up in `onCreate` before any of this runs.
 */
package com.synevo.haier.activity.healthplan;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.adapter.PlanListViewAdapter;
import com.synevo.haier.bean.AlarmBean;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Dateutils;
import com.synevo.haier.util.Utils;
import com.synevo.haier.view.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@ContentView(R.layout.health_plan_layout)
public class HealthPlanActivity extends HealthPlanBaseActivity {

	@ViewInject(R.id.plan_listview)
	private ListView plan_listview;
	
	@ViewInject(R.id.today_plan_listview)
	private CustomListView today_plan_listview;
	
	@ViewInject(R.id.tomorrow_plan_listview)
	private CustomListView tomorrow_plan_listview;
	
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;
	
	@ViewInject(R.id.rate)
	private TextView rate;
	
	@ViewInject(R.id.today_date)
	private TextView today_date;
	@ViewInject(R.id.tomorrow_date)
	private TextView tomorrow_date;
	
	private PlanListViewAdapter planListViewAdapter;
	private PlanListViewAdapter todayPlanListViewAdapter;
	private PlanListViewAdapter tomorrowPlanListViewAdapter;
	
	private ArrayList<HealthPlanBean> planListViewData;
	private ArrayList<HealthPlanBean> todayPlanListViewData;
	private ArrayList<HealthPlanBean> tomorrowPlanListViewData;
	/**
	 * Declared before `today` so it is already built when `today`'s initializer calls it; formats
	 * as year-month-day, the same form used for the `getday` column.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Fixed when the activity object is built, so it keeps that day even if the screen stays open
	 * past midnight.
	 */
	final String today = dateFormat.format(new Date());
	private SharedPreferences settings;
	/**
	 * One instance shared by `onCreate` and the alarm loop in `refreshPlanListView`; each user
	 * calls `setTime` before reading it.
	 */
	private Calendar calendar=Calendar.getInstance(); 
	private DbUtils dbUtils;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	private AlertDialog dialog;
	private ArrayList<Integer> alarmIDs= new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		
		// `dbUtils` is created before `initPlanListViewData`, because that method starts the
		// refresh, which reads and writes the database.
		settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
		dbUtils = DbUtils.create(this);
		initPlanListViewData();		
		
		calendar.setTime(new Date()); 
		// `Calendar.MONTH` is zero-based, hence the +1; the fifth day of the third month has MONTH
		// 2 and is shown as "3月5日".
		today_date.setText(calendar.get(Calendar.MONTH)+1+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日");
		
		calendar.setTime(Dateutils.getNextDay()); 
		tomorrow_date.setText(calendar.get(Calendar.MONTH)+1+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日");
	}
	
	/** 初始化计划数据以及填充到ListView */
	private void initPlanListViewData() {
		planListViewData = new ArrayList<HealthPlanBean>();
		planListViewAdapter = new PlanListViewAdapter(this, planListViewData);
		plan_listview.setAdapter(planListViewAdapter);
		
		todayPlanListViewData = new ArrayList<HealthPlanBean>();
		todayPlanListViewAdapter = new PlanListViewAdapter(this, todayPlanListViewData);
		today_plan_listview.setAdapter(todayPlanListViewAdapter);
		
		tomorrowPlanListViewData = new  ArrayList<HealthPlanBean>();
		tomorrowPlanListViewAdapter = new PlanListViewAdapter(this,tomorrowPlanListViewData);
		tomorrow_plan_listview.setAdapter(tomorrowPlanListViewAdapter);
		
		// Only the today list gets a context menu and item clicks; the tomorrow list is display
		// only.
		registerForContextMenu(today_plan_listview);
		today_plan_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				// Reads from `todayPlanListViewData`, which `notifyDataSetChange` replaces with
				// the database rows it gives the adapter, so `position` lines up with the shown
				// rows.
				bundle.putInt("type", todayPlanListViewData.get(position).getType());
				bundle.putString("recordId", todayPlanListViewData.get(position).getRecordId());
				bundle.putInt("id", todayPlanListViewData.get(position).getId());
				bundle.putInt("status", todayPlanListViewData.get(position).getStatus());
				bundle.putString("Dotime", todayPlanListViewData.get(position).getDotime());
				bundle.putString("planName",  todayPlanListViewData.get(position).getPlanName());
				bundle.putString("userPhone", todayPlanListViewData.get(position).getUserPhone());
				startActivity(HealthPlanActivity.this, HealthPlanDetailActivity.class, bundle);				
				
			}
			
		});
				
		refreshPlanListView();
	}	
	
	/** 设置ListView 的高度使其不会有滚动条 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {   
        if (listView == null) {
            return;
        }
        // 获取ListView对应的Adapter  
        Adapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            return;  
        }  
  
        int totalHeight = 0;   
        // Each item is inflated with no recycled view and measured with unspecified size, so its
        // height is its natural height. With three items of 100 px and a 2 px divider the result
        // is 300 + 2 × 2 = 304.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);   
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }   
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
                // listView.getDividerHeight()获取子项间分隔符占用的高度  
                // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);   
    }  
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		// 为Context Menu定义资源
		if(today_plan_listview == v){
			inflater.inflate(R.menu.health_paln_menu, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// `position` is the adapter row that was long-pressed. It indexes `todayPlanListViewData`,
		// which holds the same rows as the today adapter.
		if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo){
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			switch(item.getItemId()){
			case R.id.health_plan_start:
				startPlan(menuInfo.position);
				break;
			case R.id.health_plan_set_flag:
				setHealthPlanFlagComp(menuInfo.position);
				break;
			case R.id.health_plan_delete:
				deleteHealthPlanDialog(menuInfo.position);
				break;
			}
		}

		return super.onContextItemSelected(item);
	}
	
	private void deleteHealthPlanDialog(final int position) {
	    // `show()` comes before `setContentView` on the window: an `AlertDialog` builds its own
	    // content when first shown, which would replace a layout set earlier.
	    dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// Neither outside touches nor back close the dialog, so it ends only through the OK or
		// cancel button.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.delete_health_plan_dialog);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		TextView message = (TextView) window.findViewById(R.id.message);
		message.setText(todayPlanListViewData.get(position).getPlanName());
		Button okButton = (Button) window.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {						
					// Deletes the database row for this bean; the reload that follows then drops
					// it from the list, since the list is rebuilt from the database.
					dbUtils.delete(todayPlanListViewData.get(position));
					notifyDataSetChange();
				} catch (DbException e) {
					e.printStackTrace();
				}
				
			}
		});					
			
		
		Button cancelButton = (Button) window.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				dialog.dismiss();		
                                     						
			}
		});		
		
	}

	/** 健康计划设为完成 */
	private void setHealthPlanFlagComp(int position) {
		try {						
			HealthPlanBean planBean = todayPlanListViewData.get(position);
			// Only the in-memory bean's status changes; `saveOrUpdate` writes it back to its row,
			// and the reload shows the new state.
			planBean.setStatus(Constants.STATUS.STATUS_COMP);
			dbUtils.saveOrUpdate(planBean);
			notifyDataSetChange();
		} catch (DbException e) {
			e.printStackTrace();
		}

		
	}

	/** 开始对应健康计划 */
	private void startPlan(int position) {
		try {						
			HealthPlanBean planBean = todayPlanListViewData.get(position);
			// Same flow as marking complete, but sets the in-progress status.
			planBean.setStatus(Constants.STATUS.STATUS_ING);
			dbUtils.saveOrUpdate(planBean);
			notifyDataSetChange();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	/** 刷新列表 */
	private void refreshPlanListView() {
		// Nothing is fetched without a signed-in user, and the lists then stay empty.
		if (Utils.getUser(this)!=null) {			
			String url = "https://203.0.113.1:8010/api/homerehabilitation/get?Userid=" + Utils.getUser(this).getTelephone();
			// Logs only the part before "?", so the user's phone number in the query is left out
			// of the log.
			Log.i("tag", "getPlanList ===url == " + url.split("\\?")[0]);
			HttpClient.get(this, url,
					new HttpCallback() {
						@Override
						public void onSuccess(HttpResult httpResult) {
							try {
								Gson gson = new Gson();
								
								// The results are serialised to JSON and parsed again to turn the
								// generic result object into a typed `HealthPlanBean` list.
								planListViewData = gson.fromJson(
										gson.toJson(httpResult.getResults()),
										new TypeToken<ArrayList<HealthPlanBean>>() {}.getType());
								
								// The database and alarms are only changed when the status string
								// equals "100"; any other status leaves stored plans and the shown
								// lists as they were.
								if("100".equals(httpResult.getStatus())){
									// Old alarms must be cancelled and their rows cleared before
									// the loop saves new `AlarmBean`s, or the new ones would be
									// wiped too.
									deleteAlarms();
									if (planListViewData != null) {										
										for (int i = 0; i < planListViewData.size(); i++) {											
											// Each plan gets a random request code, so its pending
											// intent does not replace another plan's alarm.
											AlarmBean alarmBean = new AlarmBean(UUID.randomUUID().hashCode(), planListViewData.get(i).getPlanName());
											dbUtils.saveOrUpdate(alarmBean);
											
											planListViewData.get(i).setStatus(Constants.STATUS.STATUS_NOT_START);											
											planListViewData.get(i).setUserPhone(Utils.getUser(HealthPlanActivity.this).getTelephone());
											
											String time = planListViewData.get(i).getDotime();
											String hour = time.split(":")[0];
											String minute = time.split(":")[1];
																					
											String getday = planListViewData.get(i).getGetday();
											String year = getday.split("-")[0];
											String month = getday.split("-")[1];
											String day = getday.split("-")[2];
																											
											// The day and time are joined with "-" and parsed with
											// seconds. A `getday` of year-month-day and a `Dotime`
											// of "08:30:00" parse to 08:30:00 on that day. A
											// `Dotime` without ":" or seconds throws, which the
											// outer catch turns into a plain reload from the
											// database.
											Date date = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").parse(planListViewData.get(i).getGetday()+"-"+planListViewData.get(i).getDotime());
											calendar.setTime(date);
											/* 设置闹钟 */
											setAlarm(calendar,planListViewData.get(i),alarmBean.getAlarmId());
											
										}

										/** 从数据库中获取数据与新数据进行比较并更新 */
										List<HealthPlanBean> oldData = dbUtils.findAll(Selector.from(HealthPlanBean.class).where("userPhone", "=", Utils.getUser(HealthPlanActivity.this).getTelephone()));												
										// A fetched plan that equals a stored one (per
										// `HealthPlanBean.equals`) takes the stored status, so a
										// plan already started or completed keeps that state
										// instead of the "not started" set above.
										if (oldData != null && planListViewData != null) {
											for (int i = 0; i < planListViewData.size(); i++) {
												for (int j = 0; j < oldData.size(); j++) {
													if (planListViewData.get(i).equals(oldData.get(j))) {
														planListViewData
																.get(i)
																.setStatus(
																		oldData.get(j)
																				.getStatus());

													}

												}

											}

										}
										

										// The user's old rows are replaced wholesale by the
										// fetched list, so plans the server no longer returns are
										// dropped.
										dbUtils.deleteAll(oldData);
										dbUtils.saveAll(planListViewData);
										
										// Stores a false flag under today's date plus
										// "_healthplan" in the "setting" preferences.
										settings.edit().putBoolean(today+"_healthplan", false).commit();
										notifyDataSetChange();
									} else {
										
										notifyDataSetChange();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();

								
								notifyDataSetChange();
							}

						}
						@Override
						public void onError(HttpResult httpResult) {
							
							// On a failed request the lists are still filled from the database, so
							// the plans already stored are shown.
							notifyDataSetChange();

						}

					});
		}
	}

	private void deleteAlarms() {
		
		try {
			List<AlarmBean> alarmList = dbUtils.findAll(AlarmBean.class);
			if(alarmList != null){
				for(AlarmBean alarmBean:alarmList){
					Intent intent = new Intent("com.synevo.alarm");
					// `FLAG_NO_CREATE` returns the existing pending intent for this request code
					// and action, or null if none is registered, so no new one is created just to
					// be cancelled.
					PendingIntent sender = PendingIntent.getBroadcast(this, alarmBean.getAlarmId(), intent,  PendingIntent.FLAG_NO_CREATE);
					if (sender != null) {  
					     AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					     am.cancel(sender);
					 }
				}
				// All alarm rows are cleared once the loop ends, whether or not a matching pending
				// intent was found.
				dbUtils.deleteAll(AlarmBean.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 设置闹钟 */
  private void setAlarm(Calendar calendar, HealthPlanBean healthPlanBean,int alarmId) {
		
		// Times already past get no alarm; the plan is still saved and listed.
		if(new Date().getTime() <= calendar.getTimeInMillis()){
			Log.i("tag", "date.getTime=="+new Date().getTime() + " , calendar.getTime==="+calendar.getTimeInMillis() + " , " + calendar.get(Calendar.YEAR) +" "+ calendar.get(Calendar.MONTH) +" "+ calendar.get(Calendar.DAY_OF_MONTH) +" "+ calendar.get(Calendar.HOUR_OF_DAY) +" "+ calendar.get(Calendar.MINUTE) +" "+ calendar.get(Calendar.SECOND));
			Intent intent = new Intent("com.synevo.alarm");	
			// The minute is zero-padded but the hour is not, so 8:05 gives "8:05" and 14:30 gives
			// "14:30".
			intent.putExtra("time", new StringBuilder().append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE) < 10 ? "0"+calendar.get(Calendar.MINUTE) : calendar.get(Calendar.MINUTE)).toString());
			intent.putExtra("type", healthPlanBean.getType());
			intent.putExtra("planName", healthPlanBean.getPlanName());
			intent.putExtra("recordId", healthPlanBean.getRecordId());
			intent.putExtra("id", healthPlanBean.getId());
			intent.putExtra("status", healthPlanBean.getStatus());
			intent.putExtra("Dotime", healthPlanBean.getDotime());
			intent.putExtra("userPhone", healthPlanBean.getUserPhone());
			intent.putExtra("endTime", healthPlanBean.getEndtime());
			intent.putExtra("healthPlanBean", healthPlanBean);
			// `FLAG_CANCEL_CURRENT` drops any pending intent already held under this request code,
			// so the new extras are the ones delivered.
			PendingIntent sender = PendingIntent.getBroadcast(this, alarmId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// `RTC_WAKEUP` fires at wall-clock time and wakes the device.
			am.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),sender);
		}
	}
	
	private void notifyDataSetChange() {
	
		// Both lists are reloaded from the database for the signed-in user; a null result from a
		// failed query leaves that adapter's data unchanged.
		todayPlanListViewData = (ArrayList<HealthPlanBean>) getHealthPlanFromDB(Dateutils.getToday());
		if (todayPlanListViewData != null) {
			notifyDataSetChange(todayPlanListViewAdapter, todayPlanListViewData);
		}
		
		tomorrowPlanListViewData = (ArrayList<HealthPlanBean>) getHealthPlanFromDB(Dateutils.getNextDay());
		if(tomorrowPlanListViewData != null){			
			notifyDataSetChange(tomorrowPlanListViewAdapter, tomorrowPlanListViewData);
		}
	}

	/** 从数据库中获得 */
	private List<HealthPlanBean> getHealthPlanFromDB(Date date) {
		List<HealthPlanBean> data = null;
		try {
			
			// Filters by the user's phone and by `getday` formatted with `dateFormat`, so the
			// stored day string must use the same year-month-day form.
			data = dbUtils.findAll(Selector
					.from(HealthPlanBean.class)
					.where("userPhone", "=", Utils.getUser(this).getTelephone())
					.and(WhereBuilder.b("getday", "=", dateFormat.format(date)))
					);
		} catch (DbException e) {
			e.printStackTrace();
		}		

		// Null when the query throws.
		return data;
	}
	
	/** 更新ListView的数据 */
	private void notifyDataSetChange(ListView listview,ArrayList<HealthPlanBean> data) {
		if (data != null) {
			// Builds a fresh adapter and sets it on the given list view, instead of updating the
			// existing one.
			PlanListViewAdapter adapter = new PlanListViewAdapter(this, data);
			listview.setAdapter(adapter);
		}		
	
	}

	private void notifyDataSetChange(PlanListViewAdapter adapter, ArrayList<HealthPlanBean> data) {
		if(data != null){
			// Swaps the data into the existing adapter and tells the list to redraw. The list
			// views keep the adapter set in `initPlanListViewData`.
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}
		
	}
	
}
