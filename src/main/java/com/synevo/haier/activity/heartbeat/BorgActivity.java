/*
 * Borg rating screen shown after a workout. onCreate reads the workout metrics and plan data from
 * the intent, then fills a list of nine fixed rating entries. Tapping an entry records its
 * position, and the finish button refuses to proceed until one is chosen. On finish, uploadRunLog
 * first marks today's matching unfinished plan with status 2 in the local database, then posts the
 * workout record with the chosen rating. NewTodayMeActivity is started at once, without waiting
 * for the upload's result.
 */
package com.synevo.haier.activity.heartbeat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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
import com.synevo.haier.adapter.BorgListViewAdapter;
import com.synevo.haier.bean.BorgBean;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/***
 * 
 * @Description Borg评分界面
 */
@ContentView(R.layout.hc_borg_layout)
public class BorgActivity extends HeartBeatBaseActivity {
	@ViewInject(R.id.borg_listview)
	private ListView borg_listview;// 列表
	private BorgListViewAdapter borgListViewAdapter;
	private ArrayList<BorgBean> borgListViewData;// 数据

	@ViewInject(R.id.comp_button)
	private Button comp_button;// 完成

	/**
	 * -10 is the "nothing chosen" sentinel. Any tap replaces it with a list position from 0 to 8,
	 * which uploadRunLog uses as an index.
	 */
	public int borgSelectedPosition = -10;// 用户选择的列表项位置

	/****
	 * 由上一界面传入的运动数据
	 */
	private int runTime;// 运动开始停止运动的时间
	private int calorie;// 卡路里的值
	private int distance;// 移动的距离
	private String content_explain;
	private String sport_plan_id;
	private int maxHeartBeat = 0;
	private int averageHeartBeat = 0;
	private DbUtils dbUtils;
	private SimpleDateFormat getDaydateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the layout and injects the views before initBorgListViewData uses borg_listview.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without extras, every metric stays 0 and content_explain and sport_plan_id stay null.
		// The upload then sends zeros and omits plantid.
		if (bundle != null) {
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
		initBorgListViewData();
	}

	private void initBorgListViewData() {
		borgListViewData = new ArrayList<BorgBean>();
		initTestData();
		borgListViewAdapter = new BorgListViewAdapter(BorgActivity.this,
				borgListViewData);
		borg_listview.setAdapter(borgListViewAdapter);
		// The adapter needs the list before it is attached, so initTestData fills it first.
		borg_listview.setOnItemClickListener(borgListViewListener);
		refreshBorgListView();
	}

	private AdapterView.OnItemClickListener borgListViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is kept both here for the upload and in the adapter so it can draw the
			// selection.
			borgSelectedPosition = position;
			borgListViewAdapter.setselectedPosition(borgSelectedPosition);
			borgListViewAdapter.notifyDataSetChanged();
		}
	};

	@OnClick(R.id.comp_button)
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.comp_button:
			if (borgSelectedPosition == -10) {
				Utils.toast(BorgActivity.this, "必须选择一项评分，才可点击完成");
			} else {
				// The upload is asynchronous, so its success or failure toast may appear after the
				// next screen has opened.
				uploadRunLog();
				startActivity(BorgActivity.this, NewTodayMeActivity.class);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 上传运动日志，并更新运动状态
	 */
	private void uploadRunLog() {
		// Runs before the user check below, although it checks the user itself and does nothing
		// without one.
		updateRunPlanStatus();
		if (Utils.getUser(BorgActivity.this) == null) {
			return;
		}
		String url = "https://203.0.113.1:8010/api/sportrecord/add";
		HashMap<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("userid", Utils.getUser(BorgActivity.this)
				.getTelephone());
		// The numeric metrics are sent as decimal strings, for example a distance of 350 is sent
		// as "350".
		requestParams.put("avgrate", averageHeartBeat + "");
		requestParams.put("maxrate", maxHeartBeat + "");
		requestParams.put("range", distance + "");
		requestParams.put("calorie", calorie + "");
		requestParams.put("sporttime", runTime + "");
		// Sends the getText() value of the entry at the selected position, one of the nine built
		// in initTestData.
		requestParams.put("borg", borgListViewData.get(borgSelectedPosition)
				.getText());
		// motion defaults to a single space and is replaced only by a non-empty content_explain.
		// plantid is added only when a plan id was passed.
		requestParams.put("motion", " ");
		requestParams.put("movement", "1");
		if (!TextUtils.isEmpty(content_explain)) {
			requestParams.put("motion", content_explain);
		}
		if (!TextUtils.isEmpty(sport_plan_id)) {
			requestParams.put("plantid", sport_plan_id);
		}
		Utils.toast(BorgActivity.this, "运动记录开始上传!");
		HttpClient.post(BorgActivity.this, url, requestParams,
				new HttpCallback() {

					@Override
					public void onSuccess(HttpResult httpResult) {
						Utils.toast(BorgActivity.this, "运动记录上传成功!");
					}

					@Override
					public void onError(HttpResult httpResult) {
						Utils.toast(BorgActivity.this, "运动记录上传失败!");
					}

				});
	}

	/****
	 * 更新运动计划状态
	 */
	private void updateRunPlanStatus() {
		// A plan is updated only when a plan id came in with the intent and a user is logged in.
		if (!TextUtils.isEmpty(sport_plan_id)
				&& Utils.getUser(BorgActivity.this) != null) {
			dbUtils = DbUtils.create(BorgActivity.this);
			try {
				// Finds this user's plans whose status is not 2, whose sportplanId matches, and
				// whose getday equals today's date in yyyy-MM-dd form.
				List<HealthPlanBean> notCompHealthPlan = dbUtils.findAll(Selector
						.from(HealthPlanBean.class)
						.where("userPhone", "=",
								Utils.getUser(BorgActivity.this).getTelephone())
						.and(WhereBuilder.b("status", "!=", 2))
						.and(WhereBuilder.b("sportplanId", "=", sport_plan_id))
						.and(WhereBuilder.b("getday", "=",
								getDaydateFormat.format(new Date()))));
				if (notCompHealthPlan != null && notCompHealthPlan.size() > 0) {
					// Only the first match is changed. Setting status 2 excludes it from this
					// query, so repeating the call finds nothing more to update.
					HealthPlanBean healthPlanBean = notCompHealthPlan.get(0);
					healthPlanBean.setStatus(2);
					try {
						dbUtils.saveOrUpdate(healthPlanBean);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the fixed rating scale in order, nine entries each pairing a value from "1" to "9"
	 * with its label and image.
	 */
	private void initTestData() {
		borgListViewData.add(new BorgBean("1", "根本不费力", R.drawable.borg_01));
		borgListViewData.add(new BorgBean("2", "极其轻松", R.drawable.borg_02));
		borgListViewData.add(new BorgBean("3", "很轻松", R.drawable.borg_03));
		borgListViewData.add(new BorgBean("4", "轻松", R.drawable.borg_04));
		borgListViewData.add(new BorgBean("5", "有点吃力", R.drawable.borg_05));
		borgListViewData.add(new BorgBean("6", "吃力", R.drawable.borg_06));
		borgListViewData.add(new BorgBean("7", "非常吃力", R.drawable.borg_07));
		borgListViewData.add(new BorgBean("8", "极其吃力", R.drawable.borg_08));
		borgListViewData.add(new BorgBean("9", "精疲力竭", R.drawable.borg_09));
	}

	/**
	 * Hands the adapter the same list it was created with and redraws it.
	 */
	private void refreshBorgListView() {
		if (borgListViewData != null) {
			borgListViewAdapter.setData(borgListViewData);
			borgListViewAdapter.notifyDataSetChanged();
		}
	}
}
