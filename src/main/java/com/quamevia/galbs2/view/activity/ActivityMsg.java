/*
 * Shows four message lists in one screen: a row of bubble tabs built from a string array switches
 * between the fragments AlarmMsgFragment, FenceMsgFragment, SosMsgFragment and CareMsgFragment in
 * one shared container. A fragment is created and added with a fixed tag the first time its tab is
 * chosen, and after that it is only hidden or shown. onCreate loads themed resource ids, then
 * looks up any fragments already held by the fragment manager under those tags before building the
 * tabs and showing the first one. On destroy it deletes the voice-talk messages for the current
 * pupil's phone, marks that phone's unread messages as read, and notifies Main's alarm handler.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.view.adapter.TrackMenuAdapter;

/**
 * 历史消息
 * 
 */
public class ActivityMsg extends BaseSwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Each stays null until its tab is first shown or until it is found by tag in applyExistTitle.
	 */
	private AlarmMsgFragment stepsFragment = null;
	private FenceMsgFragment distanceFragment = null;
	private SosMsgFragment calorieFragment = null;
	private CareMsgFragment rankFragment = null;
	private Context context = null;
	/**Fragment管理器*/
	private FragmentManager fragmentManager = null;
	/**当前正切换到的选项*/
	private int currentTab = 0;
	/**气泡列表*/
	private GridView menuGrid = null;
	/**消息名称资源*/
	private String[] menuNames = null;
	/**
	 * Fetched when the activity is constructed and used only in onDestroy.
	 */
	private AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();
	/**开启开关的样式*/
	private int openSwitchIcon;
	/**关闭开关的样式*/
	private int closeSwitchIcon;
	/**历史轨迹刷新*/
	private int traceHistoryPicture;
	/**标题背景*/
	private int titleBackgroundColor;
	/**气泡list左边透明圆角**/
	private int leftFilletBackground;
	/**气泡list右边透明圆角**/
	private int rightFilletBackground;

	/**
	 * 隐藏所有界面元素,避免多个界面叠加
	 * 
	 * @param transaction Fragment事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// 为了避免Fragment多个叠加在一起显示,所以每次都将所有的Fragment都调用hide()
		// 然后将某个Fragment添加或者显示
		if (null != stepsFragment) {
			// Every fragment that exists is hidden in the same transaction, so only the one added
			// or shown afterwards is visible.
			transaction.hide(stepsFragment);
		}
		if (null != distanceFragment) {
			transaction.hide(distanceFragment);
		}
		if (null != calorieFragment) {
			transaction.hide(calorieFragment);
		}
		if (null != rankFragment) {
			transaction.hide(rankFragment);
		}
	}

	/**
	 * 选中气泡时转换到对应的界面.
	 * 
	 * @param position 选中的项
	 */
	private void showFragment(int position) {
		// A fresh transaction per call; the hides and the single add or show are committed
		// together at the end.
		android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// Positions 0 to 3 follow the bubble order. Any other position leaves every fragment
		// hidden and commits only the hides.
		switch (position) {
		case 0:
			if (null == stepsFragment) {
				stepsFragment = new AlarmMsgFragment();
				// This tag must match the one searched for in applyExistTitle, or a recreated
				// activity would add a second copy.
				transaction.add(R.id.pedometer_fragment, stepsFragment, "AlarmMsgFragment");
			} else {
				transaction.show(stepsFragment);
			}

			break;
		case 1:
			if (null == distanceFragment) {
				distanceFragment = new FenceMsgFragment();
				transaction.add(R.id.pedometer_fragment, distanceFragment, "FenceMsgFragment");
			} else {
				transaction.show(distanceFragment);
			}

			break;
		case 2:
			if (null == calorieFragment) {
				calorieFragment = new SosMsgFragment();
				transaction.add(R.id.pedometer_fragment, calorieFragment, "SosMsgFragment");
			} else {
				transaction.show(calorieFragment);
			}

			break;
		case 3:
			if (null == rankFragment) {
				rankFragment = new CareMsgFragment();
				transaction.add(R.id.pedometer_fragment, rankFragment, "CareMsgFragment");
			} else {
				transaction.show(rankFragment);
			}

			break;
		default:
			break;
		}

		transaction.commit();
	}

	/**
	 * 获取Fragment管理器和消息名称,然后初始化控件
	 * 
	 */
	private void applyExistTitle() {
		fragmentManager = getSupportFragmentManager();
		// When the activity is recreated, the fragment manager can still hold earlier fragments.
		// Picking them up by tag lets showFragment show them instead of adding duplicates.
		stepsFragment = (AlarmMsgFragment) fragmentManager.findFragmentByTag("AlarmMsgFragment");
		distanceFragment = (FenceMsgFragment) fragmentManager.findFragmentByTag("FenceMsgFragment");
		calorieFragment = (SosMsgFragment) fragmentManager.findFragmentByTag("SosMsgFragment");
		rankFragment = (CareMsgFragment) fragmentManager.findFragmentByTag("CareMsgFragment");
		Resources resource = getResources();
		// The array length sets both the grid's column count and the loop bound in onItemClick.
		menuNames = resource.getStringArray(R.array.system_msg_menu_names);
		initViews();
	}

	/**
	 * 加载自定义属性的默认值
	 * 
	 */
	private void loadAttributes() {
		// The indices read below follow the order of this attribute array. Each default is used
		// when the current theme does not set that attribute.
		TypedArray a = obtainStyledAttributes(new int[] { R.attr.common_open_switch_icon,
				R.attr.common_close_switch_icon, R.attr.trace_history_fresh_picture,
				R.attr.activity_title_background_color, R.attr.track_left_transparent_fillet_color,
				R.attr.track_right_transparent_fillet_color });
		openSwitchIcon = a.getResourceId(0, R.drawable.switch_on);
		closeSwitchIcon = a.getResourceId(1, R.drawable.switch_off);
		traceHistoryPicture = a.getResourceId(2, R.drawable.theme2_refresh_history_trace_selector);
		titleBackgroundColor = a.getResourceId(3, R.color.app_main_color);
		leftFilletBackground = a.getResourceId(4, R.drawable.track_left_main_color_fillet);
		rightFilletBackground = a.getResourceId(5, R.drawable.track_right_main_color_fillet);
		// Recycled only after all six values have been read.
		a.recycle();
	}

	/**
	 * 初始化程序控件对象.
	 * <p>
	 * 初始化主页面需要使用的控件对象
	 * 
	 */
	private void initViews() {
		// operationText comes from the base class; its click handler here does nothing.
		operationText.setOnClickListener(this);
		menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);// 气泡GridView
		TrackMenuAdapter gridAdapter = new TrackMenuAdapter(ActivityMsg.this, menuNames);
		menuGrid.setAdapter(gridAdapter);
		// One column per name keeps every bubble in a single row.
		menuGrid.setNumColumns(menuNames.length);
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(ActivityMsg.this);
		menuGrid.setSelection(0);
		// onStart calls showFragment(currentTab) again with tab 0, which hides and re-shows the
		// same fragment.
		showFragment(0);
	}

	/**
	 * 标题点击事件
	 * 
	 */
	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_pedometer);
		loadAttributes();
		applyExistTitle();
	}

	@Override
	public void onDestroy() {
		if(alarmMsgDao != null){
			// The current pupil's phone number selects whose messages are deleted and marked as
			// read.
			alarmMsgDao.delMsgBySenderAndType(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone(),ProtocolConstants.Command.VOICE_TALK.getCode());//删除语音对讲数据
			alarmMsgDao.setAllUnreadToReaded(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone());//所有未读改为已读
			// Sent only after both database updates, so the receiver sees the new read state.
			if(Main.alarmHandler != null){
				Main.alarmHandler.sendEmptyMessage(Main.alarmWhat);
			}
		}		
		super.onDestroy();
	}

	/**
	 * 主页气泡导航界面的点击事件
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click on the tab that is already selected changes nothing.
		if (currentTab != position) {
			for (int i = 0; i < menuNames.length; i++) {
				// Index of the last bubble; with four names it is 3.
				int tempposition = menuNames.length - 1;
				if (i == position) {
					// Child 1 of each bubble layout is cast to the label TextView.
					RelativeLayout relayout = (RelativeLayout) menuGrid.getChildAt(position);
					TextView textView = (TextView) relayout.getChildAt(1);
					textView.setTextColor(getResources().getColor(R.color.white));
					// When AppUtils.isTargetLanguage is true, the rounded ends swap sides: the last
					// bubble gets the left fillet and the first gets the right one.
					if (AppUtils.isTargetLanguage(ActivityMsg.this)) {
						// Worked case with four bubbles: tapping position 3 gives it the left
						// fillet here and the right fillet in the other branch, while a middle
						// bubble such as 1 gets the plain title color either way.
						if (i == tempposition) {
							relayout.setBackgroundResource(leftFilletBackground);// 选中为左半圆圆钮
						} else if (i == 0) {
							relayout.setBackgroundResource(rightFilletBackground);// 选中为右半圆圆钮
						} else {
							relayout.setBackgroundResource(titleBackgroundColor);
						}
					} else {
						if (i == 0) {
							relayout.setBackgroundResource(leftFilletBackground);// 选中为左半圆圆钮
						} else if (i == tempposition) {
							relayout.setBackgroundResource(rightFilletBackground);// 选中为右半圆圆钮
						} else {
							relayout.setBackgroundResource(titleBackgroundColor);
						}
					}
				} else {
					RelativeLayout relayout = (RelativeLayout) menuGrid.getChildAt(i);
					TextView textView = (TextView) relayout.getChildAt(1);
					// Unselected labels take the theme's item text color, falling back to the app
					// main color.
					TypedArray a = obtainStyledAttributes(new int[] { R.attr.setting_item_left_text_color });
					int colorMain = a.getInt(0, getResources().getColor(R.color.app_main_color));
					textView.setTextColor(colorMain);
					a.recycle();
					relayout.setBackgroundResource(R.color.transparent);
				}
			}
			showFragment(position);// 转换到对应的类容
			// Updated after showing, so onStart restores the tab the user picked last.
			currentTab = position;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		showFragment(currentTab);// 转换到对应的类容
	}
}
