/*
 * Lists the logged-in user's health plans whose status is not the completed status, reads them
 * from the xUtils database, and lets them be removed. Swiping a row reveals an "忽略" item that asks
 * to delete that one plan, and the clear icon asks to delete every listed plan. Both paths go
 * through deleteDialog, which deletes on confirmation and then calls refreshListView.
 * refreshListView queries again and hands the new list to the adapter.
 */
package com.synevo.haier.activity.sports;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.adapter.NotCompTaskAdapter;
import com.synevo.haier.bean.HealthPlanBean;
import com.synevo.haier.util.Constants;
import com.synevo.haier.util.Utils;
import com.synevo.swipemenulistview.SwipeMenu;
import com.synevo.swipemenulistview.SwipeMenuCreator;
import com.synevo.swipemenulistview.SwipeMenuItem;
import com.synevo.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/** 未完成任务 */
@ContentView(R.layout.not_comp_task_layout)
public class NotCompTaskActivity extends SportsLogBaseActivity {

	@ViewInject(R.id.swipeMenuListView)
	private SwipeMenuListView swipeMenuListView;
	@ViewInject(R.id.clear_icon_imageview)
	private ImageView clear_icon_imageview;
	private NotCompTaskAdapter notCompTaskAdapter;
	/**
	 * Replaced by each successful refresh; the menu listener indexes it by row position, so it has
	 * to stay the same list the adapter shows.
	 */
	private List<HealthPlanBean> notCompTaskAdapterData;
	private DbUtils dbUtils;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		// Created before initData because initData's refresh queries the database at once.
		dbUtils = DbUtils.create(this);
		initData();
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0x00, 0x00,
						0xFF)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("忽略");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		swipeMenuListView.setMenuCreator(creator);
		// set menu item click listener
		swipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Positions match notCompTaskAdapterData, because refreshListView() hands the adapter
				// this same list.
				final HealthPlanBean item = notCompTaskAdapterData.get(position);
				// Index 0 is the only item the creator adds.
				switch (index) {
				case 0:// ignore
					deleteDialog(item);
					break;
				}
			}
		});
		
		// set swipe listener
		swipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				
			}

			@Override
			public void onSwipeEnd(int position) {
				
			}
		});
		
		
	}
	
	@OnClick(R.id.clear_icon_imageview)
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.clear_icon_imageview:
			deleteDialog(null);
			break;
		}
	}
	
	/** 删除对话框 */
	private void deleteDialog(final HealthPlanBean item) {
		// Each call builds a new dialog and stores it in the field, and the button listeners
		// dismiss whatever that field holds.
		dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set only after show(), because the dialog installs its own content
		// when first shown and would replace a layout set earlier.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// Touching outside and the back key are both blocked, so only the two buttons close the
		// dialog.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.delete_task_dialog);
		// Zero padding plus the MATCH_PARENT width below let the dialog layout span the full
		// screen width.
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		TextView message = (TextView) window.findViewById(R.id.message);
		TextView comfirm_title = (TextView) window.findViewById(R.id.comfirm_title);
		TextView tips = (TextView) window.findViewById(R.id.tips);
		// A null item means "clear all": generic wording and no tips line; otherwise the plan name
		// is shown with the tips.
		if (item==null) {
			message.setText("任务夹");
			comfirm_title.setText("确认清空");
			tips.setVisibility(View.GONE);
		}else {
			message.setText(item.getPlanName());
			comfirm_title.setText("确认忽略");
			tips.setVisibility(View.VISIBLE);
		}
		Button okButton = (Button) window.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the database work, so the dialog closes even if the delete
				// throws.
				dialog.dismiss();
				try {
					if (item==null) {
						// With nobody logged in nothing is listed, so nothing is deleted.
						if (Utils.getUser(NotCompTaskActivity.this)==null) {
							return;
						}
						// Deletes the rows on screen: the current user's plans whose status is not 2.
						dbUtils.deleteAll(dbUtils.findAll(Selector.from(HealthPlanBean.class).where("userPhone"
								, "=", Utils.getUser(NotCompTaskActivity.this).getTelephone()).and(WhereBuilder.b("status", "!=", Constants.STATUS.STATUS_COMP))));
						refreshListView();
					}else {
						// Deletes just this plan; the refresh then drops it from the list.
						dbUtils.delete(item);
						refreshListView();
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		});
		Button cancelButton = (Button) window.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void initData() {
		notCompTaskAdapterData = new ArrayList<HealthPlanBean>();
		// The adapter starts with an empty list, which stays empty if no user is logged in.
		notCompTaskAdapter = new NotCompTaskAdapter(this, notCompTaskAdapterData);
		swipeMenuListView.setAdapter(notCompTaskAdapter);
		refreshListView();
	}
	
	private void refreshListView() {
		// Without a logged-in user, a toast is shown and the list is left as it was.
		if (Utils.getUser(this)==null) {
			Utils.toast(this, "先登录才可查看未完成运动记录!");
			return;
		}
		try {
			notCompTaskAdapterData = dbUtils.findAll(Selector.from(HealthPlanBean.class).where("userPhone"
					, "=", Utils.getUser(this).getTelephone()).and(WhereBuilder.b("status", "!=", Constants.STATUS.STATUS_COMP)));
			// A null result leaves the adapter's previous data in place; otherwise the new list is
			// set and the view is told to redraw.
			if (notCompTaskAdapterData!=null) {
				notCompTaskAdapter.setData(notCompTaskAdapterData);
				notCompTaskAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
