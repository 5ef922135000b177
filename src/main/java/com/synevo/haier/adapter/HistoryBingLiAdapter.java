/*
 * List adapter for past medical records, showing each record's date and time in a recycled row
 * view. The adapter holds the caller's list by reference; setData swaps it, and the list view
 * refreshes only after notifyDataSetChanged. Item ids are simply positions, so they change when
 * records are reordered.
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
import com.synevo.haier.bean.HistoryBingLiBean;

/**
 * 历史病历列表
 */
public class HistoryBingLiAdapter extends BaseAdapter {

	private List<HistoryBingLiBean> data;
	private LayoutInflater mInflater;

	public HistoryBingLiAdapter(Context context, List<HistoryBingLiBean> data) {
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
			// Inflating with a null parent means the layout parameters on the row's root element
			// are not applied.
			convertView = mInflater.inflate(R.layout.history_bingli_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.date)).setText(data.get(position).getDate());
		((TextView) convertView.findViewById(R.id.time)).setText(data.get(position).getTime());
		return convertView;
	}

	public void setData(List<HistoryBingLiBean> data) {
		this.data = data;
	}
}
