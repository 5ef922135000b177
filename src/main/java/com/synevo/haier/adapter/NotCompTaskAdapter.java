/*
 * Binds a list of HealthPlanBean items to rows built from not_comp_plan_listview_item. Each row
 * gets an icon chosen by plan type, one of two status badges, and the plan's time and name.
 * getView inflates a row only when no recycled view is passed in. It keeps the row's child views
 * in a ViewHolder stored as the view's tag, so recycled rows skip the lookups. setData only swaps
 * the list reference, so the caller has to ask the list view to refresh afterwards.
 */
package com.synevo.haier.adapter;

import android.content.Context;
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

import java.util.List;

public class NotCompTaskAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. getCount calls size() on it directly, so it must be non-null
	 * before the list view asks for the count.
	 */
	private List<HealthPlanBean> data = null;
	private Context mContext;

	private LayoutInflater mInflater;

	private int selectedPosition;

	public NotCompTaskAdapter(Context context, List<HealthPlanBean> data) {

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

		// The id is just the position, so an item's id changes when the list is reordered or
		// replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {

			// With no parent passed, layout attributes on the item layout's root are not turned
			// into layout params for the row.
			convertView = mInflater.inflate(R.layout.not_comp_plan_listview_item, null);
			holder = new ViewHolder();
			holder.icon_imageview = (ImageView) convertView.findViewById(R.id.icon_imageview);
			holder.time_textview = (TextView) convertView.findViewById(R.id.time_textview);
			holder.name_textview = (TextView) convertView.findViewById(R.id.name_textview);
			holder.ing_status_layout = (LinearLayout) convertView.findViewById(R.id.ing_status_layout);
			holder.not_start_status_layout = (LinearLayout) convertView.findViewById(R.id.not_start_status_layout);
			// The tag carries the holder so the else branch below can recover the cached child
			// views of a recycled row.
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// A type matching neither case sets no icon, so a recycled row keeps the icon of whichever
		// plan it showed before.
		switch (data.get(position).getType()) {
		case Constants.TYPE.TYPE_RUN:
			holder.icon_imageview.setImageResource(R.drawable.run_plan_icon);
			break;

		case Constants.TYPE.TYPE_MEDICINAL:
			holder.icon_imageview.setImageResource(R.drawable.medical_plan_icon);
			break;
		}

		// Status 1 shows the in-progress badge and status 0 shows the not-started badge. Any other
		// value leaves both badges as the recycled row had them.
		switch (data.get(position).getStatus()) {
		case Constants.STATUS.STATUS_ING:
			holder.ing_status_layout.setVisibility(View.VISIBLE);
			holder.not_start_status_layout.setVisibility(View.GONE);
			break;
		case Constants.STATUS.STATUS_NOT_START:
			holder.ing_status_layout.setVisibility(View.GONE);
			holder.not_start_status_layout.setVisibility(View.VISIBLE);
			break;
		}

		// The time text is shown in full here, unlike PlanListViewAdapter, which cuts off its last
		// three characters.
		holder.time_textview.setText(data.get(position).getDotime());
		holder.name_textview.setText(data.get(position).getPlanName());

		return convertView;
	}

	/**
	 * Caches one row's child views, filled once when the row is inflated and reused on every later
	 * bind.
	 */
	class ViewHolder {

		ImageView icon_imageview;
		TextView time_textview;
		TextView name_textview;
		LinearLayout ing_status_layout;
		LinearLayout not_start_status_layout;
	}

	/**
	 * 设置计划列表
	 * 
	 * @param data
	 */
	public void setData(List<HealthPlanBean> data) {

		// Replaces the list without notifying observers, so notifyDataSetChanged must follow or
		// the list view keeps its old count and rows.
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
