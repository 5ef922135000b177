/*
 * Works the same way as NotCompTaskAdapter, inflating plan_listview_item rows and caching their
 * child views in a ViewHolder kept in the view tag. It adds a third, completed badge. getView
 * checks the finish flag first and reads the status only for unfinished plans. Unlike
 * NotCompTaskAdapter, every branch sets all three badges, so a recycled row never keeps a stale
 * badge. setData swaps the list reference and leaves the refresh to the caller.
 */
package com.synevo.haier.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.util.Constants;

import java.util.ArrayList;

/**
 * Lists health plans with a completed, in-progress or not-started badge and a shortened time text. It reuses
 * recycled row views.
 */
public class PlanListViewAdapter extends BaseAdapter {

	/**
	 * Typed as ArrayList, so setData and the constructor take only an ArrayList, not any List.
	 */
	private ArrayList<HealthPlanBean> data = null;
	private Context mContext;

	private LayoutInflater mInflater;

	private int selectedPosition;

	public PlanListViewAdapter(Context context,ArrayList<HealthPlanBean> data) {

		mInflater = LayoutInflater.from(context);
		mContext = context;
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

		// The position serves as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.plan_listview_item, null);
			holder = new ViewHolder();
			holder.icon_imageview = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
			holder.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
			holder.comp_status_layout = (LinearLayout) convertView.findViewById(R.id.comp_status_layout);
			holder.ing_status_layout = (LinearLayout) convertView.findViewById(R.id.ing_status_layout);
			holder.not_start_status_layout = (LinearLayout) convertView.findViewById(R.id.not_start_status_layout);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Types other than the two handled leave the recycled row's previous icon in place.
		switch (data.get(position).getType()) {
		case Constants.TYPE.TYPE_RUN:
			holder.icon_imageview.setImageResource(R.drawable.run_plan_icon);
			break;

		case Constants.TYPE.TYPE_MEDICINAL:
			holder.icon_imageview.setImageResource(R.drawable.medical_plan_icon);
			break;
		}

		// A finished plan shows only the completed badge, a started one (status 1) the in-progress
		// badge, and any other plan the not-started badge.
		if (data.get(position).isIsfinish()){
			holder.comp_status_layout.setVisibility(View.VISIBLE);
			holder.ing_status_layout.setVisibility(View.GONE);
			holder.not_start_status_layout.setVisibility(View.GONE);
		}else{
			holder.comp_status_layout.setVisibility(View.GONE);
			// Both this line and the next test the same status, so exactly one of the in-progress
			// and not-started badges is visible for an unfinished plan.
			holder.ing_status_layout.setVisibility(data.get(position).getStatus() == Constants.STATUS.STATUS_ING ? View.VISIBLE : View.GONE);
			holder.not_start_status_layout.setVisibility(data.get(position).getStatus() == Constants.STATUS.STATUS_ING ? View.GONE : View.VISIBLE);
		}

		// drop the last three characters of the time text
		String time = data.get(position).getDotime();
		// Null, empty or texts of three characters or fewer pass through unchanged. A longer text
		// loses its last three, so "08:30:00" (8 characters) becomes "08:30" (its first 5).
		if (!TextUtils.isEmpty(time) && time.length() > 3){
			time = time.substring(0,time.length() - 3);
		}
		holder.time_textview.setText(time);
		holder.name_textview.setText(data.get(position).getPlanName());

		return convertView;
	}

	/**
	 * Child views of one row, looked up once per inflation; comp_status_layout exists only in this
	 * adapter's row layout.
	 */
	class ViewHolder {

		ImageView icon_imageview;
		TextView time_textview;
		TextView name_textview;
		LinearLayout comp_status_layout;
		LinearLayout ing_status_layout;
		LinearLayout not_start_status_layout;
	}

	/**
	 * 设置计划列表
	 * 
	 * @param data
	 */
	public void setData(ArrayList<HealthPlanBean> data) {

		// Only the reference changes; call notifyDataSetChanged afterwards so the list view
		// rereads the count and rebinds rows.
		this.data = data;
	}

	/**
	 * 设置选中位置
	 * 
	 * @param position
	 */
	public void setselectedPosition(int position) {

		selectedPosition = position;
	}
}
