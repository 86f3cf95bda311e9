/*
 * Shows a week of blood-pressure and heart-rate readings as two range-bar charts, each with a row
 * of seven day columns above it. onCreateView inflates the layout, hides the chart areas and
 * starts the data request. On success, on an empty result or on failure, the callback calls
 * showBloodData. showBloodData builds the day grids, then updateLabels fills the four per-day
 * lists and the text labels, and then both static chart builders turn those lists into charts. The
 * four lists are shared state: they must be filled by updateLabels before either chart is built.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.quamevia.galbs2.calendar.CalendarAdapter;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.InquiryBloodDataResp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter3;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BloodChartFragment extends BaseFragment {

	/**
	 * Set from getActivity() in onCreateView. It is used for strings, toasts and the grid
	 * adapters.
	 */
	private Activity hostActivity;

	private View rootView;

	private GridView gridview = null;
	private GridView hrGrid = null;

	private TextView peakValue = null;
	private TextView newValue = null;
	private TextView date = null;
	private TextView peroidPeakValue = null;

	private TextView hrTitle = null;
	private TextView hrPeakValue = null;
	private TextView hrNewValue = null;
	private TextView hrDate = null;
	private TextView hrPeroidPeakValue = null;

	/**
	 * There are seven slots per list, one per week column, indexed like WeekDateAdapter3's day
	 * numbers. updateLabels resets every slot to -300 and overwrites only the days that have data.
	 * -300 lies below both charts' Y ranges, so an empty day draws no visible bar.
	 */
	List<Integer> dbpMins = new ArrayList<Integer>();
	List<Integer> sbpMaxs = new ArrayList<Integer>();
	List<Integer> hRatelMins = new ArrayList<Integer>();
	List<Integer> hRatelMaxs = new ArrayList<Integer>();

	private int bpDayCount = 0;
	private int hrDayCount = 0;

	/**
	 * Adds one series renderer per colour, in list order. The renderers are matched to dataset
	 * series by position, so the caller must add colours in the same order as it adds series.
	 */
	protected static XYMultipleSeriesRenderer buildRenderer(List<Integer> colors) {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(0);
		renderer.setChartTitleTextSize(0);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);

		int length = colors.size();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors.get(i));
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Plots one range bar per index, from dbp (bottom) to sbp (top), on the layout's include1
	 * chart container. dbp and sbp must be the same length. isDay switches between a 24-slot day
	 * axis and a 7-slot week axis.
	 */
	public static void showBloodPressureChart(Context activity, View rootView,
			List<Integer> dbp, List<Integer> sbp,
			Boolean isDay) {

		LinearLayout layout = (LinearLayout) ((LinearLayout) rootView
				.findViewById(R.id.include1)).findViewById(R.id.chart);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer;

		List<Integer> colors;
		RangeCategorySeries series1 = new RangeCategorySeries(
				activity.getString(R.string.blood_normal));

		RangeCategorySeries series2 = new RangeCategorySeries(
				activity.getString(R.string.blood_abnormal));
		int count = dbp.size();
		// Each index goes into both series, real values in one and a -300 placeholder in the
		// other, so both series keep the same length and bar i stays on category i. Normal means
		// diastolic 60 to 90 and systolic 90 to 140, both inclusive. For example, 80/120 is green,
		// while 95/120 or 80/150 is red. A -300 placeholder day fails the test and lands in
		// series2 as -300/-300.
		for (int i = 0; i < count; i++) {
			if (dbp.get(i) <= 90 && dbp.get(i) >= 60 && sbp.get(i) <= 140
					&& sbp.get(i) >= 90) {
				series1.add(dbp.get(i), sbp.get(i));
				series2.add(-300, -300);
			} else {
				series2.add(dbp.get(i), sbp.get(i));
				series1.add(-300, -300);

			}
		}
		colors = new ArrayList<Integer>();
		// Both series gain one item per index, so these checks pass together, or fail together
		// when the lists are empty. Colours are appended in step with addSeries, which is what
		// ties green to normal and red to abnormal in buildRenderer.
		if (series1.getItemCount() > 0) {
			dataset.addSeries(series1.toXYSeries());
			colors.add(Color.GREEN);
		}
		if (series2.getItemCount() > 0) {
			dataset.addSeries(series2.toXYSeries());
			colors.add(Color.RED);
		}
		renderer = buildRenderer(colors);

		if (isDay) {
			// A range of 0.5 to 24.5 centres 24 hourly bars on x = 1..24, with hand-placed labels
			// at the start, middle and end. The week branch uses 0.5 to 7.5 for seven bars at x =
			// 1..7. Automatic X labels are switched off in both branches.
			setupAxes(renderer, "", "", "", 0.5, 24.5, -10, 200, Color.GRAY,
					Color.TRANSPARENT);

			renderer.setXLabels(0);
			renderer.addXTextLabel(1, "0");
			renderer.addXTextLabel(12, "12");
			renderer.addXTextLabel(24, "0");
		} else {

			setupAxes(renderer, "", "", "", 0.5, 7.5, -10, 200, Color.GRAY,
					Color.TRANSPARENT);


			renderer.setXLabels(0);

		}
		renderer.setBarSpacing(2);

		// The Y text labels sit on the classification bounds 60, 90 and 140, plus the 200 top.
		renderer.setYLabels(0);
		renderer.addYTextLabel(60, "60");
		renderer.addYTextLabel(90, "90");
		renderer.addYTextLabel(140, "140");
		renderer.addYTextLabel(200, "200");

		// The margins are top, left, bottom, right. The 60-pixel left margin leaves room for the
		// right-aligned Y labels. An alpha of 0 makes the margin area fully transparent.
		renderer.setMargins(new int[] { 20, 60, 10, 0 });
		renderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT );

		for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
			SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
			r.setDisplayChartValues(true);

			r.setChartValuesTextSize(16);
			r.setChartValuesSpacing(4);
		}
		GraphicalView chartView = ChartFactory.getRangeBarChartView(activity,
				dataset, renderer, BarChart.Type.DEFAULT);
		// The chart height depends on the current pupil's localization value: 220 pixels when it
		// is 0, 320 otherwise.
		if (PupilInfoDaoImpl.getInstance().getCurrPupil().getLocalization() == 0)
			layout.addView(chartView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 220));
		else
			layout.addView(chartView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 320));
	}
	/**
	 * The blood-pressure grid is offset 65 pixels from the left and the heart-rate grid 60 pixels.
	 * Each gets its own WeekDateAdapter3 showing seven columns. getSelectedIndex is read from the
	 * adapter into the day-count fields.
	 */
	private void initGrids(View rootView) {
		gridview = (GridView) rootView.findViewById(R.id.grid);
		
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridview
				.getLayoutParams();
		params.leftMargin = 65;
		gridview.setLayoutParams(params);
		
		
		
		WeekDateAdapter3 adapter = new WeekDateAdapter3(hostActivity, 0);
        bpDayCount = adapter.getSelectedIndex();

		gridview.setAdapter(adapter);
		gridview.setNumColumns(7);
		gridview.setGravity(Gravity.TOP);
		gridview.setSelection(0);
		
		
		
		
		hrGrid = (GridView) ((LinearLayout) rootView.findViewById(R.id.include2))
				.findViewById(R.id.grid);
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) hrGrid
				.getLayoutParams();
		params2.leftMargin = 60;
		hrGrid.setLayoutParams(params2);
		WeekDateAdapter3 adapter2 = new WeekDateAdapter3(hostActivity, 0);
        hrDayCount = adapter.getSelectedIndex();
		hrGrid.setAdapter(adapter2);
		hrGrid.setNumColumns(7);
		hrGrid.setGravity(Gravity.TOP);
		hrGrid.setSelection(0);

	}

	/**
	 * Toggles la1 and la2 together. GONE removes them from layout, not just from view.
	 */
	private void setChartsVisible(View rootView, boolean b) {
		LinearLayout la1 = (LinearLayout) rootView.findViewById(R.id.la1);
		LinearLayout la2 = (LinearLayout) rootView.findViewById(R.id.la2);

		if (b) {
			la1.setVisibility(View.VISIBLE);
			la2.setVisibility(View.VISIBLE);
		} else {
			la1.setVisibility(View.GONE);
			la2.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs for both real and null responses. With null, updateLabels still fills all seven slots
	 * with -300, so the charts are drawn empty.
	 */
	private void showBloodData(InquiryBloodDataResp resp) {
		setChartsVisible(rootView, true);

		initGrids(rootView);
		updateLabels(resp);

		showBloodPressureChart(hostActivity, rootView, dbpMins, sbpMaxs, false);
		showHeartRateChart(hostActivity, rootView, hRatelMins, hRatelMaxs, false);
	}

	/**
	 * Only the axis limits and the two colours are applied to the renderer; the three title
	 * strings are accepted as parameters.
	 */
	protected static void setupAxes(XYMultipleSeriesRenderer renderer,
			String chartTitle, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Same scheme as the blood-pressure chart, but on include2's chart container. Each bar spans
	 * the day's minimum to maximum heart rate, and the Y range is 0 to 150.
	 */
	public static void showHeartRateChart(Context activity, View rootView,
			List<Integer> mins, List<Integer> maxs,
			Boolean isDay) {


		LinearLayout layout = (LinearLayout) ((LinearLayout) rootView
				.findViewById(R.id.include2)).findViewById(R.id.chart);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer;
		List<Integer> colors;
		RangeCategorySeries series1 = new RangeCategorySeries(
				activity.getString(R.string.hr_normal));
		RangeCategorySeries series2 = new RangeCategorySeries(
				activity.getString(R.string.hr_abnormal));

		int count = mins.size();
		for (int i = 0; i < count; i++) {
			// A day is normal when min >= 60 and max <= 100. For example, 62 to 95 is green; 55 to
			// 95 or 62 to 110 is red. A -300/-300 placeholder fails min >= 60 and goes to series2.
			if (mins.get(i) >= 60 && maxs.get(i) <= 100) {
				series1.add(mins.get(i), maxs.get(i));
				series2.add(-300, -300);
			} else {
				series2.add(mins.get(i), maxs.get(i));
				series1.add(-300, -300);
			}
		}
		colors = new ArrayList<Integer>();
		if (series1.getItemCount() > 0) {
			dataset.addSeries(series1.toXYSeries());
			colors.add(Color.GREEN);
		}
		if (series2.getItemCount() > 0) {
			dataset.addSeries(series2.toXYSeries());
			colors.add(Color.RED);
		}
		
		renderer = buildRenderer(colors);

		if (isDay) {
			// The day mode here has 12 slots from 0.5 to 12.5, with labels at 0, 6 and 12 reading
			// 0, 12 and 0.
			setupAxes(renderer, "", "", "", 0.5, 12.5, 0, 150, Color.GRAY,
					Color.TRANSPARENT);
			renderer.setXLabels(0);
			renderer.addXTextLabel(0, "0");
			renderer.addXTextLabel(6, "12");
			renderer.addXTextLabel(12, "0");
		} else {

			setupAxes(renderer, "", "", "", 0.5, 7.5, 0, 150, Color.GRAY,
					Color.TRANSPARENT);

			renderer.setXLabels(0);

		}

		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setBarSpacing(2);

		// The Y labels mark only the normal-range bounds 60 and 100.
		renderer.setYLabels(0);
		renderer.addYTextLabel(60, "60");
		renderer.addYTextLabel(100, "100");

		renderer.setMargins(new int[] { 20, 60, 10, 0 });
		renderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);

		for (int i = 0; i < renderer.getSeriesRendererCount(); i++) {
			SimpleSeriesRenderer r = renderer.getSeriesRendererAt(i);
			r.setDisplayChartValues(true);

			r.setChartValuesTextSize(16);
			r.setChartValuesSpacing(4);
		}
		
		GraphicalView chartView = ChartFactory.getRangeBarChartView(activity,
				dataset, renderer, BarChart.Type.DEFAULT);
		layout.addView(chartView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 200));
	}
	/**
	 * Resets and refills the four shared lists before either chart is built. Both branches rewrite
	 * every summary TextView in the main layout and in include2, so no stale text survives a null
	 * response.
	 */
	private void updateLabels(InquiryBloodDataResp resp) {

		dbpMins.clear();
		sbpMaxs.clear();
		hRatelMins.clear();
		hRatelMaxs.clear();

		for (int i = 0; i < 7; i++) {
			dbpMins.add(-300);
			sbpMaxs.add(-300);
			hRatelMins.add(-300);
			hRatelMaxs.add(-300);
		}

		// With no data, every reading shows 0 and both date labels show the "today" string
		// followed by a colon.
		if (resp == null) {
			peakValue = (TextView) rootView.findViewById(R.id.TV_peak_value);
			peakValue.setText(hostActivity.getString(R.string.minimum) + ": "
					+ 0 + ";" + hostActivity.getString(R.string.maximal) + ": "
					+ 0);
			newValue = (TextView) rootView.findViewById(R.id.TV_new_value);
			newValue.setText(String.valueOf(0) + "/" + String.valueOf(0));
			date = (TextView) rootView.findViewById(R.id.TV_date);
			date.setText(hostActivity.getString(R.string.today) + ":");
			peroidPeakValue = (TextView) rootView
					.findViewById(R.id.TV_peroid_peak_value);
			peroidPeakValue.setText("");

			LinearLayout layout = (LinearLayout) rootView
					.findViewById(R.id.include2);
			hrTitle = (TextView) layout.findViewById(R.id.TV_title);
			hrTitle.setText(hostActivity.getString(R.string.hr));

			hrPeakValue = (TextView) layout.findViewById(R.id.TV_peak_value);
			hrPeakValue.setText(hostActivity.getString(R.string.minimum) + ":"
					+ 0 + hostActivity.getString(R.string.times_per_minute)
					+ ";" + hostActivity.getString(R.string.maximal) + ":" + 0
					+ hostActivity.getString(R.string.times_per_minute));

			hrNewValue = (TextView) layout.findViewById(R.id.TV_new_value);
			hrNewValue
					.setText("0" + hostActivity.getString(R.string.times_per_minute));

			hrDate = (TextView) layout.findViewById(R.id.TV_date);
			hrDate.setText(hostActivity.getString(R.string.today) + ":");

			hrPeroidPeakValue = (TextView) layout
					.findViewById(R.id.TV_peroid_peak_value);
			hrPeroidPeakValue.setText(String.valueOf(0));

		} else {
			int count = resp.getItems().size();
            // days holds the seven day numbers the week grid displays. An item is placed in the
            // column whose entry equals the item's day field.
            String days[] = new WeekDateAdapter3(hostActivity, 0).getDayNumbers();
			String netTime = "";
			// Only the first seven items are read. For each one, the text before the first space
			// is split on "-" and the third field is kept as the day. If no column matches, that
			// item is dropped. If two items share a day, the later one overwrites the earlier.
			for (int i = 0; i < count && i < 7; i++) {
				String date = resp.getItems().get(i).getTime().split(" ")[0];
				date = date.split("-")[2];
				// Keeps the lexicographically greatest time string. It starts at "", so the first
				// non-empty time always replaces it. This comparison orders times correctly only
				// if they share one fixed-width format.
				netTime = netTime.compareTo(resp.getItems().get(i).getTime()) < 0 ? resp
						.getItems().get(i).getTime() : netTime;
				for (int j = 0; j < 7; j++) {
					if (days[j].equals(date)) {
						dbpMins.set(j, resp.getItems().get(i).getDbpMin());
						sbpMaxs.set(j, resp.getItems().get(i).getSbpMax());
						hRatelMins.set(j, resp.getItems().get(i).getHRateMin());
						hRatelMaxs.set(j, resp.getItems().get(i).getHRateMax());
						break;
					}
				}
			}

			// The summary figures come from the response's own fields, not from the per-day lists.
			// The period peak shows the response's SBP maximum.
			int min = resp.getDbpMin();
			int max = resp.getSbpMax();
			peakValue = (TextView) rootView.findViewById(R.id.TV_peak_value);
			peakValue.setText(hostActivity.getString(R.string.minimum) + ":"
					+ String.valueOf(min) + ";"
					+ hostActivity.getString(R.string.maximal) + ":"
					+ String.valueOf(max));
			newValue = (TextView) rootView.findViewById(R.id.TV_new_value);
			int nowDBP = resp.getNowdbp();
			int nowSBP = resp.getNowsbp();
			newValue.setText(String.valueOf(nowDBP) + "/"
					+ String.valueOf(nowSBP));
			date = (TextView) rootView.findViewById(R.id.TV_date);
			// Both date labels show the greatest item time found above, not the request deadline.
			date.setText(netTime);

			peroidPeakValue = (TextView) rootView
					.findViewById(R.id.TV_peroid_peak_value);
			peroidPeakValue.setText(String.valueOf(resp.getSbpMax()));

			LinearLayout layout = (LinearLayout) rootView
					.findViewById(R.id.include2);

			hrTitle = (TextView) layout.findViewById(R.id.TV_title);

			hrTitle.setText(hostActivity.getString(R.string.hr));

			hrPeakValue = (TextView) layout.findViewById(R.id.TV_peak_value);
			hrPeakValue.setText(hostActivity.getString(R.string.minimum) + ":"
					+ resp.getHRateMin()
					+ hostActivity.getString(R.string.times_per_minute) + ";"
					+ hostActivity.getString(R.string.maximal) + ":"
					+ resp.getHRateMax()
					+ hostActivity.getString(R.string.times_per_minute));

			hrNewValue = (TextView) layout.findViewById(R.id.TV_new_value);
			hrNewValue
					.setText(resp.getNowhRate()
							+ hostActivity.getString(R.string.times_per_minute));

			hrDate = (TextView) layout.findViewById(R.id.TV_date);
			hrDate.setText(netTime);

			hrPeroidPeakValue = (TextView) layout
					.findViewById(R.id.TV_peroid_peak_value);
			hrPeroidPeakValue.setText(String.valueOf(resp.getHRateMax()));
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
	/**
	 * The charts stay hidden until the request callback runs. Every callback path then calls
	 * showBloodData, which makes them visible again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		hostActivity = getActivity();

		rootView = inflater.inflate(R.layout.blood, container, false);
		setChartsVisible(rootView, false);

		BloodFragment.requestBloodData(1, "", CalendarAdapter.getDefaultDeadline(),
				hostActivity,
				new BloodFragment.BloodInquiryCallback() {

					@Override
					public void onRequestSucceeded(InquiryBloodDataResp resp) {
						// A state of 1 with at least one item shows real data. A state of 1 with
						// no items, or any other state, shows a toast and falls back to the
						// zero-filled display.
						if (1 == resp.getState()) {
							if (resp.getItems().size() > 0) {
								showBloodData(resp);
							} else {
								ToastUtils.showToast(
										hostActivity,
										hostActivity
												.getString(R.string.no_valid_blood_data));
								showBloodData(null);
							}
						} else {
							ToastUtils.showToast(hostActivity,
									hostActivity.getString(R.string.get_blood_failure));
							showBloodData(null);
						}

					}
					// Network failure also ends in showBloodData(null), so the layout is shown
					// with zero labels and empty charts instead of staying hidden.
					@Override
					public void onRequestFailed(int statusCode,
							Throwable responseString) {
						ToastUtils.showToast(hostActivity,
								R.string.network_exception);
						showBloodData(null);
					}
				});

		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
