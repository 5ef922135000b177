/*
 * List adapter for found Bluetooth devices: each row shows the device name, or an unknown-device
 * string when the name is null or empty, and the selected row is highlighted. It keeps a reference
 * to the caller's list, so changes to that list or calls to setData and setselectedPosition show
 * only after notifyDataSetChanged.
 */
package com.synevo.haier.adapter;

import java.util.ArrayList;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvemex.activity.R;

/**
 * 搜索到的设备列表，选中项高亮
 */
public class DeviceListViewAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> data;
	private LayoutInflater mInflater;
	private int selectedPosition = -1;

	public DeviceListViewAdapter(Context context, ArrayList<BluetoothDevice> data) {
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
			convertView = mInflater.inflate(R.layout.device_list_item, null);
		}
		TextView device_name = (TextView) convertView.findViewById(R.id.device_name);
		String name = data.get(position).getName();
		if (TextUtils.isEmpty(name)) {
			device_name.setText(R.string.unknown_device);
		} else {
			device_name.setText(name);
		}
		// Resource 0 clears the highlight on recycled rows that were selected earlier; the initial
		// -1 highlights nothing.
		convertView.setBackgroundResource(position == selectedPosition ? R.color.grade_selected_bg : 0);
		return convertView;
	}

	public void setData(ArrayList<BluetoothDevice> data) {
		this.data = data;
	}

	public void setselectedPosition(int position) {
		selectedPosition = position;
	}
}
