/*
 * List adapter for monthly general reports: each row shows year and month joined with the Chinese
 * year and month characters, plus the report time. Rows reuse convertView when available; setData
 * only replaces the list reference, so a notifyDataSetChanged call must follow for the list to
 * refresh.
 */
package com.synevo.haier.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.bean.GeneralReportBean;

/**
 * 综合报告月份列表
 */
public class GeneralReportBeanAdapter extends BaseAdapter {

	private List<GeneralReportBean> data;
	private LayoutInflater mInflater;

	public GeneralReportBeanAdapter(Context context, List<GeneralReportBean> data) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.general_report_list_item, null);
		}
		GeneralReportBean bean = data.get(position);
		((TextView) convertView.findViewById(R.id.mon)).setText(bean.getYear() + "年" + bean.getMon() + "月");
		((TextView) convertView.findViewById(R.id.time)).setText(bean.getTime());
		return convertView;
	}

	public void setData(List<GeneralReportBean> data) {
		this.data = data;
	}
}
