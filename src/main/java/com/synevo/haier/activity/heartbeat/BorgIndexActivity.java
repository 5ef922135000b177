/*
 * Takes a finished workout's summary from the launching intent: run time, calories, distance,
 * maximum and average heart rate, and an optional description and plan id. It offers two paths.
 * The start button passes the same values on to BorgActivity. The skip button marks today's
 * matching plan row as completed in the local database, posts the workout record to the server
 * with an empty Borg value, and then opens NewTodayMeActivity in a cleared task.
 */
package com.synevo.haier.activity.heartbeat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.hc_borg_index_layout)
public class BorgIndexActivity extends HeartBeatBaseActivity{

	@ViewInject(R.id.start_button)
	private Button start_button;
	
	@ViewInject(R.id.skip_button)
	private Button skip_button;
	
	/**
	 * Read from the "sporttime" extra and sent on under the same key; stays 0 when the extra is
	 * missing.
	 */
	private int runTime = 0;
	
	private int calorie = 0;
	
	private int distance = 0;
	
	//记录结束时的最大心率
	private int maxHeartBeat = 0;
	
	//记录结束时的平均心率
	private int averageHeartBeat = 0;
	
	private String content_explain;
	
	//运动计划ID
	private String sport_plan_id;
	
	private DbUtils dbUtils;
	
	/**
	 * Produces a day-only string, so the plan query matches rows by calendar day through the
	 * getday column.
	 */
	private SimpleDateFormat getDaydateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// With no extras, every number stays 0 and both strings stay null; the optional-string
		// checks below then leave those keys out.
		if(bundle != null){
			runTime = bundle.getInt("sporttime", 0);
			calorie = bundle.getInt("calorie", 0);
			distance = bundle.getInt("distance", 0);
			content_explain = bundle.getString("content_explain");
			sport_plan_id = bundle.getString("sport_plan_id");
			maxHeartBeat = bundle.getInt("maxrate", 0);
			averageHeartBeat = bundle.getInt("avgrate", 0);
		}
		setTitle("Borg评分");
		setRightImageVisible(View.INVISIBLE);
	}
	
	@OnClick({R.id.start_button,R.id.skip_button})
	private void start(View view){
		switch (view.getId()) {
		case R.id.start_button:
			Bundle bundle = new Bundle();
			bundle.putInt("avgrate", averageHeartBeat);
			bundle.putInt("maxrate", maxHeartBeat);
			bundle.putInt("distance", distance);
			bundle.putInt("calorie", calorie);
			bundle.putInt("sporttime", runTime);
			// Optional strings are added only when non-empty, so the next screen sees a missing
			// key rather than an empty value.
			if(!TextUtils.isEmpty(content_explain)){
				bundle.putString("content_explain", content_explain);
			}
			if(!TextUtils.isEmpty(sport_plan_id)){
				bundle.putString("sport_plan_id", sport_plan_id);
			}
			startActivity(this,BorgActivity.class,bundle);
			break;
		case R.id.skip_button:
			// The post is asynchronous, and the navigation below runs at once without waiting for
			// the upload result.
			uploadRunLog();
			startActivityClearTask(this, NewTodayMeActivity.class);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Updates the plan status before the login check; that method makes its own user check. All
	 * numbers are sent as strings.
	 */
	private void uploadRunLog(){
		updateRunPlanStatus();
		if(Utils.getUser(this)==null){
			return;
		}
		String url = "https://203.0.113.10:8010/api/sportrecord/add";
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("userid", Utils.getUser(BorgIndexActivity.this).getTelephone());
		requestParams.put("avgrate", averageHeartBeat+"");
		requestParams.put("maxrate", maxHeartBeat+"");
		requestParams.put("range", distance+"");
		requestParams.put("calorie", calorie+"");
		requestParams.put("sporttime", runTime+"");
		// This path has no Borg score, so "borg" is sent empty. "motion" defaults to a single
		// space and is replaced by content_explain when that is non-empty.
		requestParams.put("borg", "");
		requestParams.put("motion", " ");
		requestParams.put("movement", "1");
		if(!TextUtils.isEmpty(content_explain)){
			requestParams.put("motion", content_explain);
		}
		if(!TextUtils.isEmpty(sport_plan_id)){
			// "plantid" is sent only when a plan id came in with the extras.
			requestParams.put("plantid", sport_plan_id);
		}
		Utils.toast(this, "运动计录开始上传!");
		HttpClient.post(this, url, requestParams, new HttpCallback() {
				@Override
				public void onSuccess(HttpResult result) {
					Utils.toast(BorgIndexActivity.this, "运动计录上传成功!");
				}
				
				@Override
				public void onError(HttpResult result) {
					Utils.toast(BorgIndexActivity.this, "运动计录上传失败!");
				}
			});
	}
	
	/**
	 * Looks up the current user's plan rows by phone number where status is not 2, the plan id
	 * matches and getday is today, then sets the first match to status 2 and saves it. Database
	 * errors are printed and swallowed, so the upload still runs.
	 */
	private void updateRunPlanStatus(){
		//计划改为已完成状态
		if(TextUtils.isEmpty(sport_plan_id) || Utils.getUser(this)==null){
			return;
		}
		dbUtils = DbUtils.create(this);
		try {
			List<HealthPlanBean> planBeans = dbUtils.findAll(Selector.from(HealthPlanBean.class).where("userPhone", "=", Utils.getUser(this).getTelephone()).and(WhereBuilder.b("status", "!=", 2)).and(WhereBuilder.b("sportplanId", "=", sport_plan_id)).and(WhereBuilder.b("getday","=",getDaydateFormat.format(new Date()))));
			// When several rows match, only the first is updated; with no match nothing is
			// written.
			if(planBeans!=null && planBeans.size()>0){
				HealthPlanBean bean = planBeans.get(0);
				bean.setStatus(2);
				try {
					dbUtils.saveOrUpdate(bean);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
