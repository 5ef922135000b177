/*
 * Shows a list of past medical record entries and opens the record screen when one is tapped.
 * onCreate injects the views, sets the title from a string resource and calls initData. initData
 * binds an adapter to the shared datas list and then fills that list.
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
import com.synevo.haier.adapter.HistoryBingLiAdapter;
import com.synevo.haier.bean.HistoryBingLiBean;

import java.util.ArrayList;
import java.util.List;

//历史病例
@ContentView(R.layout.history_bingli_layout)
public class HistoryBingLiActivity extends ReportBaseActivity {

	
	@ViewInject(R.id.history_bingli_listview)
	private ListView history_bingli_listview;//历史病历列表
	
	private HistoryBingLiAdapter adapter;//历史病例的适配器
	private List<HistoryBingLiBean> datas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.history_medicinal_record));
		initData();
		
	}
	
	/**
	 * The adapter and the refresh method share the same datas list, so adding to it and notifying
	 * is enough to update the rows.
	 */
	private void initData(){
		
		datas = new ArrayList<HistoryBingLiBean>();
		adapter = new HistoryBingLiAdapter(this,datas);
		history_bingli_listview.setAdapter(adapter);
		history_bingli_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Every row opens the same record screen; neither the position nor the id is
				// passed on.
				startActivity(HistoryBingLiActivity.this, MedicinalRecordActivity.class);
			}

		});
		refreshHistoryBingLiListView();
	}
	
	//刷新历史病例列表
	private void refreshHistoryBingLiListView(){
		// Each call appends eight fixed entries (four distinct pairs, each twice) without clearing
		// earlier ones.
		datas.add(new HistoryBingLiBean("2015-03-22","15:30"));
		datas.add(new HistoryBingLiBean("2015-02-02","18:10"));
		datas.add(new HistoryBingLiBean("2015-02-01","08:10"));
		datas.add(new HistoryBingLiBean("2015-01-22","04:54"));
		datas.add(new HistoryBingLiBean("2015-03-22","15:30"));
		datas.add(new HistoryBingLiBean("2015-02-02","18:10"));
		datas.add(new HistoryBingLiBean("2015-02-01","08:10"));
		datas.add(new HistoryBingLiBean("2015-01-22","04:54"));
		// setData receives the same list the adapter already holds, and notifyDataSetChanged makes
		// the ListView redraw.
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
	}
}
