/*
 * Shows one week of pedometer data in two panels, steps and distance, each with a seven-column
 * week-date grid, a seven-point hellocharts line chart and a set of summary labels. onCreateView
 * inflates the layout, loads the theme color and draws everything once with data still null. It
 * then starts an asynchronous fetch whose callback stores the reply in the shared data field, or
 * null on error, and calls refreshViews again. refreshViews rebinds the views, rebuilds both
 * grids, writes the labels for the last day slot and builds both charts; each fill method must run
 * before its chart-data builder, which reads the same value array. Touching a chart point swaps in
 * a new WeekDateAdapter and refreshes only that panel's grid and labels.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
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
import com.quamevia.galbs2.entity.InquiryPMDataResp;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class PedometerFragment2 extends BaseFragment
{
    private Activity activity;
    private GridView stepGrid = null;
    private GridView distanceGrid = null;
    private LineChartView stepChart = null;
    private LineChartView distanceChart = null;
    private LineChartData stepChartData = null;
    private LineChartData distanceChartData = null;
    private LineChartOnValueSelectListener stepTouchListener = null;
    private LineChartOnValueSelectListener distanceTouchListener = null;
    /**
     * Set to 1 and not read by any method here.
     */
    private int unusedWeekCount = 1;
    private int seriesCount = 1;
    private int daysPerWeek = 7;
    /**
     * Sized from seriesCount and daysPerWeek, so those initializers must stay above these lines:
     * Java runs field initializers in textual order, and moving them below would give zero-length
     * arrays. Row 0 holds one value per day slot 0..6, which the chart plots and updateStepLabels
     * reads by slot.
     */
    float [][] stepValues = new float[seriesCount][daysPerWeek];
    float [][] distanceValues = new float[seriesCount][daysPerWeek];
    private int themeColor;
    private ValueShape chartType = ValueShape.CIRCLE;
    /**
     * Starts at the adapter's today index in setupGrids; each chart touch turns it into the offset
     * for the next adapter and then stores that adapter's last index.
     */
    private int stepWeekOffset = 0;
    private int distanceWeekOffset = 0;
    private TextView stepTitle = null;
    private TextView stepSum = null;
    private TextView stepAverage = null;
    private TextView stepDate = null;
    private TextView stepPeak = null;
    private TextView distanceTitle = null;
    private TextView distanceSum = null;
    private TextView distanceAverage = null;
    private TextView distanceDate = null;
    private TextView distancePeak = null;
    
    private WeekDateAdapter stepAdapter = null;
    private WeekDateAdapter distanceAdapter = null;
    /**
     * Latest fetch reply: null before the first reply and after an error, and every label, fill
     * and viewport method branches on it.
     */
    private InquiryPMDataResp data = null;
    private View rootView = null;
    
    /**
     * Returns the largest item distance by a linear scan, or 0 when data is null or has no items.
     * For distances 1.2, 3.4 and 0.8 it returns 3.4.
     */
    private double maxDistance()
    {
    	double maxDis = 0;
    	if(data != null)
    	{
	    	for (int index = 0; index < data.getItems().size(); index++) 
	    	{
	    		if(maxDis < data.getItems().get(index).getDistance())
	    			maxDis = data.getItems().get(index).getDistance();
	    	}
    	}
    	return maxDis;
    }
    
    /**
     * flag is a day slot 0..6 and does two jobs: it indexes stepValues row 0 for the sum label,
     * and it is compared with the adapter's last index to choose the date text. With no data every
     * number label shows 0.
     */
    private void updateStepLabels(int flag)
    {
    	if(data == null)
    	{
    		this.stepTitle.setText(activity.getString(R.string.sum_setp_week));
    		String tempStr = activity.getString(R.string.average_setp_week) +  "0" + activity.getString(R.string.step);
    		stepAverage.setText(tempStr);
    		tempStr = "0" + activity.getString(R.string.step);
    		stepSum.setText(tempStr);
    		tempStr = "0";
    		stepPeak.setText(tempStr);
    		
    		if(flag == stepAdapter.getLastIndex())
    			stepDate.setText(activity.getString(R.string.this_week));
    		else
    		{
    			tempStr = stepAdapter.getRangeText();
    			stepDate.setText(tempStr);
    		}
    	}
    	else
    	{
	    	this.stepTitle.setText(activity.getString(R.string.sum_setp_week));
    		String tempStr = activity.getString(R.string.average_setp_week) +  String.valueOf(data.getAverage()) + activity.getString(R.string.step);
    		stepAverage.setText(tempStr);
    		// The cast truncates toward zero, so 1234.9 steps show as 1234.
    		int val = (int)stepValues[0][flag];
    		tempStr = String.valueOf(val) + activity.getString(R.string.step);
    		stepSum.setText(tempStr);
    		tempStr = String.valueOf(data.getPeak());
    		stepPeak.setText(tempStr);
    		if(flag == stepAdapter.getLastIndex())
    			stepDate.setText(activity.getString(R.string.this_week));
    		else
    		{
    			tempStr = stepAdapter.getRangeText();
    			stepDate.setText(tempStr);
    		}
    	}
    }
    
    /**
     * Both panels are include layouts that reuse the same child ids, so each lookup is scoped to
     * its own container (include1 for steps, include2 for distance) to reach the right panel's
     * TextViews.
     */
    private void bindStepViews(View root)
    {
    	LinearLayout temp = (LinearLayout)root.findViewById(R.id.include1);
        stepTitle = (TextView)temp.findViewById(R.id.TV_title);
        stepSum = (TextView)temp.findViewById(R.id.TV_sum);
        stepAverage = (TextView)temp.findViewById(R.id.TV_average);
        stepDate = (TextView)temp.findViewById(R.id.TV_date);
        stepPeak = (TextView)temp.findViewById(R.id.TV_peak_value);
    	temp = (LinearLayout)root.findViewById(R.id.include2);
        distanceTitle = (TextView)temp.findViewById(R.id.TV_title);
        distanceSum = (TextView)temp.findViewById(R.id.TV_sum);
        distanceAverage = (TextView)temp.findViewById(R.id.TV_average);
        distanceDate = (TextView)temp.findViewById(R.id.TV_date);
        distancePeak = (TextView)temp.findViewById(R.id.TV_peak_value);
    }
    
    /**
     * Adds up every item's distance and divides by a fixed 7, not by the item count: three items
     * of 1.4, 2.8 and 2.8 give 7.0 / 7 = 1.0. An empty list returns 0 without dividing. It reads
     * data without a null check and is only called from the non-null branch of
     * updateDistanceLabels.
     */
    private double averageDistance()
    {
    	double average = 0;
    	for (int index = 0; index < data.getItems().size(); index++) 
    	{
    		average += data.getItems().get(index).getDistance();
		}
    	if(data.getItems().size()>0)
    		average = average/7;
    	return average;
    }
    
    /**
     * Fills the distance panel the same way updateStepLabels fills the step panel. Numbers go
     * through the "#0.00" pattern, so 0.5 shows as "0.50" and 0 as "0.00". The peak label comes
     * from maxDistance over all items, not from data.getPeak.
     */
    private void updateDistanceLabels(int flag)
    {
    	if(data == null)
    	{
	    	this.distanceTitle.setText(activity.getString(R.string.sum_setp_week_and_sum_dist));
			String tempStr = activity.getString(R.string.average_setp_week) +  "0 ";
			distanceAverage.setText(tempStr);
			tempStr = "0";
			distanceSum.setText(tempStr);
			tempStr = "0";
			distancePeak.setText(tempStr);
			if(flag == distanceAdapter.getLastIndex())
				distanceDate.setText(activity.getString(R.string.this_week));
			else
			{
				tempStr = distanceAdapter.getRangeText();
				distanceDate.setText(tempStr);
			}
    	}
    	else
    	{
	    	this.distanceTitle.setText(activity.getString(R.string.sum_setp_week_and_sum_dist));
			DecimalFormat df = new DecimalFormat("#0.00");
			String tempStr = activity.getString(R.string.average_setp_week) +  df.format(averageDistance()) + "km";
			distanceAverage.setText(tempStr);
			float val = distanceValues[0][flag];
			tempStr = df.format(val) + "km";
			distanceSum.setText(tempStr);
			tempStr = df.format(maxDistance()) + "km";
			distancePeak.setText(tempStr);
			if(flag == distanceAdapter.getLastIndex())
				distanceDate.setText(activity.getString(R.string.this_week));
			else
			{
				tempStr = distanceAdapter.getRangeText();
				distanceDate.setText(tempStr);
			}
    	}
    }
    
    /**
     * The step grid is looked up from the root, while the distance grid is looked up inside
     * include2. Both adapters are built with argument 0, and both week offsets are reset to the
     * adapter's today index, so every refresh discards any week picked by an earlier chart touch.
     */
    private void setupGrids(View root)
    {
    	stepGrid = (GridView)root.findViewById(R.id.grid);
    	stepAdapter = new WeekDateAdapter(activity, 0);
    	stepWeekOffset = stepAdapter.getTodayIndex();
    	stepGrid.setAdapter(stepAdapter);
    	stepGrid.setNumColumns(7);
    	stepGrid.setGravity(Gravity.TOP);
    	stepGrid.setSelection(0);
    	
    	LinearLayout temp = (LinearLayout)root.findViewById(R.id.include2);
    	distanceGrid = (GridView)temp.findViewById(R.id.grid);
    	distanceAdapter = new WeekDateAdapter(activity, 0);
    	distanceWeekOffset = distanceAdapter.getTodayIndex();
    	distanceGrid.setAdapter(distanceAdapter);
    	distanceGrid.setNumColumns(7);
    	distanceGrid.setGravity(Gravity.TOP);
    	distanceGrid.setSelection(0);
    }
    
    /**
     * Order matters: bindStepViews and setupGrids create the TextViews and adapters that the label
     * methods use through getLastIndex and getRangeText, and the chart setups call getTodayIndex
     * on the same adapters.
     */
    private void refreshViews()
    {
    	this.bindStepViews(rootView);
    	this.setupGrids(rootView);
    	// 6 is the last of the seven day slots (daysPerWeek - 1).
    	this.updateStepLabels(6);
    	this.updateDistanceLabels(6);
    	setupStepChart(rootView);
    	setupDistanceChart(rootView);
    }
    
    /**
     * Turning off viewport calculation keeps the chart from replacing the fixed range set by
     * updateStepViewport, which runs last. Disabling zoom keeps that range in place when the user
     * touches the chart.
     */
    private void setupStepChart(View root)
    {
        stepChart = (LineChartView) ((LinearLayout) root.findViewById(R.id.include1)).findViewById(R.id.line_chart);
        
        fillStepValues();
        buildStepChartData();

        stepChart.setViewportCalculationEnabled(false);
        stepChart.setZoomEnabled(false);
        stepChart.setOnValueTouchListener(new StepValueTouchListener());
        stepChart.setValueSelectionEnabled(true);
        stepChart.selectValue(new SelectedValue(0,stepAdapter.getTodayIndex(),SelectedValue.SelectedValueType.NONE));
        updateStepViewport(); 
    }
    
    /**
     * Clears every slot, then places up to eight items into the seven slots using the day, month
     * and full-date arrays of a fresh WeekDateAdapter. Each item goes through three passes in
     * turn, and each pass can write one slot, so an item can land in up to three slots. The loops
     * read index 7, so each of those arrays needs at least eight entries.
     */
    private void fillStepValues()
    {
    	for (int i = 0; i < seriesCount; ++i) 
    	{
            for (int j = 0; j < daysPerWeek; ++j) 
            {
            	stepValues[i][j] = 0;
            } 
        }
    	
    	if(data != null)
    	{
	    	WeekDateAdapter weekDateTool = new WeekDateAdapter(activity,0);
	    	String [] dateDays = weekDateTool.getDays();
	    	String [] monthDays = weekDateTool.getMonths();
	    	String [] dates = weekDateTool.getDates();
	    	String dataQueryTime =  "";
	    	int size  = data.getItems().size();
	    	
	    	for (int k = 0; k < size; k++) 
	    	{
		    	// k <= 7 admits indices 0 through 7, so at most eight items are placed.
		    	if(k <= 7) 
				{
					String timeStr = data.getItems().get(k).getTime();
					// Expects a time of the form "yyyy-MM-dd HH:mm": the part before the first
					// space is the date, its second dash field is the month and its third is the
					// day. A day field that is not numeric makes Integer.valueOf throw
					// NumberFormatException.
					String totalDate = timeStr.split(" ")[0];
					String dateDay = timeStr.split(" ")[0].split("-")[2];
					String monthDay = timeStr.split(" ")[0].split("-")[1];
					dataQueryTime = dataQueryTime.compareTo(data.getItems().get(k).getTime()) < 0?data.getItems().get(k).getTime():dataQueryTime;
					
					// put the item's value into the matching day slot of the shown week
					for(int i=1; i < 8 ;i++)
					{
						// The right side of || holds whenever the left side does, so a match needs
						// only the month prefix and day <= dateDays[i]. The first i that passes
						// writes slot i-1.
						if(monthDay.contains(monthDays[i].subSequence(0, 2)) 
								&& ((Integer.valueOf(dateDay).intValue() > Integer.valueOf(dateDays[i-1]).intValue() 
								&& Integer.valueOf(dateDay).intValue() <= Integer.valueOf(dateDays[i]).intValue())
								||
								Integer.valueOf(dateDay).intValue() <= Integer.valueOf(dateDays[i]).intValue()))
						{
							stepValues[0][i-1] = data.getItems().get(k).getSteps();
							break;
						}
					}
					for(int j = 0;j < 7;j++)
					{
						// Second pass: the item's month must contain slot j's month prefix, its
						// day must exceed dateDays[j], and the next slot's month prefix must
						// compare greater as a string, e.g. "06" after "05".
						String monthDayStart = monthDays[j].subSequence(0, 2).toString();
						String monthDayEnd = monthDays[j + 1].subSequence(0, 2).toString();
						if(monthDay.contains(monthDayStart))
						{
							if(Integer.valueOf(dateDay).intValue() > Integer.valueOf(dateDays[j]).intValue() && monthDayEnd.compareTo(monthDayStart) > 0)
							{
								stepValues[0][j] 
										= data.getItems().get(k).getSteps();
								break;
							}
						}
					}
					for(int l = 0;l < 7;l++)
					{
						// Third pass: zero-padded yyyy-MM-dd strings sort the same way as the
						// dates they encode, so the item goes into slot l when its date lies
						// strictly between dates[l] and dates[l+1]. An item dated exactly dates[l]
						// does not match here.
						if(totalDate.compareTo(dates[l]) > 0 && totalDate.compareTo(dates[l+1]) < 0)
						{
							stepValues[0][l] 
									= data.getItems().get(k).getSteps();
							break;
						}
					}
				}
	    	}
    	}
    }
    
    /**
     * Mirrors setupStepChart for the distance panel, using the distance adapter's today index for
     * the preselected point.
     */
    private void setupDistanceChart(View root)
    {
   	 	distanceChart = (LineChartView) ((LinearLayout) root.findViewById(R.id.include2)).findViewById(R.id.line_chart);
   	 	
   	 	fillDistanceValues();
   	 	buildDistanceChartData();
   	 	
   	 	distanceChart.setViewportCalculationEnabled(false);
   	 	distanceChart.setZoomEnabled(false);
   	 	distanceChart.setOnValueTouchListener(new DistanceValueTouchListener());
   	 	distanceChart.setValueSelectionEnabled(true);
   	 	distanceChart.selectValue(new SelectedValue(0,distanceAdapter.getTodayIndex(),SelectedValue.SelectedValueType.NONE));
   	    updateDistanceViewport(); 
    }
    
    /**
     * Builds one Line per series from the value array, with x as the day slot and y as that day's
     * value, and removes both axes. stepChart must already be assigned, since the data is set on
     * it at the end.
     */
    private void buildStepChartData()
    {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < seriesCount; ++i) 
        {
        	List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < daysPerWeek; ++j) 
            {
                values.add(new PointValue(j, stepValues[i][j]));
            }
            Line line = new Line(values);
            line.setColor(themeColor);
	        
	        PedometerDayFragment.styleLineChart(line);
	        lines.add(line);
        }
        
        stepChartData = new LineChartData(lines);
        
        stepChartData.setAxisXBottom((Axis)null);
        stepChartData.setAxisYLeft(null);
        stepChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        stepChart.setLineChartData(stepChartData);
    }

    /**
     * Must run before either chart is built, because both builders color their lines with
     * themeColor. onCreateView calls it before refreshViews.
     */
    private void loadThemeColor()
    {
    	TypedArray ta = activity.obtainStyledAttributes(new int[]{R.attr.theme_main_color});
    	// The second argument is the fallback color if the attribute is unresolved.
    	themeColor = ta.getColor(0, activity.getResources().getColor(R.color.app_main_color));;
    	// Recycling returns the TypedArray to the framework once the color has been read.
    	ta.recycle();
    }
    
    /**
     * Fixes the range to x 0..6 and y from 0 to the peak plus 100, or 0..100 with no data; a peak
     * of 8000 gives a top of 8100. Setting both the maximum and the current viewport makes the
     * chart show exactly this range.
     */
    private void updateStepViewport()
    {
    	Viewport v = new Viewport(stepChart.getMaximumViewport());
        v.bottom = 0;
        if(data == null)
        	v.top = 100;
        else
        	v.top = data.getPeak() + 100;
        v.left = 0;
        v.right = daysPerWeek - 1;
        stepChart.setMaximumViewport(v);
        stepChart.setCurrentViewport(v);
    }

    
    /**
     * Uses the same three-pass slot matching as fillStepValues, with distances cast to float, so a
     * change to the matching rules in one method needs the same change in the other.
     */
    private void fillDistanceValues()
    {
    	for (int i = 0; i < seriesCount; ++i) 
    	{
            for (int j = 0; j < daysPerWeek; ++j) 
            {
            	distanceValues[i][j] = 0;
            } 
        }
    	if(data != null)
    	{
	    	WeekDateAdapter weekDateTool = new WeekDateAdapter(activity,0);
	    	String [] dateDays = weekDateTool.getDays();
	    	String [] monthDays = weekDateTool.getMonths();
	    	String [] dates = weekDateTool.getDates();
	    	String dataQueryTime =  "";
	    	int size  = data.getItems().size();
	    	
	    	for (int k = 0; k < size; k++) 
	    	{
		    	if(k <= 7) 
				{
					String timeStr = data.getItems().get(k).getTime();
					String totalDate = timeStr.split(" ")[0];
					String dateDay = timeStr.split(" ")[0].split("-")[2];
					String monthDay = timeStr.split(" ")[0].split("-")[1];
					dataQueryTime = dataQueryTime.compareTo(data.getItems().get(k).getTime()) < 0?data.getItems().get(k).getTime():dataQueryTime;
					
					// put the item's value into the matching day slot of the shown week
					for(int i=1; i < 8 ;i++)
					{
						if(monthDay.contains(monthDays[i].subSequence(0, 2)) 
								&& ((Integer.valueOf(dateDay).intValue() > Integer.valueOf(dateDays[i-1]).intValue() 
								&& Integer.valueOf(dateDay).intValue() <= Integer.valueOf(dateDays[i]).intValue())
								||
								Integer.valueOf(dateDay).intValue() <= Integer.valueOf(dateDays[i]).intValue()))
						{
							distanceValues[0][i-1] = (float)data.getItems().get(k).getDistance();
							break;
						}
					}
					for(int j = 0;j < 7;j++)
					{
						String monthDayStart = monthDays[j].subSequence(0, 2).toString();
						String monthDayEnd = monthDays[j + 1].subSequence(0, 2).toString();
						if(monthDay.contains(monthDayStart))
						{
							if(Integer.valueOf(dateDay).intValue() > Integer.valueOf(dateDays[j]).intValue() && monthDayEnd.compareTo(monthDayStart) > 0)
							{
								distanceValues[0][j] 
										= (float)data.getItems().get(k).getDistance();
								break;
							}
						}
					}
					for(int l = 0;l < 7;l++)
					{
						if(totalDate.compareTo(dates[l]) > 0 && totalDate.compareTo(dates[l+1]) < 0)
						{
							distanceValues[0][l] 
									= (float)data.getItems().get(k).getDistance();
							break;
						}
					}
				}
	    	}
    	}
    }
    
    /**
     * Mirrors buildStepChartData for distanceValues and distanceChart.
     */
    private void buildDistanceChartData()
    {
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < seriesCount; ++i) 
        {
        	List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < daysPerWeek; ++j) 
            {
                values.add(new PointValue(j, distanceValues[i][j]));
            }
            Line line = new Line(values);
            line.setColor(themeColor);
            PedometerDayFragment.styleLineChart(line);
            lines.add(line);
        }
        
        distanceChartData = new LineChartData(lines);
        distanceChartData.setAxisXBottom((Axis)null);
        distanceChartData.setAxisYLeft(null);
        distanceChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        distanceChart.setLineChartData(distanceChartData);
    }
    
    /**
     * The top is the largest item distance plus 1: a maximum of 3.4 gives 4.4, and no data gives
     * 1.
     */
    private void updateDistanceViewport()
    {
    	Viewport v = new Viewport(distanceChart.getMaximumViewport());
    	v.bottom = 0;
    	// Going through String converts the double to the float nearest its printed value.
    	v.top = Float.valueOf(String.valueOf(maxDistance())) + 1;
    	v.left = 0;
    	v.right = daysPerWeek - 1;
            
        distanceChart.setMaximumViewport(v);
        distanceChart.setCurrentViewport(v);
    }
    
    /**
     * On a touch, the new adapter offset is pointIndex minus the stored offset: a stored 6 and a
     * touch on point 2 give -4. After the new adapter is built, the stored offset becomes its last
     * index. Only the grid and labels change; the chart data is not rebuilt, and deselection does
     * nothing.
     */
    private class StepValueTouchListener implements LineChartOnValueSelectListener {
        @Override
        public void onValueDeselected() {
        	
        }
		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) 
		{
        	stepWeekOffset = pointIndex - stepWeekOffset;
			stepAdapter = new WeekDateAdapter(activity,stepWeekOffset);
			stepWeekOffset = stepAdapter.getLastIndex();
	    	stepGrid.setAdapter(stepAdapter);
	    	int flag = stepAdapter.getTodayIndex();
	    	updateStepLabels(flag); 
		}
    }
    
    /**
     * Same offset arithmetic as StepValueTouchListener, applied to the distance grid and labels.
     */
    private class DistanceValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueDeselected() {
        	
        }
		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) 
		{
			distanceWeekOffset = pointIndex - distanceWeekOffset;
			distanceAdapter = new WeekDateAdapter(activity,distanceWeekOffset);
			distanceWeekOffset = distanceAdapter.getLastIndex();
			distanceGrid.setAdapter(distanceAdapter);
			
			int flag = distanceAdapter.getTodayIndex();
	    	updateDistanceLabels(flag);
		}
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * rootView must be inflated and activity set before loadThemeColor and refreshViews, which
     * both use them. The first refreshViews draws the no-data state while the fetch is pending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	rootView = inflater.inflate(R.layout.pedometer, container, false);
    	activity = getActivity();
    	loadThemeColor();
    	refreshViews();
    	// Both outcomes replace data and rebuild every view through refreshViews; on error data is
    	// null, so the labels and charts fall back to zeros.
    	PedometerDayFragment.fetchPedometerDay(2, "", CalendarAdapter.getDefaultDeadline(), activity,new PedometerDayFragment.PedometerResultCallback(){

			@Override
			public void onError(int errorCode, Throwable error) {
				data = null;
				refreshViews();
			}

			@Override
			public void onSuccess(InquiryPMDataResp response) {
				data = response;
				refreshViews();
			}});
        return rootView;
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }
}
