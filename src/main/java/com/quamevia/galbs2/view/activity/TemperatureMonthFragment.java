/*
 * Shows a seven-column temperature summary with a scatter chart. onCreateView inflates the layout
 * with its content hidden and requests data ending at the current time, and the callback sends
 * every outcome into showResponse. showResponse reveals the layout, builds the grid, fills
 * maxValues and the text views through updateTexts, then draws with
 * TemperatureWeekFragment.showChart. maxValues is the state shared between updateTexts and the
 * chart, so updateTexts must run before showChart. A failed or empty result still renders, with
 * zero readings and every column at the -20 placeholder.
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
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.entity.InquiryTPTDataResp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemperatureMonthFragment extends BaseFragment {
	private GridView dayGrid = null;
	private GridView spareGrid = null;
	
	private TextView titleView = null;
	private TextView peakValueView = null;
	private TextView newValueView = null;
	private TextView dateView = null;
	private TextView periodPeakView = null;

	private View rootView;
	private Activity hostActivity;
	List<Double> maxValues = new ArrayList<Double>();
	
	private int columnCount = 0;
	
	/**
	 * Binds a fresh WeekDateAdapter2 to the grid, indented 50 pixels, laid out as seven
	 * top-aligned columns to match the seven maxValues slots.
	 */
	private void initMonthGrid(View rootView) {
		dayGrid = (GridView) rootView.findViewById(R.id.grid);
		LinearLayout.LayoutParams gridViewParams = (LinearLayout.LayoutParams) dayGrid.getLayoutParams();
		gridViewParams.leftMargin = 50;
		dayGrid.setLayoutParams(gridViewParams);
		
		WeekDateAdapter2 adapter = new WeekDateAdapter2(hostActivity, 0);
		columnCount = adapter.getSelectedIndex();
		dayGrid.setAdapter(adapter);
		dayGrid.setNumColumns(7);
		dayGrid.setGravity(Gravity.TOP);
		dayGrid.setSelection(0);
	}
	
	private void setLayoutVisible(View rootView, boolean visible) {
		LinearLayout showLayout = (LinearLayout) (rootView.findViewById(R.id.la1));
		if(visible) {
			showLayout.setVisibility(View.VISIBLE);
		} else {
			showLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each call adds another chart view to the chart layout, because showChart appends with
	 * addView rather than replacing.
	 */
	private void showResponse(InquiryTPTDataResp data) {
		setLayoutVisible(rootView, true);
		initMonthGrid(rootView);
		updateTexts(data);
		TemperatureWeekFragment.showChart(hostActivity, rootView, this.maxValues, Boolean.valueOf(false));
	}
	
	private void updateTexts(InquiryTPTDataResp response) {
		// Every column starts at -20, below the chart's 35 to 41 y range, so a column that gets no
		// item plots out of view.
		maxValues.clear();
		for (int i = 0; i < 7; i++) {
			maxValues.add(-20d);
		}
		titleView = (TextView)rootView.findViewById(R.id.TV_title); 
		peakValueView = (TextView)rootView.findViewById(R.id.TV_peak_value);
		newValueView = (TextView)rootView.findViewById(R.id.TV_new_value);
		dateView = (TextView)rootView.findViewById(R.id.TV_date);
		periodPeakView= (TextView)rootView.findViewById(R.id.TV_peroid_peak_value);
		
		// A null response stands for any failure and fills every text with zero readings,
		// labelling the date as today.
		if (response == null) {
			titleView.setText(hostActivity.getString(R.string.temparature));
			
			String minimum = hostActivity.getString(R.string.minimum);
			String maximal = hostActivity.getString(R.string.maximal);
			String peak = minimum + "0℃;" +  maximal + "0℃";
			peakValueView.setText(peak);
			newValueView.setText("0℃");
			dateView.setText(hostActivity.getString(R.string.today) + ":");
			periodPeakView.setText("0℃");
		} else {
			titleView.setText(hostActivity.getString(R.string.temparature));
			
			// Only items at indexes 0 through 7 are read, so at most eight items affect the
			// columns and the shown time.
			int size = response.getItems().size();
			WeekDateAdapter2 dateAdapter2 = new WeekDateAdapter2(hostActivity, 0);
			String[] datas = dateAdapter2.getMonthLabels();
			String time = "";
			for (int i = 0; i < size; i++) {
				if (i > 7) {
					break;
				}
				// Takes the second dash-separated field of the date part, which is the month in a
				// yyyy-MM-dd time.
				String date = response.getItems().get(i).getTime().split(" ")[0].split("-")[1];
				String tmpTime = response.getItems().get(i).getTime();
				// Keeps the lexicographically greatest time string; starting from the empty
				// string, the first item always replaces it.
				if (time.compareTo(tmpTime) < 0) {
					time = response.getItems().get(i).getTime();
				}
				for (int j = 0; j < 7; j++) {
					// A label shorter than two characters is used whole, otherwise its first two
					// characters. For a label "5" and a month field "05", contains matches and the
					// item lands in column j. Only the first matching column is updated, and it
					// keeps the larger of its current value and the item's maximum.
					String data = datas[j].length() < 2 ? (String) datas[j].subSequence(0, 1) : (String) datas[j].subSequence(0, 2);
					if(date.contains(data)) {
						if(maxValues.get(j) < response.getItems().get(i).getMaxValue()) {
							maxValues.set(j , response.getItems().get(i).getMaxValue());
						}
						break;
					}
				}
			}
			
			// The summary texts come from the response-wide min, max and now values, not from the
			// seven columns.
			double min = response.getMinValue();
			double max = response.getMaxValue();
			
			String minimum = hostActivity.getString(R.string.minimum);
			String maximal = hostActivity.getString(R.string.maximal);
			String peak = minimum + String.valueOf(min) + "℃;" +  maximal + String.valueOf(max) + "℃";
			peakValueView.setText(peak);
			newValueView.setText(String.valueOf(response.getNow()) + "℃");
			
			dateView = (TextView)rootView.findViewById(R.id.TV_date);
			dateView.setText(time);
			
			periodPeakView.setText(String.valueOf(response.getMaxValue()) + "℃");
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hostActivity = getActivity();
		rootView = inflater.inflate(R.layout.temperature,container, false);
		setLayoutVisible(rootView, false);
		TemperatureFragment.TemperatureCallback callback = new TemperatureFragment.TemperatureCallback() {
			@Override
			public void onFailure(int reason, Throwable error) {
				ToastUtils.showToast(hostActivity, R.string.network_exception);
				showResponse(null);
			}
			@Override
			public void onSuccess(InquiryTPTDataResp resp) {
				// Only state 1 with at least one item shows real data; any other state or an empty
				// list toasts a message and falls back to the zero display.
				if (1 == resp.getState()) {
					if (resp.getItems().size() > 0) {
						showResponse(resp);
					} else {
						ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.no_valid_temperature_data));
						showResponse(null);
					}
				} else {
					ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.get_temperature_failure));
					showResponse(null);
				}
			}
		};
		
		// The request's end time is now, formatted as yyyy-MM-dd HH:mm; the 3 and the empty string
		// are passed to requestTemperature as given.
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = sdf.format(now);
		
		TemperatureFragment.requestTemperature(3, "", date, hostActivity, callback);
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
