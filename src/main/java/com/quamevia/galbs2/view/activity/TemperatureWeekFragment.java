/*
 * Shows a week of daily peak temperatures as seven grid columns above a scatter chart, and
 * supplies the static chart builder that the month view also calls. onCreateView inflates the
 * layout hidden and requests data up to CalendarAdapter's default deadline, and the callback sends
 * each outcome to showResponse. showResponse reveals the layout, builds the day grid, lets
 * updateTexts fill maxValues and the text views, then passes maxValues to showChart. showChart
 * splits the values into a green in-range series and a red out-of-range series and adds the
 * resulting chart view to the layout.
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
import com.quamevia.galbs2.entity.InquiryTPTDataResp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter3;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 周视图
 */
public class TemperatureWeekFragment extends BaseFragment {
	private GridView dayGrid = null;
	private GridView spareGrid = null;
	
	private TextView titleView = null;
	private TextView peakValueView = null;
	private TextView newValueView = null;
	private TextView dateView = null;
	private TextView periodPeakView = null;

	private View rootView;
	private Activity hostActivity;
	private InquiryTPTDataResp latestResponse = null; 
	
	List<Double> maxValues = new ArrayList<Double>();
	
	private int columnCount = 0;
	
	/**
	 * Binds a new WeekDateAdapter3 to the grid, indented 50 pixels, in seven top-aligned columns
	 * matching the seven maxValues slots.
	 */
	private void initDayGrid(View rootView) {
		dayGrid = (GridView) rootView.findViewById(R.id.grid);
		LinearLayout.LayoutParams gridViewParams = (LinearLayout.LayoutParams) dayGrid.getLayoutParams();
		gridViewParams.leftMargin = 50;
		dayGrid.setLayoutParams(gridViewParams);
		
		WeekDateAdapter3 adapter = new WeekDateAdapter3(hostActivity, 0);
		columnCount = adapter.getSelectedIndex();
		dayGrid.setAdapter(adapter);
		dayGrid.setNumColumns(7);
		dayGrid.setGravity(Gravity.TOP);
		dayGrid.setSelection(0);
	}
	
	/**
	 * Builds one series renderer per colour, in array order, each drawing circles with stroke
	 * width 8. The order must match the order series are added to the dataset, since colour[0]
	 * styles the first series.
	 */
	protected static XYMultipleSeriesRenderer createRenderer(int[] color) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		int length = color.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color[i]);
			r.setPointStyle(PointStyle.CIRCLE);
			r.setPointStrokeWidth(8);
			
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}
	
	/**
	 * Values are plotted at x = index + 1, so seven values sit at x 1 to 7 inside the 0.5 to 7.5
	 * week axis and twenty-four sit at 1 to 24 inside the 0.5 to 24.5 day axis. Each x gets a
	 * point in both series, with the series not holding the value set to -20, which is below the
	 * 35 y minimum and so not shown.
	 */
	public static void showChart(final Context context, View rootView, List<Double> values, Boolean isDayView) {
		LinearLayout chartLayout = (LinearLayout) rootView.findViewById(R.id.include1);
		chartLayout = (LinearLayout) chartLayout.findViewById(R.id.chart);
		
		XYMultipleSeriesDataset XYDataset = new XYMultipleSeriesDataset();
		
		XYValueSeries normalSeries = new XYValueSeries(context.getString(R.string.temparature_normal));
		XYValueSeries abnormalSeries = new XYValueSeries(context.getString(R.string.temparature_abnormal));
	

		int size = values.size();
		for (int i = 0; i < size; i++) {
			Double value = values.get(i);
			// A value above 37.3 or below 36 counts as abnormal: 38.0 goes to the red series and
			// 36.5 to the green one. Both isDayView branches add the same points.
			if (value > 37.3 || value < 36) {
				if (isDayView) {
					abnormalSeries.add(Float.valueOf(i + 1), value);
					normalSeries.add(Float.valueOf(i + 1), -20);
				} else {
					abnormalSeries.add(Float.valueOf(i + 1), value);
					normalSeries.add(Float.valueOf(i + 1), -20);
				}
			} else {
				if(isDayView) {
					normalSeries.add(Float.valueOf(i + 1), value);
					abnormalSeries.add(Float.valueOf(i + 1), -20);
				} else {
					normalSeries.add(Float.valueOf(i + 1), value);
					abnormalSeries.add(Float.valueOf(i + 1), -20); 
				}
			}
		}
		
		// On a tap, the chart reports the point within the selectable buffer of the touch, and the
		// toast shows its y value, the temperature; a tap that hits no point does nothing.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = ((GraphicalView) v).getCurrentSeriesAndPoint();
			    if (seriesSelection != null) {
			    	double[] xy = { seriesSelection.getXValue(), seriesSelection.getValue() };
			    	ToastUtils.showToast(context, xy[1]+"");
			    }
			}
		};
		// Normal is added first and abnormal second, so with colours GREEN then RED, in-range
		// points are green and out-of-range points red.
		XYDataset.addSeries(normalSeries);
		XYDataset.addSeries(abnormalSeries);
		int[] colors = new int[] { Color.GREEN, Color.RED };
		XYMultipleSeriesRenderer renderer = createRenderer(colors);
		renderer.setClickEnabled(true);
		// The day view uses a selection tolerance of 30 and the week view 50.
		if (isDayView) {
			renderer.setSelectableBuffer(30);
		} else {
			renderer.setSelectableBuffer(50);
		}
		renderer.setAxisTitleTextSize(20);
		renderer.setChartTitleTextSize(20);
		renderer.setLabelsTextSize(20);
		renderer.setLegendTextSize(20);
		// Margins follow achartengine's top, left, bottom, right order, and the margin colour has
		// alpha 0, so it is transparent.
		renderer.setMargins(new int[] {20, 65, 15, 00});
		renderer.setMarginsColor(Color.argb(0, 0xff, 0, 0));
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
			if (isDayView) {
				seriesRenderer.setChartValuesTextSize(14);
			} else {
				seriesRenderer.setChartValuesTextSize(22);  
			}
			// Of the two alignments set in a row, the later LEFT is the one in force.
			seriesRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
			seriesRenderer.setChartValuesTextAlign(Paint.Align.LEFT);
			seriesRenderer.setDisplayChartValuesDistance(20);
			seriesRenderer.setHighlighted(true);
		}
		
		// The day axis spans 24 hourly slots with text labels at 1, 12 and 24 reading 0, 12 and 0.
		// setXLabels(0) turns off numeric x labels, so the day view shows only these and the week
		// view shows none.
		if (isDayView) {
			applyAxisStyle(renderer, "", "","",0.5,24.5,35,41,Color.GRAY,Color.LTGRAY);
			
			renderer.setXLabels(0);
			renderer.addXTextLabel(1,"0");
			renderer.addXTextLabel(12,"12");
			renderer.addXTextLabel(24,"0");
		} else {
			applyAxisStyle(renderer, "", "","",0.5,7.5,35,41,Color.GRAY,Color.LTGRAY);
			renderer.setXLabels(0);
		}
		// Numeric y labels are turned off too, leaving only the two marks 36 and 37.3 that bound
		// the normal band.
		renderer.setYLabels(0);
		
		renderer.addYTextLabel(36, "36");
		renderer.addYTextLabel(37.3, "37.3");
		
		renderer.setShowGrid(false);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		
		// The chart is added at full width with a fixed height of 400.
		GraphicalView chartView = ChartFactory.getScatterChartView(context, XYDataset, renderer);
		chartView.setOnClickListener(clickListener);
		chartLayout.addView(chartView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 400));
	}

	/**
	 * Fixes both axis ranges, so points outside xMin to xMax or yMin to yMax lie off the plotted
	 * area.
	 */
	protected static void applyAxisStyle(XYMultipleSeriesRenderer renderer,
			String chartTitle, String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
	
	private void setLayoutVisible(View rootView, boolean visible) {
		LinearLayout showLayout = (LinearLayout) (rootView.findViewById(R.id.la1));
		if(visible) {
			showLayout.setVisibility(View.VISIBLE);
		} else {
			showLayout.setVisibility(View.GONE);
		}
	}
	
	private void showResponse(InquiryTPTDataResp data) {
		setLayoutVisible(rootView, true);
		initDayGrid(rootView);
		updateTexts(data);
		// The week view draws with isDayView false, so it gets the 0.5 to 7.5 axis, value labels
		// of size 22 and a selection tolerance of 50.
		showChart(hostActivity, rootView, this.maxValues, Boolean.valueOf(false));
	}
	
	private void updateTexts(InquiryTPTDataResp response) {
		// Every column starts at -20 so that days without an item plot out of view.
		maxValues.clear();
		for (int i = 0; i < 7; i++) {
			maxValues.add(-20d);
		}
		
		titleView = (TextView)rootView.findViewById(R.id.TV_title); 
		peakValueView = (TextView)rootView.findViewById(R.id.TV_peak_value);
		newValueView = (TextView)rootView.findViewById(R.id.TV_new_value);
		dateView = (TextView)rootView.findViewById(R.id.TV_date);
		periodPeakView= (TextView)rootView.findViewById(R.id.TV_peroid_peak_value);
		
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
			
			// Only items at indexes 0 through 7, eight at most, are read.
			int size = response.getItems().size();
			WeekDateAdapter3 dateAdapter = new WeekDateAdapter3(hostActivity, 0);
			String[] datas = dateAdapter.getDayNumbers();
			String time = "";
			for (int i = 0; i < size; i++) {
				if (i > 7) {
					break;
				}
				// Takes the third dash-separated field of the date part, which is the day of the
				// month in a yyyy-MM-dd time.
				String date = response.getItems().get(i).getTime().split(" ")[0].split("-")[2];
				String tmpTime = response.getItems().get(i).getTime();
				// Keeps the lexicographically greatest time, which for equal-width date-time
				// strings is the latest; it becomes the date text.
				if (time.compareTo(tmpTime) < 0) {
					time = response.getItems().get(i).getTime();
				}
				for (int j = 0; j < 7; j++) {
					// Day fields match labels by exact string equality, so a field "07" matches
					// only a label "07", not "7". A matching item overwrites the column, so when
					// two items share a day, the one later in the list wins.
					if(datas[j].equals(date)) {
						maxValues.set(j , response.getItems().get(i).getMaxValue());
						break;
					}
				}
			}
			
			// The summary texts use the response-wide min, max and now values, not the seven
			// columns.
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
				// Only state 1 with a non-empty item list shows data; any other outcome toasts a
				// message and renders the zero display through showResponse(null).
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
		// The end time here comes from CalendarAdapter.getDefaultDeadline, not from the current
		// time as in the month view; 1 and the empty string are passed through as given.
		String date = CalendarAdapter.getDefaultDeadline();
		TemperatureFragment.requestTemperature(1, "", date, hostActivity, callback);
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
