/*
 * List adapter for Borg rating items: each row shows the item's image and its text and content
 * joined by two spaces, and the row at selectedPosition gets the selected background. Rows reuse
 * convertView when one is supplied. setData and setselectedPosition only store values, so the
 * caller must call notifyDataSetChanged for the list to redraw.
 */
package com.synevo.haier.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.bean.BorgBean;

/**
 * Borg评分列表，选中项显示选中背景
 */
public class BorgListViewAdapter extends BaseAdapter {

	private ArrayList<BorgBean> data;
	private LayoutInflater mInflater;
	/**
	 * A value of -1 matches no position, so no row is highlighted until one is set.
	 */
	private int selectedPosition = -1;

	public BorgListViewAdapter(Context context, ArrayList<BorgBean> data) {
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
			convertView = mInflater.inflate(R.layout.borg_item, null);
		}
		BorgBean bean = data.get(position);
		((ImageView) convertView.findViewById(R.id.imageview)).setImageResource(bean.getImageId());
		((TextView) convertView.findViewById(R.id.title)).setText(bean.getText() + "  " + bean.getContent());
		if (position == selectedPosition) {
			convertView.setBackgroundResource(R.drawable.borg_current_item_selected);
		} else {
			// Resetting to no background matters because a recycled row may still carry the
			// selected background from another position.
			convertView.setBackgroundResource(0);
		}
		return convertView;
	}

	public void setData(ArrayList<BorgBean> data) {
		this.data = data;
	}

	public void setselectedPosition(int position) {
		selectedPosition = position;
	}
}
