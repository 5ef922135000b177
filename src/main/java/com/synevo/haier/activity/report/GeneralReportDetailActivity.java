/*
 * Shows the monthly health report for the year and mon passed in the intent extras. onCreate sets
 * the title and a period line for that month. It then builds first-day and last-day strings with
 * the two Calendar helpers and passes them to refreshReport. That method requests the report for
 * the logged-in user and fills the advice and count views when the reply status is "100".
 */
package com.synevo.haier.activity.report;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.bean.HealthReportBean;
import com.synevo.haier.bean.HttpResult;
import com.synevo.haier.callback.HttpCallback;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@ContentView(R.layout.general_report_detail_layout)
public class GeneralReportDetailActivity extends ReportBaseActivity {
	@ViewInject(R.id.general_report_title)
	private TextView general_report_title;
	@ViewInject(R.id.doctor_advice_textivew)
	private TextView doctor_advice_textivew;
	
	@ViewInject(R.id.domedicincount_textview)
	private TextView domedicincount_textview;
	@ViewInject(R.id.dosportcount_textview)
	private TextView dosportcount_textview;
	@ViewInject(R.id.medicineplantcount_textview)
	private TextView medicineplantcount_textview;
	@ViewInject(R.id.nodomedicincount_textview)
	private TextView nodomedicincount_textview;
	@ViewInject(R.id.nodosportcount_textview)
	private TextView nodosportcount_textview;
	@ViewInject(R.id.sportplancount_textview)
	private TextView sportplancount_textview;
	@ViewInject(R.id.time)
	private TextView time;
	
	private HealthReportBean healthReportBean;
	
	private String year;
	private String mon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle("健康报告");
		setRightImageVisible(View.INVISIBLE);
		
		healthReportBean = new HealthReportBean();
		// Strings from the list screen's Bundle. If either is missing or not a number, the
		// parseInt calls below throw NumberFormatException.
		year = getIntent().getStringExtra("year");
		mon = getIntent().getStringExtra("mon");
		
		// For example, mon "3" gives the heading "3月综合健康报告".
		general_report_title.setText(mon+"月综合健康报告");
		switch (Integer.parseInt(mon)) {
		case 1:
			time.setText(year+"-01-01至"+year+"-01-31");
			break;
		case 2:
			// Only February depends on the year: getLastDayOfMonth returns the full end date, with
			// day 29 in a leap year and day 28 otherwise.
			time.setText(year+"-02-01至"+getLastDayOfMonth(Integer.parseInt(year), 2));
			break;
		case 3:
			time.setText(year+"-03-01至"+year+"-03-31");
			break;
		case 4:
			time.setText(year+"-04-01至"+year+"-04-30");
			break;
		case 5:
			time.setText(year+"-05-01至"+year+"-05-31");
			break;
		case 6:
			time.setText(year+"-06-01至"+year+"-06-30");
			break;
		case 7:
			time.setText(year+"-07-01至"+year+"-07-31");
			break;
		case 8:
			time.setText(year+"-08-01至"+year+"-08-31");
			break;
		case 9:
			time.setText(year+"-09-01至"+year+"-09-30");
			break;
		case 10:
			time.setText(year+"-10-01至"+year+"-10-31");
			break;
		case 11:
			time.setText(year+"-11-01至"+year+"-11-30");
			break;
		case 12:
			time.setText(year+"-12-01至"+year+"-12-31");
			break;

		// A month outside 1 to 12 leaves the period text unchanged, but the request below is still
		// sent.
		default:
			break;
		}
		
		refreshReport(getFirstDayOfMonth(Integer.parseInt(year),Integer.parseInt(mon)), getLastDayOfMonth(Integer.parseInt(year),Integer.parseInt(mon)));
		
	}
	
	/**
	 * Returns the last day of the given month (month is 1 to 12) as yyyy-MM-dd, using today's time
	 * of day as the base.
	 */
	public  String getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Setting the day to 1 before changing the month keeps today's day from rolling over. For
		// example, on day 31, setting the month to April would otherwise give a date in May, and
		// the maximum would then be 31.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 设置年份
		cal.set(Calendar.YEAR, year);
		// 设置月份
		cal.set(Calendar.MONTH, month - 1);
		// 获取某月最大天数
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 设置日历中月份的最大天数
		cal.set(Calendar.DAY_OF_MONTH, lastDay);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}

	/**
	 * Returns the first day of the given month (month is 1 to 12) as yyyy-MM-dd. getActualMinimum
	 * gives day 1 for the Gregorian calendar.
	 */
	public  String getFirstDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// 设置年份
		cal.set(Calendar.YEAR, year);
		// 设置月份
		cal.set(Calendar.MONTH, month - 1);
		// 获取某月最小天数
		int firstDay = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
		// 设置日历中月份的最小天数
		cal.set(Calendar.DAY_OF_MONTH, firstDay);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(cal.getTime());
	}
	
	private void refreshReport(String begintime,String endtime) {
		// With no stored user, no request is sent and the count views keep their layout text.
		if(Utils.getUser(this)==null){
			return;
		}
		// The user's telephone number is sent as the userid. The yyyy-MM-dd dates are added to the
		// query without URL encoding.
		String url = "https://203.0.113.10:8010/api/healthMonthreport/get?userid="+Utils.getUser(this).getTelephone()+"&begintime="+begintime+"&endtime="+endtime;
		// Splitting on "?" logs only the path and keeps the query parameters out of the log.
		Log.i("tag", "refreshHeartBeatReport ===url == " + url.split("\\?")[0]);
		HttpClient.get(this, url, new HttpCallback() {
			@Override
			public void onSuccess(HttpResult httpResult) {
				try {
					Calendar.getInstance();
					Gson gson = new Gson();
					// Converts the generically parsed results back to JSON and then parses that as
					// HealthReportBean. Any parse error goes to the catch block and leaves the
					// views unchanged.
					healthReportBean = gson.fromJson(gson.toJson(httpResult.getResults()), new TypeToken<HealthReportBean>(){}.getType());
					// The views are updated only when the status is "100". For other statuses the
					// parsed bean is stored but not shown.
					if ("100".equals(httpResult.getStatus())) {
						doctor_advice_textivew.setText(healthReportBean.getAdvice());
						domedicincount_textview.setText(healthReportBean.getDomedicincount()+"次");
						dosportcount_textview.setText(healthReportBean.getDosportcount()+"次");
						medicineplantcount_textview.setText(healthReportBean.getMedicineplantcount()+"次");
						nodomedicincount_textview.setText(healthReportBean.getNodomedicincount()+"次");
						nodosportcount_textview.setText(healthReportBean.getNodosportcount()+"次");
						// Each count is shown with the 次 suffix, for example 5 becomes "5次".
						sportplancount_textview.setText(healthReportBean.getSportplantcount()+"次");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Request failures are ignored, so the screen keeps only the title and period.
			@Override
			public void onError(HttpResult httpResult) {

			}
		});
	}
}
