/*
 * Shows the detail of one health plan, either an exercise plan or a medication plan. onCreate
 * reads the plan's identity fields and a serialized HealthPlanBean from the intent, then asks the
 * server for fresh detail. On success the response replaces the bean, and the intent's identity
 * fields are copied back onto it. Every outcome ends in refreshView: success, error or parse
 * failure. refreshView picks the layout from the bean's type, fills it, and sets the completion
 * state. For an unfinished exercise plan, the start button opens the heart-beat screen and passes
 * the plan data along.
 */
package com.synevo.haier.activity.healthplan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.activity.LoginActivity;
import com.synevo.haier.activity.heartbeat.HC_HeartBeatStartActivity;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Utils;

import java.text.SimpleDateFormat;

/***
 * 
 * @Description 健康计划详情界面
 */
@ContentView(R.layout.health_plan_detail_layout)
public class HealthPlanDetailActivity extends HealthPlanBaseActivity {
	@ViewInject(R.id.title_textview)
	private TextView title_textview;

	@ViewInject(R.id.status_textview)
	private TextView status_textview;

	@ViewInject(R.id.detail_plan_imageview)
	private ImageView detail_plan_imageview;

	// 运动计划
	@ViewInject(R.id.run_health_plan_layout)
	private LinearLayout run_health_plan_layout;
	@ViewInject(R.id.run_start_time_value_textview)
	private TextView run_start_time_value_textview;
	@ViewInject(R.id.run_end_time_value_textview)
	private TextView run_end_time_value_textview;
	@ViewInject(R.id.run_content_explain_value_textview)
	private TextView run_content_explain_value_textview;
	@ViewInject(R.id.run_des_heart_beat_value_textview)
	private TextView run_des_heart_beat_value_textview;
	@ViewInject(R.id.run_back_note_value_textview)
	private TextView run_back_note_value_textview;
	@ViewInject(R.id.run_comp_log_value_textview)
	private TextView run_comp_log_value_textview;

	// 用药计划
	@ViewInject(R.id.medicinal_health_plan_layout)
	private LinearLayout medicinal_health_plan_layout;
	@ViewInject(R.id.medicinal_back_note_value_textview)
	private TextView medicinal_back_note_value_textview;
	@ViewInject(R.id.medicinal_dosage_value_textview)
	private TextView medicinal_dosage_value_textview;
	@ViewInject(R.id.medicinal_effect_explain_value_textview)
	private TextView medicinal_effect_explain_value_textview;
	@ViewInject(R.id.medicinal_start_time_value_textview)
	private TextView medicinal_start_time_value_textview;
	@ViewInject(R.id.medicinal_name_value_textview)
	private TextView medicinal_name_value_textview;

	private int id;
	private int type;
	private String recordId;
	private int status;
	private String userPhone;
	private String planName;
	private String Dotime;
	private HealthPlanBean healthPlanBean;
	private DbUtils dbUtils;

	@ViewInject(R.id.start_textview)
	private TextView start_textview;

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets the layout from @ContentView and fills every @ViewInject field, so the views exist
		// before refreshView touches them.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// The method does not return after starting the login screen, so the rest of onCreate
		// still runs. initHealthPlanDetailData checks the user again and sends no request when
		// there is none.
		if (Utils.getUser(this) == null) {
			Utils.toast(HealthPlanDetailActivity.this, "已退出，请先登录才能查看健康计划详情!");
			startActivityClearTask(this, LoginActivity.class);
		}
		dbUtils = DbUtils.create(this);
		// getExtras() is dereferenced directly, so the caller must supply extras. A missing id
		// defaults to 0 and a missing type defaults to an exercise plan.
		id = getIntent().getExtras().getInt("id", 0);
		type = getIntent().getExtras().getInt("type", Constants.TYPE.TYPE_RUN);
		recordId = getIntent().getExtras().getString("recordId");
		status = getIntent().getExtras().getInt("status");
		userPhone = getIntent().getExtras().getString("userPhone");
		planName = getIntent().getExtras().getString("planName");
		Dotime = getIntent().getExtras().getString("Dotime");
		// This is the bean that is rendered if the server request fails before a new bean has been
		// assigned.
		healthPlanBean = (HealthPlanBean) getIntent().getSerializableExtra(
				"healthPlanBean");
		initHealthPlanDetailData();
	}

	private void initHealthPlanDetailData() {
		if (Utils.getUser(HealthPlanDetailActivity.this) != null) {
			// The query carries the plan type, the record id and the logged-in user's phone. A
			// null recordId is concatenated as the text "null".
			String url = "https://203.0.113.1:8010/api/homerehabilitationdetail/get"
					+ "?type="
					+ type
					+ "&recordid="
					+ recordId
					+ "&Userid="
					+ Utils.getUser(HealthPlanDetailActivity.this)
							.getTelephone();
			// Splits on an escaped "?" and logs only the part before it, so the query values,
			// including the phone, are not written to the log.
			Log.i("tag", "healthplanDetail==url =====" + url.split("\\?")[0]);
			HttpClient.get(HealthPlanDetailActivity.this, url,
					new HttpCallback() {

						@Override
						public void onSuccess(HttpResult httpResult) {
							try {
								Gson gson = new Gson();
								// Serializes the response results back to JSON and parses that
								// into HealthPlanBean. This converts whatever object getResults
								// returns into the typed bean.
								healthPlanBean = gson.fromJson(
										gson.toJson(httpResult.getResults()),
										new TypeToken<HealthPlanBean>() {
										}.getType());
								// Overwrites these fields with the values from the intent, so the
								// bean keeps the identity of the entry the user opened whatever
								// the server sent.
								healthPlanBean.setId(id);
								healthPlanBean.setType(type);
								healthPlanBean.setRecordId(recordId);
								healthPlanBean.setStatus(status);
								healthPlanBean.setUserPhone(userPhone);
								healthPlanBean.setDotime(Dotime);
								healthPlanBean.setPlanName(planName);

								refreshView();
							} catch (Exception e) {
								// If fromJson itself threw, healthPlanBean still holds the
								// intent's bean. If a later setter threw, it holds the partly
								// filled parsed bean. Either way it is rendered.
								e.printStackTrace();
								refreshView();
							}
						}

						@Override
						public void onError(HttpResult httpResult) {
							// On a failed request the bean from the intent, or null, is rendered
							// unchanged.
							refreshView();
						}
					});
		}
	}

	private void refreshView() {
		try {

			// With a null bean nothing is set, and the layout keeps its XML state.
			if (healthPlanBean != null) {
				switch (healthPlanBean.getType()) {
				case Constants.TYPE.TYPE_RUN:// 运动计划
					detail_plan_imageview
							.setImageResource(R.drawable.plan_detail_run_title_bg);
					run_health_plan_layout.setVisibility(View.VISIBLE);
					medicinal_health_plan_layout.setVisibility(View.GONE);
					// The start button is shown and wired only for exercise plans. The finished
					// check further down can still hide it.
					start_textview.setVisibility(View.VISIBLE);
					start_textview.setOnClickListener(listener);

					run_start_time_value_textview.setText(healthPlanBean
							.getStarttime());
					run_end_time_value_textview.setText(healthPlanBean
							.getEndtime());
					run_content_explain_value_textview.setText(healthPlanBean
							.getRecord());
					// Builds a ten-beat target range from the target heart rate, for example "120"
					// becomes "120-130次/分". A null or non-numeric value throws, the catch below
					// swallows it, and the remark, status and title are then left unset.
					run_des_heart_beat_value_textview.setText(new StringBuilder()
							.append(healthPlanBean.getDoheartRate()).append("-")
							.append(Integer.parseInt(healthPlanBean
									.getDoheartRate()) + 10)
							.append("次/分").toString());
					run_back_note_value_textview.setText(healthPlanBean
							.getRemark());

					break;
				case Constants.TYPE.TYPE_MEDICINAL:// 用药计划
					detail_plan_imageview
							.setImageResource(R.drawable.plan_detail_medicinal_title_bg);
					run_health_plan_layout.setVisibility(View.GONE);
					medicinal_health_plan_layout.setVisibility(View.VISIBLE);
					start_textview.setVisibility(View.GONE);

					medicinal_back_note_value_textview.setText(healthPlanBean
							.getRemark());
					medicinal_dosage_value_textview.setText(healthPlanBean
							.getDosage());
					medicinal_effect_explain_value_textview
							.setText(healthPlanBean.getEffect());
					medicinal_start_time_value_textview.setText(healthPlanBean
							.getStarttime());
					medicinal_name_value_textview.setText(healthPlanBean
							.getMedicineName());

					break;

				default:
					break;
				}
				// Runs for both plan types. A finished plan always hides the start button, even
				// for an exercise plan.
				if (healthPlanBean.isIsfinish()) {
					status_textview
							.setBackgroundResource(R.drawable.detail_plan_status_comp);
					status_textview.setText("完成");
					run_comp_log_value_textview.setText("完成");
					if (start_textview != null) {
						start_textview.setVisibility(View.GONE);
					}
				} else {
					status_textview
							.setBackgroundResource(R.drawable.detail_plan_status_not_comp);
					status_textview.setText("未完成");
					run_comp_log_value_textview.setText("未完成");
				}
				// Uses planName, which on a successful request came from the intent rather than
				// from the server.
				title_textview.setText(healthPlanBean.getPlanName());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts or updates the current bean through xUtils. A DbException is only printed.
	 */
	private void saveToDB() {
		try {
			dbUtils.saveOrUpdate(healthPlanBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared click handler that dispatches on the clicked view's id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.status_textview:
				startActivity(HealthPlanDetailActivity.this,
						HC_HeartBeatStartActivity.class);
				break;
			case R.id.start_textview:
				// The listener is attached only while healthPlanBean is non-null. This passes the
				// plan id, the record text as the content explanation, the warning rate and the
				// target heart rate to the heart-beat screen.
				Intent intent = new Intent(HealthPlanDetailActivity.this,
						HC_HeartBeatStartActivity.class);
				intent.putExtra("sport_plan_id", healthPlanBean.getSportplanId());
				intent.putExtra("content_explain", healthPlanBean.getRecord());
				intent.putExtra("warnrate", healthPlanBean.getWarnrate());
				intent.putExtra("DoheartRate", healthPlanBean.getDoheartRate());
				startActivity(intent);
				break;
			}
		}
	};
}
