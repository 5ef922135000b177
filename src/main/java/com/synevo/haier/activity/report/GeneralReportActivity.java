/*
 * Lists health reports for three months: the months Dateutils returns for offsets 0, 1 and 2. Each
 * row has the year, the month number and a "first至last" date span. Tapping a row opens
 * GeneralReportDetailActivity with that row's year and mon strings in a Bundle. The list is built
 * once, during onCreate.
 */
package com.synevo.haier.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.synevo.haier.adapter.GeneralReportBeanAdapter;
import com.synevo.haier.bean.GeneralReportBean;
import com.synevo.haier.util.Dateutils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@ContentView(R.layout.general_report_layout)
public class GeneralReportActivity extends ReportBaseActivity {
	@ViewInject(R.id.general_report_listview)
	private ListView general_report_listview;
	private GeneralReportBeanAdapter adapter;
	private List<GeneralReportBean> datas;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate so that the layout is set when the base activity looks
		// up its views.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle("健康报告");
		setRightImageVisible(View.INVISIBLE);
		initData();
	}

	private void initData() {
		datas = new ArrayList<GeneralReportBean>();
		// The adapter gets the same list that the click handler indexes, so position matches
		// datas.
		adapter = new GeneralReportBeanAdapter(this, datas);
		general_report_listview.setAdapter(adapter);
		general_report_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						// Month is sent as an unpadded number such as "3", which the detail screen
						// parses with Integer.parseInt.
						bundle.putString("year", datas.get(position).getYear());
						bundle.putString("mon", datas.get(position).getMon());
						startActivity(GeneralReportActivity.this,
								GeneralReportDetailActivity.class, bundle);
					}
				});
		// Appends to datas without clearing it, so a second call would add three more rows.
		refreshGeneralReportListView();
	}
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	private void refreshGeneralReportListView() {
		Calendar currentFirstCalendar = Dateutils.getPreviousMonthFirst(0);
		Calendar preFirstCalendar1 = Dateutils.getPreviousMonthFirst(1);
		Calendar preFirstCalendar2 = Dateutils.getPreviousMonthFirst(2);
		
		Calendar currentEndCalendar = Dateutils.getPreviousMonthEnd(0);
		Calendar preEndCalendar1 = Dateutils.getPreviousMonthEnd(1);
		Calendar preEndCalendar2 = Dateutils.getPreviousMonthEnd(2);
		// Calendar.MONTH is zero-based, so a stored 2 gives the label "3". Both ends of the span
		// are formatted as yyyy-MM-dd and joined by 至. The last field is always an empty string.
		datas.add(new GeneralReportBean(currentFirstCalendar.get(Calendar.YEAR)+"", (currentFirstCalendar.get(Calendar.MONTH) + 1)+"", simpleDateFormat.format(currentFirstCalendar.getTime())+"至"+simpleDateFormat.format(currentEndCalendar.getTime()),""));
		datas.add(new GeneralReportBean(preFirstCalendar1.get(Calendar.YEAR)+"", (preFirstCalendar1.get(Calendar.MONTH) + 1)+"", simpleDateFormat.format(preFirstCalendar1.getTime())+"至"+simpleDateFormat.format(preEndCalendar1.getTime()),""));
		datas.add(new GeneralReportBean(preFirstCalendar2.get(Calendar.YEAR)+"", (preFirstCalendar2.get(Calendar.MONTH) + 1)+"", simpleDateFormat.format(preFirstCalendar2.getTime())+"至"+simpleDateFormat.format(preEndCalendar2.getTime()),""));
		
		// Hands the adapter the list it already holds, then redraws the rows.
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
	}
}
