/*
 * Shows a week of pedometer data in two panels, steps and distance, each with a seven-column date
 * grid, a line chart and a block of summary texts. onCreateView inflates the layout and draws both
 * panels once with no data. It then asks PedometerDayFragment.fetchPedometerDay for a response and
 * calls refreshViews again, with the response on success or with the data cleared on error.
 * refreshViews binds the texts, builds new grid adapters, writes both summaries for column 6, and
 * then fills the value arrays and rebuilds the charts. A tap on a chart point rebuilds that
 * panel's adapter from a shift and rewrites its summary, so pedometerData, the value arrays and
 * the adapters are state that every path shares.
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
import com.quamevia.galbs2.view.adapter.WeekDateAdapter2;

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

public class PedometerFragment extends BaseFragment {

    /**
     * Line colour for both charts, read from the theme by loadThemeColor before any chart data is
     * generated.
     */
    private int themeColor;

    public PedometerFragment() {
        super();
        // Field initializers run after super() and before this body, so numberOfLines and
        // numberOfPoints are already 1 and 7 and both arrays are 1 by 7: one row per chart line,
        // one column per grid day.
        stepValues = new float[numberOfLines][numberOfPoints];
        distanceValues = new float[numberOfLines][numberOfPoints];
        pointShape = ValueShape.CIRCLE;
        stepShift = 0;
        distanceShift = 0;
        stepTitleText = null;
        stepSumText = null;
        stepAverageText = null;
        stepDateText = null;
        stepPeakText = null;
        distanceTitleText = null;
        distanceSumText = null;
        distanceAverageText = null;
        distanceDateText = null;
        distancePeakText = null;
        stepAdapter = null;
        distanceAdapter = null;
        pedometerData = null;
        rootView = null;
    }
    private Activity hostActivity = null;
    private GridView stepGrid = null;
    private GridView distanceGrid = null;
    private LineChartView stepChart = null;
    private LineChartView distanceChart = null;
    private LineChartData stepChartData = null;
    private LineChartData distanceChartData = null;
    private LineChartOnValueSelectListener stepValueListener = null;
    private LineChartOnValueSelectListener distanceValueListener = null;
    private int mode = 1;
    private int numberOfLines = 1;
    private int numberOfPoints = 7;
    /**
     * Chart and summary values per day; column j matches grid column j and is rewritten by
     * fillStepValues on every refresh.
     */
    float[][] stepValues;
    float[][] distanceValues;
    private ValueShape pointShape;
    /**
     * Base for the next tap on the step chart: the adapter's selected index at first, then the
     * adapter's today position after each tap.
     */
    private int stepShift;
    private int distanceShift;
    private TextView stepTitleText;
    private TextView stepSumText ;
    private TextView stepAverageText ;
    private TextView stepDateText ;
    private TextView stepPeakText ;
    private TextView distanceTitleText ;
    private TextView distanceSumText ;
    private TextView distanceAverageText;
    private TextView distanceDateText;
    private TextView distancePeakText ;
    private WeekDateAdapter2 stepAdapter ;
    private WeekDateAdapter2 distanceAdapter ;
    private InquiryPMDataResp pedometerData ;
    private View rootView;
    /**
     * Largest item distance in the response, or 0 when there is no response, no items or no
     * positive distance; used for the distance peak text and the chart top.
     */
    private double getMaxDistance() {
        double a = 0;
        if(pedometerData != null)
        {
            for(int i = 0; i < pedometerData.getItems().size();i++)
            {
                if(a < pedometerData.getItems().get(i).getDistance() )
                {
                    a = pedometerData.getItems().get(i).getDistance() ;
                }
            }
        }
        return a;
    }
    /**
     * chosen_date is a grid column from 0 to 6 and indexes stepValues directly. The average and
     * peak come from the response, and only the per-day sum comes from the array.
     */
    private void updateStepSummary(int chosen_date) {
        //alter the display message depending on which cell it is
        if (pedometerData == null)
        {
            // Without data, every figure is written as zero, but the date line still follows the
            // adapter.
            this.stepTitleText.setText(hostActivity.getString(R.string.sum_setp_month));
            String s = hostActivity.getString(R.string.average_setp_month)  + "0 "
                    + hostActivity.getString(R.string.step);
            stepAverageText.setText(s);

            stepSumText.setText("0" + hostActivity.getString(R.string.step));
            stepPeakText.setText("0");
            // When the chosen index equals the adapter's today position, the label reads "this month"
            // instead of the adapter's date text.
            if (chosen_date ==  stepAdapter.getTodayPosition())
                stepDateText.setText(hostActivity.getString(R.string.this_month));
            else
            {
                String chosen_date_s = stepAdapter.getSelectedDate();
                stepDateText.setText(chosen_date_s);
            }
        }else
        {

            this.stepTitleText.setText(hostActivity.getString(R.string.sum_setp_month));
            String s = hostActivity.getString(R.string.average_setp_month) +
                    String.valueOf(pedometerData.getAverage())
                    + hostActivity.getString(R.string.step);
            stepAverageText.setText(s);
            int chosen_data_position = (int) stepValues[0][chosen_date];
            stepSumText.setText(String.valueOf(chosen_data_position) + hostActivity.getString(R.string.step));
            stepPeakText.setText(String.valueOf(pedometerData.getPeak()));
            if (chosen_date ==  stepAdapter.getTodayPosition())
                stepDateText.setText(hostActivity.getString(R.string.this_month));
            else
            {
                String chosen_date_s = stepAdapter.getSelectedDate();
                stepDateText.setText(chosen_date_s);
            }
        }
    }
    /**
     * Both panels reuse one header layout, so the same ids are looked up once under include1
     * (steps) and once under include2 (distance).
     */
    private void initSummaryViews(View fragmentView) {
        //bind the summary text views of the step and distance panels

        LinearLayout header =  (LinearLayout)fragmentView.findViewById(R.id.include1);
        stepTitleText = (TextView)header.findViewById(R.id.TV_title);
        stepSumText = (TextView)header.findViewById(R.id.TV_sum);
        stepAverageText = (TextView)header.findViewById(R.id.TV_average);
        stepDateText = (TextView)header.findViewById(R.id.TV_date);
        stepPeakText = (TextView)header.findViewById(R.id.TV_peak_value);
        LinearLayout header2 =  (LinearLayout)fragmentView.findViewById(R.id.include2);
        distanceTitleText = (TextView)header2.findViewById(R.id.TV_title);
        distanceSumText = (TextView)header2.findViewById(R.id.TV_sum);
        distanceAverageText = (TextView)header2.findViewById(R.id.TV_average);
        distanceDateText = (TextView)header2.findViewById(R.id.TV_date);
        distancePeakText = (TextView)header2.findViewById(R.id.TV_peak_value);
    }
    /**
     * Callers must first check that pedometerData is non-null; only updateDistanceSummary calls
     * this, and only in its branch with data.
     */
    private double getAverageDistance()
    {
        double b = 0;
        for(int i = 0; i < pedometerData.getItems().size();i++)
        {
            b = b + pedometerData.getItems().get(i).getDistance();
        }
        //average over the seven days of the week
        if(pedometerData.getItems().size() > 0)
        {
            // The divisor is always 7, whatever the item count. For example, two items of 2 km and
            // 3 km give 5 / 7, shown as 0.71. With no items, the sum of 0 is returned without
            // dividing.
            b = b / 7.0;
        }
        return b;
    }
    private void updateDistanceSummary(int chosen_date) {
        //alter the display message depending on which cell it is
        if (pedometerData == null)
        {
            this.distanceTitleText.setText(hostActivity.getString(R.string.sum_setp_month_and_sum_dist));
            String s = hostActivity.getString(R.string.average_setp_month)+ " " + "0km";
            distanceAverageText.setText(s);

            distanceSumText.setText("0km");
            distancePeakText.setText("0");
            if (chosen_date ==  distanceAdapter.getTodayPosition())
                distanceDateText.setText(hostActivity.getString(R.string.this_month));
            else
            {
                String chosen_date_s = distanceAdapter.getSelectedDate();
                distanceDateText.setText(chosen_date_s);
            }

        }else
        {

            this.distanceTitleText.setText(hostActivity.getString(R.string.sum_setp_month_and_sum_dist));
            // Two decimals with at least one integer digit, so 0.5 prints as 0.50 and 12.345
            // prints as 12.35 under the default rounding mode.
            DecimalFormat df = new DecimalFormat("#0.00");
            String av = df.format(getAverageDistance());
            String s = hostActivity.getString(R.string.average_setp_month)+ av + "km";
            distanceAverageText.setText(s);

            // Same column rule as the step panel: chosen_date must be 0 to 6.
            float chosen_data_position = distanceValues[0][chosen_date];
            distanceSumText.setText(df.format(chosen_data_position)+ "km");
            distancePeakText.setText(df.format(getMaxDistance())+ "km");
            if (chosen_date ==  distanceAdapter.getTodayPosition())
                distanceDateText.setText(hostActivity.getString(R.string.this_month));
            else
            {
                String chosen_date_s = distanceAdapter.getSelectedDate();
                distanceDateText.setText(chosen_date_s);
            }
        }
    }
    /**
     * Each call builds new adapters with shift 0, so a refresh discards any date a tap chose
     * before. The shifts restart from each adapter's selected index.
     */
    private void initWeekGrids(View fragmentView) {
        // set up the week date grids of the step and distance panels

        stepGrid = (GridView)fragmentView.findViewById(R.id.grid);
        stepAdapter = new WeekDateAdapter2(hostActivity,0);
        stepShift = stepAdapter.getSelectedIndex();
        stepGrid.setAdapter(stepAdapter);
        // Seven columns, one per day, matching the seven chart points.
        stepGrid.setNumColumns(7);
        stepGrid.setGravity( Gravity.TOP );
        stepGrid.setSelection(0);

        LinearLayout header2 =  (LinearLayout)fragmentView.findViewById(R.id.include2);
        // The distance grid is looked up inside include2 so that it is not mixed up with the step
        // grid, which shares the id grid.
        distanceGrid = (GridView)header2.findViewById(R.id.grid);
        distanceAdapter = new WeekDateAdapter2(hostActivity,0);
        distanceShift = distanceAdapter.getSelectedIndex();
        distanceGrid.setAdapter(distanceAdapter);
        distanceGrid.setNumColumns(7);
        distanceGrid.setGravity( Gravity.TOP );
        distanceGrid.setSelection(0);


    }
    /**
     * Falls back to app_main_color when the theme does not define theme_main_color.
     */
    private void loadThemeColor() {
        //theme set up
        TypedArray a = hostActivity.obtainStyledAttributes(new int[] { R.attr.theme_main_color });
        themeColor = a.getColor(0, hostActivity.getResources().getColor(R.color.app_main_color));
        // TypedArray is a pooled resource and must be recycled once the colour is read.
        a.recycle();
    }
    /**
     * Needs stepAdapter from initWeekGrids and themeColor from loadThemeColor, so it runs after
     * both.
     */
    private void initStepChart(View fragmentView) {
        //get a reference to our LineChartView
        LinearLayout header =  (LinearLayout)fragmentView.findViewById(R.id.include1);
        stepChart = (LineChartView)header.findViewById(R.id.line_chart);

        //generate the LineChartData stepChartData and set in to the LineChartView
        fillStepValues();
        generateStepData();

        stepChart.setViewportCalculationEnabled(false);
        stepChart.setZoomEnabled(false);
        stepChart.setOnValueTouchListener(new StepTouchListener());
        stepChart.setValueSelectionEnabled(true);


        // Highlights the point whose index matches the grid's selected day, so the chart and grid
        // start in step.
        stepChart.selectValue(new SelectedValue(0, stepAdapter.getSelectedIndex(), SelectedValue.SelectedValueType.NONE));
        // Set last, after the data is attached and automatic viewport calculation is off, so this
        // fixed window is the one shown.
        resetStepViewport();


    }
    /**
     * Requires rootView and hostActivity. The order matters: the views must be bound and the
     * adapters built before the summaries and charts use them.
     */
    private void refreshViews()
    {
        initSummaryViews(rootView);
        initWeekGrids(rootView);
        // Column 6, the last grid column, is the day shown at first.
        updateStepSummary(6);
        updateDistanceSummary(6);
        initStepChart(rootView);
        initDistanceChart(rootView);


    }
    private void initDistanceChart(View fragmentView) {
        //get a reference to our LineChartView
        LinearLayout header =  (LinearLayout)fragmentView.findViewById(R.id.include2);
        distanceChart = (LineChartView)header.findViewById(R.id.line_chart);

        //generate the LineChartData distanceChartData and set in to the LineChartView
        fillDistanceValues();
        generateDistanceData();

        distanceChart.setViewportCalculationEnabled(false);
        distanceChart.setZoomEnabled(false);

        distanceChart.setOnValueTouchListener(new DistanceTouchListener());
        distanceChart.setValueSelectionEnabled(true);


        distanceChart.selectValue(new SelectedValue(0, distanceAdapter.getSelectedIndex(), SelectedValue.SelectedValueType.NONE));
        resetDistanceViewport();
    }
    /**
     * Clears the array first, so days with no matching item plot as 0 and values from an earlier
     * response do not linger.
     */
    private void fillStepValues() {
        for(int j = 0; j < numberOfLines; j++){
            for(int k = 0; k < numberOfPoints; ++k){
                stepValues[j][k] = 0;
            }
        }
        if(pedometerData != null)
        {
            int size = pedometerData.getItems().size();
            // 00000 is an octal literal equal to 0, the same unshifted adapter that initWeekGrids
            // builds.
            WeekDateAdapter2 adapter = new WeekDateAdapter2(hostActivity,00000);
            String  titles[] = adapter.getMonthLabels(); //0 means no shift from today

            String lastest_date = "";
            // The i <= 7 bound lets up to eight items through, with indices 0 to 7.
            for(int i = 0; i < size && i <= 7; i ++ )
            {
                //get the month of the date being processed
                String current_month = pedometerData.getItems().get(i).getTime().split(" ")[0].split("-")[1];
                CharSequence day_of_week = "";
                //track the latest date seen
                if(lastest_date.compareTo(pedometerData.getItems().get(i).getTime()) < 0 )
                {
                    lastest_date = pedometerData.getItems().get(i).getTime();
                }

                // Reads the first seven labels, so getMonthLabels must return at least seven
                // non-empty strings.
                for(int j = 0; j < 7; j ++ )
                {
                    //compare against the first one or two characters of the title
                    day_of_week = (titles[j].length() < 2) ? (titles[j].subSequence(0,1)) : (titles[j].subSequence(0,2));

                    // The match is a substring test. With a label of "3", the fields "03" and "13"
                    // both match it, and the first matching column wins. When several items land
                    // in one column, the last one processed overwrites the others.
                    if(current_month.contains(day_of_week))
                    {
                        int step = pedometerData.getItems().get(i).getSteps();
                        //assign the steps of the current day in the loop to the respective day array element
                        stepValues[0][j] = step;

                        break;
                    }
                }
            }
        }

    }
    /**
     * Builds one point per column at x = j with the stored value as y, and replaces the chart's
     * data.
     */
    private void generateStepData() {
        List<Line> lines = new ArrayList<Line>();

        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, stepValues[i][j]));
            }

            Line line = new Line(values);
            line.setColor(themeColor);//all the lines use the same color
            // Line styling is shared with PedometerDayFragment so both screens draw lines alike.
            PedometerDayFragment.styleLineChart(line);
            lines.add(line);
        }

        stepChartData = new LineChartData(lines);
        // Both axes are removed, so the grid above the chart serves as the day labels.
        stepChartData.setAxisXBottom((Axis) null);
        stepChartData.setAxisYLeft(null);
        stepChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        stepChart.setLineChartData(stepChartData);
    }
    /**
     * Fixes the window from x 0 to 6 and from y 0 to the peak plus 100. For example, a peak of
     * 8000 gives a top of 8100, and with no data the top is 100.
     */
    private void resetStepViewport()
    {
        Viewport port = new Viewport(stepChart.getMaximumViewport());
        port.bottom = 0F;

        if(pedometerData == null)
            port.top = 100;
        else
            port.top = pedometerData.getPeak()+100;
        port.left = 0F;
        port.right = numberOfPoints - 1;
        stepChart.setMaximumViewport(port);
        stepChart.setCurrentViewport(port);
    }
    /**
     * Same matching as fillStepValues, storing distance instead of steps.
     */
    private void fillDistanceValues() {
        for(int j = 0; j < numberOfLines; j++){
            for(int k = 0; k < numberOfPoints; ++k){
                distanceValues[j][k] = 0;
            }
        }
        if(pedometerData != null)
        {
            int size = pedometerData.getItems().size();
            // Octal 00000 is 0, so the adapter is unshifted.
            WeekDateAdapter2 adapter = new WeekDateAdapter2(hostActivity,00000);
            String  titles[] = adapter.getMonthLabels(); //0 means no shift from today

            String lastest_date = "";
            // Up to eight items are read, with indices 0 to 7.
            for(int i = 0; i < size && i <= 7; i ++ )
            {
                //get the month of the date being processed
                String current_month = pedometerData.getItems().get(i).getTime().split(" ")[0].split("-")[1];
                CharSequence day_of_week = "";
                //track the latest date seen
                if(lastest_date.compareTo(pedometerData.getItems().get(i).getTime()) < 0 )
                {
                    lastest_date = pedometerData.getItems().get(i).getTime();
                }

                for(int j = 0; j < 7; j ++ )
                {
                    //compare against the first one or two characters of the title
                    day_of_week = (titles[j].length() < 2) ? (titles[j].subSequence(0,1)) : (titles[j].subSequence(0,2));

                    // Substring match against the label prefix. The first matching column wins,
                    // and a later item in the same column overwrites an earlier one.
                    if(current_month.contains(day_of_week))
                    {
                        double distance = pedometerData.getItems().get(i).getDistance();
                        //assign the distance of the current day in the loop to the respective day array element
                        distanceValues[0][j] = (float)(distance);

                        break;
                    }
                }
            }
        }

    }

    /**
     * Mirrors generateStepData for the distance chart, with one point per column and no axes.
     */
    private void generateDistanceData() {
        List<Line> lines = new ArrayList<Line>();

        for (int i = 0; i < numberOfLines; ++i) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j,  distanceValues[i][j]));
            }

            Line line = new Line(values);
            line.setColor(themeColor);//all the lines use the same color
            PedometerDayFragment.styleLineChart(line);

            lines.add(line);
        }

        distanceChartData = new LineChartData(lines);
        distanceChartData.setAxisXBottom((Axis) null);
        distanceChartData.setAxisYLeft(null);
        distanceChartData.setBaseValue(Float.NEGATIVE_INFINITY);
        distanceChart.setLineChartData(distanceChartData);
    }
    /**
     * The top is the largest distance plus 1 km. For example, a maximum of 4.25 gives 5.25, and
     * with no data it gives 1.
     */
    private void resetDistanceViewport()
    {
        Viewport port = new Viewport(distanceChart.getMaximumViewport());
        port.bottom = 0F;

        // The double goes through its string form into a Float, which yields the nearest float
        // value.
        port.top = Float.valueOf(String.valueOf(getMaxDistance()))+1;

        port.left = 0F;
        port.right = numberOfPoints - 1;
        distanceChart.setMaximumViewport(port);
        distanceChart.setCurrentViewport(port);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and hostActivity must be set before refreshViews, which reads both.
        rootView = inflater.inflate(R.layout.pedometer, container, false);
        hostActivity = getActivity();
        loadThemeColor();
        // Draws the zero state so the panels are filled while the request is pending.
        refreshViews();
        // Both callbacks rebuild every view through refreshViews, so any date chosen by a tap is
        // reset when the response arrives.
        PedometerDayFragment.fetchPedometerDay(3,"", CalendarAdapter.getDefaultDeadline(),hostActivity,new PedometerDayFragment.PedometerResultCallback() {

            @Override
            public void onSuccess(InquiryPMDataResp info) {
                pedometerData = info;
                refreshViews();
            }

            @Override
            public void onError(int errorCode, Throwable throwable) {
                // An error clears the data, so the panels fall back to the zero state.
                pedometerData = null;
                refreshViews();
            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each tap rebuilds the step grid's adapter and summary. The chart's data and viewport are
     * left as they are.
     */
    private class StepTouchListener implements LineChartOnValueSelectListener
    {

        @Override
        public void onValueSelected(int lineIndex, int valueIndex, PointValue value)
        {
            // The shift passed to the adapter is the tapped index minus the stored base. For
            // example, a base of 6 and a tap on point 4 give a shift of -2.
            stepShift = valueIndex - stepShift;
            stepAdapter = new WeekDateAdapter2(hostActivity,stepShift);
            // The adapter's today position replaces the shift, so the next tap is measured against
            // it.
            stepShift = stepAdapter.getTodayPosition();
            stepGrid.setAdapter(stepAdapter);
            // The adapter's selected index picks the stepValues column for the summary, so it must
            // be 0 to 6.
            int chosen_date =  stepAdapter.getSelectedIndex();
            updateStepSummary(chosen_date);
        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * Same handling as StepTouchListener, using the distance grid, adapter and shift state.
     */
    private class DistanceTouchListener implements LineChartOnValueSelectListener
    {
        @Override
        public void onValueSelected(int lineIndex, int valueIndex, PointValue value)
        {
            // The tapped index minus the stored base gives the shift. For example, a base of 6 and
            // a tap on point 2 give -4.
            distanceShift = valueIndex - distanceShift;
            distanceAdapter = new WeekDateAdapter2(hostActivity,distanceShift);
            // The distance adapter's today position becomes the base for the next tap on this chart.
            distanceShift = distanceAdapter.getTodayPosition();
            distanceGrid.setAdapter(distanceAdapter);
            int chosen_date =  distanceAdapter.getSelectedIndex();
            updateDistanceSummary(chosen_date);
        }

        @Override
        public void onValueDeselected() {

        }

    }

}
