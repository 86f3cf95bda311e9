/*
 * Hosts a four-tab temperature screen: a one-row GridView of titles above a container that shows
 * one fragment per tab. onCreate resolves theme drawables, fills the titles and builds the grid,
 * which shows tab 0. Tapping a tab restyles every cell and swaps fragments through showFragment,
 * and onStart reapplies the current tab. Each fragment is created on its first selection and after
 * that is only hidden and shown, so it keeps its state while another tab is visible. The header
 * operation button opens the add-data screen.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.view.adapter.TrackMenuAdapter;

public class ActivityTemperature extends BaseSwipeBackActivity implements
		OnClickListener, OnItemClickListener {

	private TemperatureFragment fragment24H = null;
	private TemperatureWeekFragment fragmentDay = null;
	private TemperatureFragment2 fragmentWeek = null;
	private TemperatureMonthFragment fragmentMonth = null;

	private String[] pageTitles = null;

	private FragmentManager fragmentManager = null;

	/**
	 * Index of the tab whose fragment is visible. onItemClick ignores taps on it, and onStart
	 * shows it again.
	 */
	private int selectedTab = 0;

	private GridView menuGrid = null;

	private int titleBackgroundRes;
	private int leftFilletRes;
	private int rightFilletRes;
	private Context context=null;

	/**
	 * 移除所有的fragment，准备做fragment的切换
	 */
	private void removeFragments(FragmentTransaction fragmentTransaction) {
		// Hides rather than removes, so the fragments stay attached with their views. A null field
		// is a tab that has never been opened.
		if (fragment24H != null) {
			fragmentTransaction.hide(fragment24H);
		}
		if (fragmentDay != null) {
			fragmentTransaction.hide(fragmentDay);
		}
		if (fragmentWeek != null) {
			fragmentTransaction.hide(fragmentWeek);
		}
		if (fragmentMonth != null) {
			fragmentTransaction.hide(fragmentMonth);
		}

	}

	/**
	 * 切换Fragment
	 */
	private void showFragment(int page) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		removeFragments(fragmentTransaction);
		// Position maps to a fragment class in the order of pageTitles: 0 TemperatureFragment, 1
		// TemperatureWeekFragment, 2 TemperatureFragment2, 3 TemperatureMonthFragment. Any other
		// value only hides all of them.
		switch (page) {
		case 0:

			if (fragment24H == null) {
				fragment24H = new TemperatureFragment();
				fragmentTransaction.add(R.id.pedometer_fragment, fragment24H);
			} else {

				fragmentTransaction.show(fragment24H);
			}
			break;
		case 1:
			if (fragmentDay == null) {
				fragmentDay = new TemperatureWeekFragment();
				fragmentTransaction.add(R.id.pedometer_fragment, fragmentDay);
			} else {

				fragmentTransaction.show(fragmentDay);
			}

			break;
		case 2:
			if (fragmentWeek == null) {
				fragmentWeek = new TemperatureFragment2();
				fragmentTransaction.add(R.id.pedometer_fragment, fragmentWeek);
			} else {
				fragmentTransaction.show(fragmentWeek);
			}
			break;
		case 3:
			if (fragmentMonth == null) {
				fragmentMonth = new TemperatureMonthFragment();
				fragmentTransaction.add(R.id.pedometer_fragment, fragmentMonth);
			} else {
				fragmentTransaction.show(fragmentMonth);
			}
			break;
		}
		// Commits even after the activity state has been saved, where plain commit would throw. A
		// transaction made at that point is not kept in the saved state.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void applyExistTitle() {
		pageTitles = new String[4];
		// The first title is a literal and the others come from string resources. The array length
		// sets the grid's column count, so all tabs share one row.
		pageTitles[0] = "24H";
		pageTitles[1] = getString(R.string.day);
		pageTitles[2] = getString(R.string.week);
		pageTitles[3] = getString(R.string.month);

		fragmentManager = this.getSupportFragmentManager();
		initMenuGrid();
	}

	private void loadThemeAttributes() {
		TypedArray typedArray = this.obtainStyledAttributes(new int[] {
				R.attr.activity_title_background_color,
				R.attr.track_left_transparent_fillet_color,
				R.attr.track_right_transparent_fillet_color });
		// Each attribute falls back to the app's main colour or fillet drawable when the theme
		// does not define it. onItemClick uses these ids to style the selected cell.
		titleBackgroundRes = typedArray.getResourceId(0,
				R.color.app_main_color);
		leftFilletRes = typedArray.getResourceId(1,
				R.drawable.track_left_main_color_fillet);
		rightFilletRes = typedArray.getResourceId(2,
				R.drawable.track_right_main_color_fillet);

		typedArray.recycle();
	}

	private void initMenuGrid() {
		// operationText is inherited from the base activity, and its clicks reach onClick below.
		operationText.setText(R.string.add);
		operationText.setOnClickListener(this);
		menuGrid = (GridView) this.findViewById(R.id.pedometer_menu_grid);
		menuGrid.setAdapter(new TrackMenuAdapter(this, pageTitles));
		menuGrid.setNumColumns(pageTitles.length);
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		menuGrid.setSelection(0);
		showFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBar_operation:
			startActivity(new Intent(this, ActivityTemperatureAddData.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_pedometer);
		loadThemeAttributes();
		applyExistTitle();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RelativeLayout selectedChild = null;
		TextView selectedText = null;
		TypedArray typedArray;

		// The tapped cell gets white text and a background chosen by its position. For example,
		// with four tabs index 0 takes the left fillet, 3 takes the right fillet, and 1 or 2 take
		// the plain title colour. Every other cell gets the themed text colour and a transparent
		// background.
		if (selectedTab != position) {
			for (int i = 0; i < pageTitles.length; i++) {
				if (i == position) {
					// getChildAt indexes visible children, which match positions here because all
					// tabs fit in one row. Child 1 of each cell is taken as its title TextView.
					selectedChild = (RelativeLayout) menuGrid.getChildAt(position);
					selectedText = (TextView) selectedChild.getChildAt(1);
					
					selectedText.setTextColor(this.getResources().getColor(R.color.white));
					// When isTargetLanguage is true the fillets are mirrored: the last tab gets the
					// left fillet and the first tab the right one.
					if (AppUtils.isTargetLanguage(context)) {
						if (i == pageTitles.length - 1) {
							selectedChild.setBackgroundResource(leftFilletRes);
						} else if (i == 0) {
							selectedChild.setBackgroundResource(rightFilletRes);
						} else {
							selectedChild.setBackgroundResource(titleBackgroundRes);
						}
					} else {
						if (i == 0) {
							selectedChild.setBackgroundResource(leftFilletRes);
						} else if (i == pageTitles.length - 1) {
							selectedChild.setBackgroundResource(rightFilletRes);
						} else {
							selectedChild.setBackgroundResource(titleBackgroundRes);
						}
					}
				} else {
					selectedChild = (RelativeLayout) menuGrid.getChildAt(i);
					selectedText = (TextView) selectedChild.getChildAt(1);
					typedArray = obtainStyledAttributes(new int[] { R.attr.setting_item_left_text_color });
					// This reads the attribute as an int colour; when the attribute is missing,
					// the resolved main colour is the fallback.
					selectedText.setTextColor(typedArray.getInt(0, getResources().getColor(R.color.app_main_color)));
					typedArray.recycle();

					selectedChild.setBackgroundResource(R.color.transparent);
				}
			}

			showFragment(position);
			selectedTab = position;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the first one right after onCreate. By then the tab's
		// fragment exists, so it is hidden and shown again rather than added twice.
		showFragment(selectedTab);
	}
}
