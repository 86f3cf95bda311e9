/*
 * Requests a week of blood pressure and heart rate data when its view is created and, in the
 * callback, turns the response into two seven-column charts plus summary text. showBloodData runs
 * its steps in a fixed order: it reveals the layouts, builds both week grids, fills the four
 * shared per-day lists, marks empty days with -300, and passes the lists to BloodChartFragment.
 * fillBloodData merges each reading into a day column, keeping the lowest minimum and the highest
 * maximum per column; a null response leaves every column empty and shows zeros in the text.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.entity.InquiryBloodDataResp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BloodFragment3 extends BaseFragment 
{	
	private Activity hostActivity;
	private View rootView;
	
	private GridView bpGrid = null;   
	private GridView hrGrid = null;
	
	private TextView peakValueText = null;
	private TextView newValueText = null;
	private TextView dateText = null;
	private TextView periodPeakText = null;
	
	private TextView hrTitleText = null;
	private TextView hrPeakValueText = null;
	private TextView hrNewValueText = null;
	private TextView hrDateText = null;
	private TextView hrPeriodPeakText = null;
	
	/**
	 * Per-day lists with index 0 to 6 for the grid columns, shared by fillBloodData,
	 * resetEmptyPoints and the chart calls; -300 marks a column with no reading.
	 */
	List<Integer> dbpMins = new ArrayList<Integer>();
	List<Integer> sbpMaxs = new ArrayList<Integer>();
	List<Integer> hrMins = new ArrayList<Integer>();
	List<Integer> hrMaxs = new ArrayList<Integer>();	
	private int bpStartIndex = 0;
	private int hrStartIndex = 0;
	
	/**
	 * Needs all four lists to hold seven entries, so it must run after fillBloodData. A column
	 * whose max and min both equal 0 is set to -300, the same as a column that got no reading.
	 */
	private void resetEmptyPoints() {
		for (int i = 0; i < 7; i++) {
			if (sbpMaxs.get(i) == dbpMins.get(i) && sbpMaxs.get(i) == 0) {
				sbpMaxs.set(i, -300);
				dbpMins.set(i, -300);
			}
			
			if (hrMaxs.get(i) == hrMins.get(i) && hrMaxs.get(i) == 0) {
				hrMaxs.set(i, -300);
				hrMins.set(i, -300);
			}
		}
	}
	
	private void setupGrids(View view) {
		/* 血压表 */
		bpGrid = (GridView) view.findViewById(R.id.grid);   
	
		// The cast needs the grid's parent to be a LinearLayout; LayoutParams margins are in
		// pixels.
		LayoutParams layoutParams = (LayoutParams) bpGrid.getLayoutParams();
		layoutParams.leftMargin = 55;
		bpGrid.setLayoutParams(layoutParams);
		
		WeekDateAdapter bpAdapter = new WeekDateAdapter(hostActivity, 0);
		bpStartIndex = bpAdapter.getTodayIndex();
		bpGrid.setAdapter(bpAdapter);
		bpGrid.setNumColumns(7);
		bpGrid.setGravity(Gravity.TOP);
		bpGrid.setSelection(0);
		
		/* 心率表 */
		LinearLayout hrLayout = (LinearLayout) view.findViewById(R.id.include2);
		// Both charts use the id grid, so the heart rate grid is looked up inside the include2
		// layout to avoid finding the blood pressure grid again.
		hrGrid = (GridView) hrLayout.findViewById(R.id.grid);   
		
		LayoutParams hrLayoutParams = (LayoutParams) hrGrid.getLayoutParams();
		hrLayoutParams.leftMargin = 50;
		hrGrid.setLayoutParams(hrLayoutParams);
		
		WeekDateAdapter hrAdapter = new WeekDateAdapter(hostActivity, 0);
		hrStartIndex = bpAdapter.getTodayIndex();
		hrGrid.setAdapter(hrAdapter);
		hrGrid.setNumColumns(7);
		hrGrid.setGravity(Gravity.TOP);
		hrGrid.setSelection(0);
	}
	
	private void setLayoutVisible(View view, boolean isVisible) {
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.la1);
		LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.la2);
		
		if (isVisible) {
			layout1.setVisibility(LinearLayout.VISIBLE);
			layout2.setVisibility(LinearLayout.VISIBLE);
		} else {
			layout1.setVisibility(LinearLayout.GONE);
			layout2.setVisibility(LinearLayout.GONE);
		}
	}
	
	private void showBloodData(InquiryBloodDataResp resp) {
		setLayoutVisible(rootView, true);
		setupGrids(rootView);
		
		// Must come before resetEmptyPoints and the chart calls, which read the lists it sizes.
		fillBloodData(resp); //fill every points in array 
		
		resetEmptyPoints();
		
		BloodChartFragment.showBloodPressureChart(hostActivity, rootView, dbpMins, sbpMaxs, false);
		
		BloodChartFragment.showHeartRateChart(hostActivity, rootView, hrMins, hrMaxs, false);
	}
	
	private void fillBloodData(InquiryBloodDataResp resp) {
		// Reset to seven -300 entries on every call, so values from an earlier response never
		// carry over.
		dbpMins.clear();
		sbpMaxs.clear();
		hrMins.clear();
		hrMaxs.clear();
		for (int i = 0; i < 7; i++) {
			dbpMins.add(-300);
			sbpMaxs.add(-300);
			hrMins.add(-300);
			hrMaxs.add(-300);
		}
		
		// A null response leaves every column at -300 and fills the summary views with zero
		// values.
		if (resp == null) {
			// 血压
			peakValueText = (TextView) rootView.findViewById(R.id.TV_peak_value);
			peakValueText.setText(hostActivity.getString(R.string.minimum) + ":0" + ";" +  hostActivity.getString(R.string.maximal) + ":0");
			newValueText = (TextView) rootView.findViewById(R.id.TV_new_value);
			newValueText.setText(String.valueOf(0) + "/" + String.valueOf(0));
			dateText = (TextView) rootView.findViewById(R.id.TV_date);
			dateText.setText("");
			periodPeakText = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);
			periodPeakText.setText(String.valueOf(0));
			
			// 心率
			LinearLayout hrLayout = (LinearLayout) rootView.findViewById(R.id.include2);
			hrTitleText = (TextView) hrLayout.findViewById(R.id.TV_title);
			hrTitleText.setText(hostActivity.getString(R.string.hr));
			hrPeakValueText = (TextView) hrLayout.findViewById(R.id.TV_peak_value);
			hrPeakValueText.setText(hostActivity.getString(R.string.minimum) + ":0" + hostActivity.getString(R.string.times_per_minute) +  ";" + hostActivity.getString(R.string.maximal) + ":0" + hostActivity.getString(R.string.times_per_minute));
			hrNewValueText = (TextView) hrLayout.findViewById(R.id.TV_new_value);
			hrNewValueText.setText("0" + hostActivity.getString(R.string.times_per_minute));
			hrDateText = (TextView) hrLayout.findViewById(R.id.TV_date);
			hrPeriodPeakText = (TextView) hrLayout.findViewById(R.id.TV_peroid_peak_value);
			hrPeriodPeakText.setText(String.valueOf(0));
			
		} else {
			int size = resp.getItems().size();
			
			// The three arrays are read at indexes 0 to 7. weekDate entries are parsed as day
			// numbers, the first two characters of each days entry are matched against the month,
			// and lastDays entries are compared as text with the date part.
			WeekDateAdapter week = new WeekDateAdapter(hostActivity, 0);
			String[] weekDate = week.getDays();
			String[] days = week.getMonths();
			String[] lastDays = week.getDates();
			String lastDate = "";
			// Only items at indexes 0 through 7 are considered, even if the response has more.
			for (int i = 0; i < size && i <= 7; i++)
			{
				String time = resp.getItems().get(i).getTime();
				// The date part before the first space is split on "-", with index 1 taken as the
				// month and index 2 as the day, so each time needs at least two "-" there.
				String date = time.split(" ")[0];
			
				String dayNum = time.split(" ")[0].split("-")[2];
				String monthNum = time.split(" ")[0].split("-")[1];
				// Keeps the greatest time string in text order; starting from "" means the first
				// item always replaces it. It fills both date text views.
				if (lastDate.compareTo(resp.getItems().get(i).getTime()) < 0) {
					lastDate = resp.getItems().get(i).getTime();
				}
			
				// set data for x-label by Days
				for (int j = 1; j < 8; j++) {
					String monthWeek = days[j].subSequence(0, 2).toString();	
		
					if (monthNum.contains(monthWeek) && ((Integer.valueOf(dayNum) > Integer.valueOf(weekDate[j - 1]) && Integer.valueOf(dayNum) <= Integer.valueOf(weekDate[j])) || (Integer.valueOf(weekDate[j - 1]) > Integer.valueOf(weekDate[j]) && Integer.valueOf(dayNum) <= Integer.valueOf(weekDate[j]))) ) {
						Integer min = dbpMins.get(j - 1);
						// A negative value means the column is still empty, so the first reading
						// is taken as it is, and after that the smaller value is kept. Example:
						// -300 then dbpMin 70 gives 70, and a later 65 gives 65.
						min = min < 0 ? resp.getItems().get(i).getDbpMin() : min;min = min > resp.getItems().get(i).getDbpMin() ? resp.getItems().get(i).getDbpMin() : min;
						dbpMins.set(j-1, min);
						Integer max = sbpMaxs.get(j - 1);
						// Maximums need no empty check because any real reading exceeds -300; -300
						// then sbpMax 120 gives 120.
						max = max < resp.getItems().get(i).getSbpMax() ? resp.getItems().get(i).getSbpMax(): max;
						sbpMaxs.set(j - 1, max);
					             
						min = hrMins.get(j - 1);
						min = min < 0 ? resp.getItems().get(i).getHRateMin() : min;min = min > resp.getItems().get(i).getHRateMin() ? resp.getItems().get(i).getHRateMin() : min;
						hrMins.set(j - 1, min);
						max = hrMaxs.get(j - 1);
						max = max < resp.getItems().get(i).getHRateMax() ? resp.getItems().get(i).getHRateMax(): max;
						hrMaxs.set(j - 1, max);
						break;
					}
				}
				
			 	// Second pass: column j takes days later than weekDate[j] in its month when the
			 	// next column's month prefix compares greater, e.g. weekDate[j]=28 and day 30.
			 	// Each pass stops at its first match but runs independently of the others, so one
			 	// reading can be merged into more than one column.
			 	for (int j = 0; j < 7; j++) {
			 		String monthWeek1 = days[j].subSequence(0, 2).toString();
					String monthWeek2 = days[j + 1].subSequence(0, 2).toString();	
					if (monthNum.contains(monthWeek1) && Integer.valueOf(dayNum) > Integer.valueOf(weekDate[j]) && monthWeek2.compareTo(monthWeek1) > 0) {				
						Integer min = dbpMins.get(j);
						min = min < 0 ? resp.getItems().get(i).getDbpMin() : min;min = min > resp.getItems().get(i).getDbpMin() ? resp.getItems().get(i).getDbpMin() : min;
						dbpMins.set(j, min);
						Integer max = sbpMaxs.get(j);
						max = max < resp.getItems().get(i).getSbpMax() ? resp.getItems().get(i).getSbpMax() : max;
						sbpMaxs.set(j, max);
						
						min = hrMins.get(j);
						min = min < 0 ? resp.getItems().get(i).getHRateMin() : min; min = min > resp.getItems().get(i).getHRateMin() ? resp.getItems().get(i).getHRateMin() : min;
						hrMins.set(j, min);
						max = hrMaxs.get(j);
						max = max < resp.getItems().get(i).getHRateMax() ? resp.getItems().get(i).getHRateMax() : max;	
						hrMaxs.set(j, max);
						break;
					}
			 	}
				
			 	// Third pass: column j takes a date that sorts strictly between lastDays[j] and
			 	// lastDays[j+1] as text.
			 	for (int j = 0; j < 7; j++) {
					if (date.compareTo(lastDays[j]) > 0 && date.compareTo(lastDays[j + 1]) < 0) {
						Integer min = dbpMins.get(j);
						min = min < 0 ? resp.getItems().get(i).getDbpMin() : min;
						min = min > resp.getItems().get(i).getDbpMin() ? resp.getItems().get(i).getDbpMin() : min;
						dbpMins.set(j, min);
						Integer max = sbpMaxs.get(j);
						max = max < resp.getItems().get(i).getSbpMax() ? resp.getItems().get(i).getSbpMax() : max;
						sbpMaxs.set(j, max);
						
						min = hrMins.get(j);
						min = min < 0 ? resp.getItems().get(i).getHRateMin() : min;
						min = min > resp.getItems().get(i).getHRateMin() ? resp.getItems().get(i).getHRateMin() : min;
						hrMins.set(j, min);
						max = hrMaxs.get(j);
						max = max < resp.getItems().get(i).getHRateMax() ? resp.getItems().get(i).getHRateMax() : max;	
						hrMaxs.set(j, max);
						break;
					}
			 	}
			}
		
			// 血压数据
			int dbpMin = resp.getDbpMin();
			int sbpMax = resp.getSbpMax();
			peakValueText = (TextView) rootView.findViewById(R.id.TV_peak_value);
			peakValueText.setText(hostActivity.getString(R.string.minimum) + ":" + String.valueOf(dbpMin) + ";" +  hostActivity.getString(R.string.maximal) + ":" + String.valueOf(sbpMax));
		
			newValueText = (TextView) rootView.findViewById(R.id.TV_new_value);
			int nowdbp = resp.getNowdbp();
			int nowsbp = resp.getNowsbp();
			newValueText.setText(String.valueOf(nowdbp) + "/" + String.valueOf(nowsbp));
		
			dateText = (TextView) rootView.findViewById(R.id.TV_date);
			dateText.setText(lastDate);
		
			periodPeakText = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);
			periodPeakText.setText(String.valueOf(resp.getSbpMax()));
		
			// 心率数据
			LinearLayout hrLayout = (LinearLayout) rootView.findViewById(R.id.include2);
			hrTitleText = (TextView) hrLayout.findViewById(R.id.TV_title);
			hrTitleText.setText(hostActivity.getString(R.string.hr));
			hrPeakValueText = (TextView) hrLayout.findViewById(R.id.TV_peak_value);
			hrPeakValueText.setText(hostActivity.getString(R.string.minimum) + ":" + resp.getHRateMin() + hostActivity.getString(R.string.times_per_minute) + ";" + hostActivity.getString(R.string.maximal) + ":" + resp.getHRateMax() + hostActivity.getString(R.string.times_per_minute));
			hrNewValueText = (TextView) hrLayout.findViewById(R.id.TV_new_value);	
			hrNewValueText.setText(resp.getNowhRate() + hostActivity.getString(R.string.times_per_minute));
			hrDateText = (TextView) hrLayout.findViewById(R.id.TV_date);
			hrDateText.setText(lastDate);
			hrPeriodPeakText = (TextView) hrLayout.findViewById(R.id.TV_peroid_peak_value);
			hrPeriodPeakText.setText(String.valueOf(resp.getHRateMax()));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = getActivity();
		
		rootView = inflater.inflate(R.layout.blood, container, false);
		// Hidden until the request returns; showBloodData makes them visible again.
		setLayoutVisible(rootView, false);
		
		// The current time is sent formatted as "yyyy-MM-dd HH:mm". State 1 with items shows the
		// data. State 1 with no items, or any other state, shows zeros with a toast. A failed
		// request does the same with a network message.
		BloodFragment.requestBloodData(2, "", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), hostActivity, new BloodFragment.BloodInquiryCallback() {
			
			@Override
			public void onRequestSucceeded(InquiryBloodDataResp resp) {
				if (1 == resp.getState()) {
					if (resp.getItems().size() > 0) {
						showBloodData(resp);
					} else {
						showBloodData(null);
						ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.no_valid_blood_data));
					}					
				} else {
					showBloodData(null);
					ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.get_blood_failure));
				}
			}
			
			@Override
			public void onRequestFailed(int errorCode, Throwable error) {
				showBloodData(null);
				ToastUtils.showToast(hostActivity, R.string.network_exception);
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
