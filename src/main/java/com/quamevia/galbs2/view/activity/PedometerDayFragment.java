/*
 * Shows a week of pedometer results as two line charts, one for steps and one for distance, each
 * paired with a seven-column week grid and a summary panel. onCreateView first draws everything
 * from zero-filled arrays, then posts a health inquiry through fetchPedometerDay. Its callback
 * stores the parsed response in pedometerData and calls refreshAll again; on success it also
 * writes the first item to a per-account cache file. refreshAll rebuilds the grids, the summary
 * bindings and both charts, each chart first filling its value array from pedometerData, and only
 * then updates the summaries, which read those arrays. Touching a chart point replaces that
 * chart's grid adapter and rewrites its summary.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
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
import com.quamevia.galbs2.request.DualNamePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.entity.InquiryHealthDataResp;
import com.quamevia.galbs2.entity.InquiryPMDataResp;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FileCacheUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter3;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class PedometerDayFragment extends BaseFragment {

    /**
     * Captured from getActivity() in onCreateView and used for strings, theme attributes and
     * adapter construction; loadThemeColor, refreshAll and both summaries read it, so it must be
     * set before they run.
     */
    private Activity activity;

    private GridView firstGrid = null;

    private GridView secondGrid = null;

    private LineChartView firstChart = null;

    private LineChartView secondChart = null;

    private LineChartData firstChartData = null;

    private LineChartData secondChartData = null;

    private LineChartOnValueSelectListener firstChartListener = null;

    private LineChartOnValueSelectListener secondChartListener = null;

    /**
     * Read once by loadThemeColor and applied to every line that both chart builders create.
     */
    private int themeColor;

    private int lineSum = 1;

    /**
     * Number of lines per chart and first dimension of stepValues and distanceValues; the arrays
     * take their size from its initial value when the fragment is constructed, and the summaries
     * only ever read row 0.
     */
    private int seriesCount = 1;

    // 图表显示的天数
    private int dayCount = 7;

    // 每一个星期7天，每天最多有seriesCount个数据
    float[][] stepValues = new float[seriesCount][dayCount];

    // 专门绘制距离线图的数组
    float[][] distanceValues = new float[seriesCount][dayCount];

    private ValueShape chartShape = ValueShape.CIRCLE;

    // 第一个GridView列表当前选中的单元
    private int firstSelectedIndex = 0;

    // 第二个GridView列表当前选中的单元
    private int secondSelectedIndex = 0;

    /**
     * Text views of the step summary panel inside include1; bindSummaryViews reassigns them on
     * every refreshAll.
     */
    private TextView firstTitle = null , firstSum = null, firstAverage = null, firstDate = null;
    private TextView firstPeak = null;
    /**
     * Text views of the distance summary panel inside include2, reassigned on every refreshAll
     * like the step panel's.
     */
    private TextView secondTitle = null , secondSum = null, secondAverage = null, secondDate = null;
    private TextView secondPeak = null;

    /**
     * Week-date adapter behind firstGrid. initGrids replaces it on each refresh and the chart
     * listener replaces it on each touch; updateStepSummary reads its first-day offset and
     * selected date text.
     */
    private WeekDateAdapter3 firstAdapter = null;

    private WeekDateAdapter3 secondAdapter = null;

    // 计步器查询返回的数据
    private InquiryPMDataResp pedometerData = null;

    /**
     * 第一个折线图的选值监听，刷新第一个Grid和步数统计区
     */
    private class FirstGridSelectListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            // The value handed to the new adapter is the touched point minus the index stored by
            // the previous selection (the adapter's selected index after a refresh, its first-day
            // offset after a touch); e.g. a stored 3 and a touch on point 5 passes 2.
            firstSelectedIndex = pointIndex - firstSelectedIndex;

            // 重新创建一个GridView适配器
            firstAdapter = new WeekDateAdapter3(activity ,  firstSelectedIndex);

            // Stores the new adapter's first-day offset so the next touch is measured from it.
            firstSelectedIndex = firstAdapter.getFirstDayOffset();

            // Only the grid is redrawn with the new adapter; the chart data stays as built.
            firstGrid.setAdapter(firstAdapter);

            // 更新头部的统计信息
            updateStepSummary(firstAdapter.getSelectedIndex());
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Inflated pedometer layout; refreshAll looks up every grid, chart and panel inside it, so it
     * must be assigned before the first refresh and before the network callback fires.
     */
    private View rootView;

    /**
     * Largest distance among all response items, scanning every item rather than only the charted
     * week. It starts at 0.0, so it returns 0.0 when pedometerData is null, the item list is
     * empty, or no distance is positive. It feeds the distance viewport top and the peak label.
     */
    private double maxDistance() {
        double maxDis = 0.0;
        if (pedometerData != null) {
            for (int i = 0; i < pedometerData.getItems().size(); i++) {
                if (maxDis < pedometerData.getItems().get(i).getDistance()) {
                    maxDis = pedometerData.getItems().get(i).getDistance();
                }
            }
        }

        return maxDis;
    }

    /**
     * 更新统计区的信息
     * @param index 选中单元的序号 0~6
     */
    private void updateStepSummary(int index) {
        // index selects the column of stepValues shown as the day's sum, so it must lie in 0..6.
        // With no data every figure reads zero; otherwise the average and peak come straight from
        // the response and only the sum depends on index. In both branches the date label says
        // today when index equals the adapter's first-day offset, and otherwise shows the
        // adapter's selected date text.
        if (pedometerData == null) {
            firstTitle.setText(activity.getString(R.string.sum_setp_day));
            String noData = activity.getString(R.string.average_setp_day) + " 0" + activity.getString(R.string.step);
            firstAverage.setText(noData);
            noData = "0" + activity.getString(R.string.step);
            firstSum.setText(noData);
            noData = "0";
            firstPeak.setText(noData);
            if (index == firstAdapter.getFirstDayOffset()) {
                noData = activity.getString(R.string.today);
                firstDate.setText(noData);
            } else {
                noData = firstAdapter.getSelectedDateText();
                firstDate.setText(noData);
            }
        } else {
            firstTitle.setText(activity.getString(R.string.sum_setp_day));
            String averageStr = activity.getString(R.string.average_setp_day) + String.valueOf(pedometerData.getAverage()) + activity.getString(R.string.step);
            firstAverage.setText(averageStr);

            // Reads whatever is currently in stepValues. During refreshAll, this runs after
            // fillStepValues, so it shows the freshly filled values.
            String sumStr = String.valueOf((int)stepValues[0][index]) + activity.getString(R.string.step);
            // The float is truncated to int, e.g. 1234.0 shows as 1234 followed by the step unit.
            firstSum.setText(sumStr);

            sumStr = String.valueOf(pedometerData.getPeak());
            firstPeak.setText(sumStr);

            if (index == firstAdapter.getFirstDayOffset()) {
                sumStr = activity.getString(R.string.today);
                firstDate.setText(sumStr);
            } else {
                String dateStr = firstAdapter.getSelectedDateText();
                firstDate.setText(dateStr);
            }
        }
    }

    /**
     * 提供当前组别、姓名与回调的静态方法，异步请求计步器记录，完成之后在回调中实现刷新Fragment的界面
     *
     * @param groupID
     * @param companionUID
     * @param name
     * @param context
     * @param callback
     */
    public static void fetchPedometerDay(
        int groupID, String companionUID, String name, final Context context, final PedometerResultCallback callback) {
        // Builds the request header for the health module's pedometer-result inquiry;
        // DualNamePacket then carries group, companion and name, and its writer serializes
        // everything into the raw POST body.
        RequestInfo reqInfo = new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH,
            ProtocolConstants.Command.HEALTH_PEDOMETER_RESULT_INQUIRE);
        DualNamePacket packet = new DualNamePacket(groupID, companionUID, name, reqInfo);
        byte[] data = packet.newWriter().toByteArray();

        ByteArrayEntity postEntity = new ByteArrayEntity(data);

        // The byte entity is posted to the url_health_manager string resource; the reply is
        // handled as text and parsed as JSON in onSuccess.
        HttpHelper.post(context,
            context.getResources().getString(R.string.url_health_manager),
            postEntity, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseBody, Throwable error) {
                    // Transport or HTTP failures toast here and pass the status code and error on,
                    // leaving the caller's onError to decide how to redraw.
                    ToastUtils.showToast(context, R.string.network_exception);
                    callback.onError(statusCode, error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseBody) {
                    try {
                        InquiryPMDataResp response = GsonHelper.fromJson(
                            responseBody, InquiryPMDataResp.class);

                        int stateCode = response.getState();

                        // Any state other than 1 shows two toasts, a generic one and one that
                        // ErrorCodeHandler maps from the code, and calls neither callback method,
                        // so the caller's view stays as it was.
                        if (1 != stateCode) {
                            ToastUtils.showToast(context, context.getString(R.string.get_pedometer_failure));
                            ErrorCodeHandler.showErrorToast(context,
                                "tcd.galbs.view.activity/FragmentPedometerDay", stateCode);
                        } else {
                            // Only responses with state 1 reach onSuccess.
                            callback.onSuccess(response);
                        }
                    } catch (Exception exception) {
                        // Parse errors, a null response, and exceptions thrown inside onSuccess
                        // all end up here and are reported with code 1.
                        callback.onError(1, exception);
                    }
                }
            });
    }

    /**
     * Result contract of fetchPedometerDay: onSuccess receives only responses with state 1, and
     * onError receives the HTTP status on transport failure or code 1 when parsing or the success
     * callback throws.
     */
    public interface PedometerResultCallback {
        public void onSuccess(InquiryPMDataResp response);

        public void onError(int code, Throwable error);
    }

    /**
     * 用一段程序把两个概要信息共享区配置好
     *
     * @param view
     */
    private void bindSummaryViews(View view) {
        // Both panels use one included layout with identical ids, so each id is resolved inside
        // include1 and include2 separately; a lookup from the root would find only the first
        // panel's copy.
        LinearLayout first = (LinearLayout)view.findViewById(R.id.include1);
        firstTitle = (TextView)first.findViewById(R.id.TV_title);
        firstSum = (TextView)first.findViewById(R.id.TV_sum);
        firstAverage = (TextView)first.findViewById(R.id.TV_average);
        firstDate = (TextView)first.findViewById(R.id.TV_date);
        // 概要图形右侧的峰值文本话框
        firstPeak = (TextView)first.findViewById(R.id.TV_peak_value);

        LinearLayout second = (LinearLayout)view.findViewById(R.id.include2);
        secondTitle = (TextView)second.findViewById(R.id.TV_title);
        secondSum = (TextView)second.findViewById(R.id.TV_sum);
        secondAverage = (TextView)second.findViewById(R.id.TV_average);
        secondDate = (TextView)second.findViewById(R.id.TV_date);
        // 概要图形右侧的峰值文本话框
        secondPeak = (TextView)second.findViewById(R.id.TV_peak_value);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Results from started activities are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.pedometer, container, false);

        activity = getActivity();

        // 加载定制的主题颜色
        loadThemeColor();

        // 两个GridView和对应的统计区
        refreshAll();

        // 联网请求计步器的详细统计数据
        fetchPedometerDay(1,
            "",
            CalendarAdapter.getDefaultDeadline(), activity,
            new PedometerResultCallback() {
                // Clears any earlier data so the redraw shows zeros. This also runs when
                // refreshAll inside onSuccess throws, since fetchPedometerDay turns that exception
                // into onError with code 1.
                @Override
                public void onError(int code, Throwable error) {
                    pedometerData = null;
                    refreshAll();

                    ToastUtils.showToast(activity, R.string.network_exception);
                }

                // The response is stored in the field before refreshAll, because every fill,
                // viewport and summary method reads pedometerData rather than a parameter.
                @Override
                public void onSuccess(final InquiryPMDataResp response) {
                    // 回调中获得的计步器详细统计数据
                    pedometerData = response;

                    refreshAll();
                    // 将详细数据转存到文件中
                    savePedometerDataToFile();
                }
            });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 将详细数据转存到文件中
     */
    private void savePedometerDataToFile() {
        // Caches only the first item of the response as a health record; nothing is written when
        // the data is missing, the list is empty, or that item is null.
        if (pedometerData != null && pedometerData.getItems().size() != 0) {
            // 取列表中的第一条数据，注意要加判断，避免数组越界
            InquiryPMDataResp.PDInfo info = pedometerData.getItems().get(0);

            if (info != null) {
                // 数据文件所在的目录
                String dataPath = SettingsStore.getInstance().getAccount();
                // 将得到的计步器数据写入到计步器专用的数据文件中
                try {
                    InquiryHealthDataResp healthResp = new InquiryHealthDataResp();
                    InquiryHealthDataResp.HealthDataInfo healthInfo = healthResp.new HealthDataInfo();
                    // The record reuses the item's time and step count, while data type 1 and
                    // status 1 are fixed for every record written here.
                    healthInfo.setTime(info.getTime());
                    healthInfo.setDataType(1);
                    healthInfo.setValue(info.getSteps());
                    healthInfo.setStatus(1);

                    // The account prefixes the file name, as HealthListAdapter reads it back.
                    FileCacheUtils.writeHealthData(
                        dataPath + "health_pd_data.xml",healthInfo, getActivity());

                } catch (IOException exception) {
                    // A write failure is only printed; the charts are already drawn from memory,
                    // so the fragment carries on.
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化两个GridView共享区
     * @param view
     */
    private void initGrids(View view) {
        // 初始化第一个Grid
        firstGrid = (GridView)view.findViewById(R.id.grid);
        // 创建一个GridView专用的星期日期Adapter
        firstAdapter = new WeekDateAdapter3(activity, 0);

        // Fresh adapters reset both selections, so each refresh discards whatever day the user had
        // touched.
        firstSelectedIndex = firstAdapter.getSelectedIndex();

        firstGrid.setAdapter(firstAdapter);
        firstGrid.setNumColumns(7); // '7' stands for 7 days in a week
        firstGrid.setGravity(Gravity.TOP);
        // Keeps the grid scrolled to its first cell after the adapter swap.
        firstGrid.setSelection(0);

        // 初始化第二个Grid
        LinearLayout rootItem = (LinearLayout)view.findViewById(R.id.include2);
        // The second grid shares the id R.id.grid, so it is looked up inside include2; the first
        // grid's lookup from the root resolves to the first match in the layout.
        secondGrid = (GridView)rootItem.findViewById(R.id.grid);
        secondAdapter = new WeekDateAdapter3(activity, 0);

        secondSelectedIndex = secondAdapter.getSelectedIndex();

        secondGrid.setAdapter(secondAdapter);
        secondGrid.setNumColumns(7); // '7' stands for 7 days in a week
        secondGrid.setGravity(Gravity.TOP);
        secondGrid.setSelection(0);
    }

    /**
     * 初始化第一个折线图，并且赋值给firstChart
     * @param view
     */
    private void initFirstChart(View view) {

        LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.include1);
        // Order matters: the array is filled before the chart data is built from it, and viewport
        // calculation is turned off so that the fixed bounds set by setFirstViewport are kept.
        firstChart = (LineChartView)itemLayout.findViewById(R.id.line_chart);

        // 把步数数据填入图形数组
        fillStepValues();

        // 生成折线图需要的几个参数和样式
        buildFirstChartData();

        // 关闭视图范围的自动计算
        firstChart.setViewportCalculationEnabled(false);

        // 不允许对chart进行缩放
        firstChart.setZoomEnabled(false);
        // 选中数值时刷新Grid
        firstChart.setOnValueTouchListener(new FirstGridSelectListener());

        // 允许在图表中选取值
        firstChart.setValueSelectionEnabled(true);
        // 选中当前选中日期对应的点
        firstChart.selectValue(new SelectedValue(0, firstAdapter.getSelectedIndex(), SelectedValue.SelectedValueType.NONE));

        // Sets both the maximum and the current viewport to x 0..6, so all seven points fit; with
        // zoom off the user cannot change that range.
        setFirstViewport();

    }

    /**
     * 重置所有的图表信息
     */
    private void refreshAll() {
        // 两个GridView和对应的统计区
        initGrids(rootView);
        // Grids must be rebuilt before the charts, because both chart initializers select the
        // point at each new adapter's selected index; bindSummaryViews must run before the summary
        // updates that write to those views.
        bindSummaryViews(rootView);

        // 两个图表的基础信息
        initFirstChart(rootView);
        initSecondChart(rootView);

        // Summaries always start on today's position, whatever was selected before the refresh.
        // They run after the charts have filled the step and distance arrays.
        updateStepSummary(firstAdapter.getFirstDayOffset());
        updateDistanceSummary(secondAdapter.getFirstDayOffset());
    }

    /**
     * Mirrors initFirstChart for distance: it fills distanceValues, builds the chart data, wires
     * SecondGridSelectListener, selects the adapter's day and fixes the viewport from maxDistance.
     */
    private void initSecondChart(View view) {
        LinearLayout itemLayout = (LinearLayout)view.findViewById(R.id.include2);
        secondChart = (LineChartView)itemLayout.findViewById(R.id.line_chart);

        fillDistanceValues();

        // 生成折线图需要的几个参数和样式
        buildSecondChartData();

        // 关闭视图范围的自动计算
        secondChart.setViewportCalculationEnabled(false);

        // 不允许对chart进行缩放
        secondChart.setZoomEnabled(false);
        // 选中数值时刷新Grid
        secondChart.setOnValueTouchListener(new SecondGridSelectListener());

        // 允许在图表中选取值
        secondChart.setValueSelectionEnabled(true);
        // 选中当前选中日期对应的点
        secondChart.selectValue(new SelectedValue(0, secondAdapter.getSelectedIndex(), SelectedValue.SelectedValueType.NONE));
        // 调整显示区域
        setSecondViewport();
    }

    /**
     * 把计步器的数据转化成图形数据
     */
    private void fillStepValues() {
        // 在文件读写或请求都失败的情况，全部使用0填充折线图点
        for (int j = 0; j < seriesCount; j++) {
            // Zeroing first keeps days without a record at 0 and clears values left from an
            // earlier refresh, e.g. after onError sets pedometerData to null.
            for (int k = 0; k < dayCount; k++) {
                stepValues[j][k] = 0;
            }
        }

        if (pedometerData != null) {
            // 借用一个适配器来获取本周七天的日期
            WeekDateAdapter3 adapter = new WeekDateAdapter3(activity, 0);
            // getDayNumbers gives one day-of-month string per grid column; items are matched to
            // columns by exact string equality, so a day "05" only matches a column holding "05"
            // and not "5".
            String [] daysOfWeek = adapter.getDayNumbers();
            String maxTime = "";
            // 对每一个计步器数据单元

            for (int i = 0, n = pedometerData.getItems().size(); i < n && i <= 7; i++) {
                // 取出日期中的日
                String dayOfWeek = pedometerData.getItems().get(i).getTime().
                    split(" ")[0].split("-")[2];
                // 记录最新数据的时间
                if (maxTime.compareTo(pedometerData.getItems().get(i).getTime()) < 0) {
                    maxTime = pedometerData.getItems().get(i).getTime();
                }
                // 按位置归类到图形数据中，本周每一天对应一个下标
                for (int j = 0; j < 7; j++) {
                    // Only the first eight items are examined (i runs 0..7). The day is the third
                    // dash-separated field of the part before the first space, and a time without
                    // that shape throws and ends the refresh. An item whose day is not in the
                    // current week is dropped, and a later item with the same day overwrites an
                    // earlier one.
                    if (daysOfWeek[j].equals(dayOfWeek)) {
                        int step = pedometerData.getItems().get(i).getSteps();
                        // Only row 0 is ever written, matching the single series.
                        stepValues[0][j] = step;
                        break;
                    }
                }
            }
        }
    }

    /**
     * One line per series, with x as the column index 0..6 and y as the step count, so point
     * indices seen by the touch listener line up with grid columns and with the summary's array
     * index.
     */
    private void buildFirstChartData() {
        List<Line> lines = new ArrayList<Line>();
        // 每条折线对应一组数据
        for (int i = 0; i < seriesCount; i++) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < dayCount; j++) {
                values.add(new PointValue(j, stepValues[i][j]));
            }

            Line line = new Line(values);
            line.setColor(themeColor);
            styleLineChart(line);
            lines.add(line);
        }

        firstChartData = new LineChartData(lines);
        firstChartData.setAxisXBottom((Axis) null);
        firstChartData.setAxisYLeft(null);
        firstChartData.setBaseValue(Float.NEGATIVE_INFINITY);

        // 第一次 设置FirstChart
        firstChart.setLineChartData(firstChartData);
    }

    private void loadThemeColor() {
        TypedArray  typedArray = this.activity.obtainStyledAttributes(new int[] {
            R.attr.theme_main_color
        });
        // getColor falls back to app_main_color when the current theme does not define
        // theme_main_color.
        themeColor = typedArray.getColor(0, this.activity.getResources().getColor(R.color.app_main_color));
        // Returns the TypedArray to its pool so it is not held past this call.
        typedArray.recycle();
    }

    /**
     * 设置上半部分图表的最大峰值最小谷值和显示天数
     */
    private void setFirstViewport() {

        // The y range is 0 to 100 with no data, otherwise the response's peak plus 100, e.g. a
        // peak of 8000 gives a top of 8100, so the highest point sits below the edge; x spans 0 to
        // dayCount - 1 = 6, one unit per day.
        Viewport viewport = new Viewport(firstChart.getMaximumViewport());

        viewport.bottom = 0F;

        if (pedometerData == null) {
            viewport.top = 100F;
        } else {
            viewport.top = pedometerData.getPeak() + 100;
        }

        viewport.left = 0F;
        viewport.right = dayCount - 1;

        firstChart.setMaximumViewport(viewport);
        firstChart.setCurrentViewport(viewport);
    }

    /**
     * 把下半部分图形使用的数据准备好
     */
    private void fillDistanceValues() {
        // 在文件读写或请求都失败的情况，全部使用0填充折线图点
        for (int j = 0; j < seriesCount; j++) {
            for (int k = 0; k < dayCount; k++) {
                distanceValues[j][k] = 0;
            }
        }

        // Same matching rules as fillStepValues (first eight items, exact day string, last write
        // wins), but each item's distance is stored, narrowed from double to float.
        if (pedometerData != null) {
            // 借用一个适配器来获取本周七天的日期

            WeekDateAdapter3 adapter = new WeekDateAdapter3(activity, 0);
            String [] daysOfWeek = adapter.getDayNumbers();

            String maxTime = "";

            // 对每一个计步器数据单元
            for (int i = 0, n = pedometerData.getItems().size(); i < n && i <= 7; i++) {
                // 取出日期中的日
                String dayOfWeek = pedometerData.getItems().get(i).getTime().
                    split(" ")[0].split("-")[2];
                // 记录最新数据的时间
                if (maxTime.compareTo(pedometerData.getItems().get(i).getTime()) < 0) {
                    maxTime = pedometerData.getItems().get(i).getTime();
                }
                // 按位置归类到图形数据中，本周每一天对应一个下标
                for (int j = 0; j < 7; j++) {
                    if (daysOfWeek[j].equals(dayOfWeek)) {
                        double distance = pedometerData.getItems().get(i).getDistance();
                        distanceValues[0][j] = (float) distance;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same as buildFirstChartData except that it plots distanceValues and sets a two-decimal
     * formatter on each line.
     */
    private void buildSecondChartData() {
        List<Line> lines = new ArrayList<Line>();
        // 每条折线对应一组数据
        for (int i = 0; i < seriesCount; i++) {
            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < dayCount; j++) {
                values.add(new PointValue(j, distanceValues[i][j]));
            }

            Line line = new Line(values);
            line.setColor(themeColor);
            line.setFormatter(new SimpleLineChartValueFormatter(2));
            styleLineChart(line);
            lines.add(line);
        }

        secondChartData = new LineChartData(lines);
        secondChartData.setAxisXBottom((Axis) null);
        secondChartData.setAxisYLeft(null);
        secondChartData.setBaseValue(Float.NEGATIVE_INFINITY);

        // 第一次 设置SecondChart
        secondChart.setLineChartData(secondChartData);
    }

    /**
     * 设置下半部分图表的最大峰值最小谷值和显示天数
     */
    private void setSecondViewport() {
        // maxDistance's double becomes a float through String.valueOf and Float.valueOf, giving a
        // top of, e.g., 4.5 for a largest distance of 3.5 and a top of 1 when there is no data.
        Viewport viewport = new Viewport(secondChart.getMaximumViewport());

        viewport.bottom = 0F;
        // 顶部比最大距离高出1
        viewport.top = Float.valueOf(String.valueOf(maxDistance())) + 1F;
        viewport.left = 0F;
        viewport.right = dayCount - 1;

        secondChart.setMaximumViewport(viewport);
        secondChart.setCurrentViewport(viewport);
    }

    /**
     * 设置折线的统一样式
     */
    static public void styleLineChart(Line line) {
        // Shared by both charts: straight segments, circle points of radius 5, and labels only on
        // the selected point, so the selectValue call in each chart initializer decides which
        // value is printed; labels show two decimal places.
        line.setCubic(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setShape(ValueShape.CIRCLE);
        line.setPointRadius(5);
        line.setFormatter(new SimpleLineChartValueFormatter(2));
    }

    /**
     * 得到平均近7天的运动距离
     *
     * @return
     */
    private double averageDistance() {
        // 求得7天总计的运动距离
        double totalDis = 0.0;
        // Requires pedometerData to be non-null, which holds because updateDistanceSummary calls
        // it only in its data branch. It sums every item's distance, not only the charted week,
        // and divides by 7 whatever the item count, e.g. three items totaling 6.3 km give 0.90; an
        // empty list returns 0.0.
        for (int i = 0; i < pedometerData.getItems().size(); i++) {
            totalDis += pedometerData.getItems().get(i).getDistance();
        }

        // 平均距离
        if (pedometerData.getItems().size() > 0) {
            totalDis /= 7;
        }

        return totalDis;
    }

    /**
     * 更新下部第二个统计区的信息
     * 同步更新距离的概要区信息
     * @param index
     */
    private void updateDistanceSummary(int index) {
        // Distance counterpart of updateStepSummary: index reads distanceValues[0][index] and must
        // lie in 0..6. In the no-data branch the sum and peak show a bare 0 without unit; the date
        // label follows the same today rule as the step panel.
        if (pedometerData == null) {
            secondTitle.setText(activity.getString(R.string.sum_setp_day_and_sum_dist));
            String noData = activity.getString(R.string.average_setp_day) + "0 ";
            secondAverage.setText(noData);

            noData = "0";
            secondSum.setText(noData);

            noData = "0";
            secondPeak.setText(noData);
            if (index == secondAdapter.getFirstDayOffset()) {
                noData = activity.getString(R.string.today);
                secondDate.setText(noData);
            } else {
                noData = secondAdapter.getSelectedDateText();
                secondDate.setText(noData);
            }
        } else {
            secondTitle.setText(activity.getString(R.string.sum_setp_day_and_sum_dist));

            // 求取平均公里数系列字符串
            DecimalFormat df = new DecimalFormat("#0.00");
            // The pattern #0.00 always prints two decimals and at least one integer digit, e.g.
            // 0.5 becomes 0.50 and 1.237 becomes 1.24.
            String dis = df.format(averageDistance());
            String averageStr = activity.getString(R.string.average_setp_day) + dis + "km";
            secondAverage.setText(averageStr);

            float dat = distanceValues[0][index];
            String dqstr = df.format(dat);
            String sumStr = dqstr + "km";
            secondSum.setText(sumStr);

            // 更新峰值的概要图形信息
            sumStr = df.format(maxDistance()) + "km";
            // The peak is the largest distance across all response items, the same value
            // setSecondViewport raises by 1 for the chart top.
            secondPeak.setText(sumStr);

            if (index == secondAdapter.getFirstDayOffset()) {
                sumStr = activity.getString(R.string.today);
                secondDate.setText(sumStr);
            } else {
                String dateStr = secondAdapter.getSelectedDateText();
                secondDate.setText(dateStr);
            }
        }
    }

    /**
     * 第二个折线图的选值监听，刷新第二个Grid和距离统计区
     */
    private class SecondGridSelectListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            // Same index arithmetic as the step chart's listener, using secondSelectedIndex; the
            // step grid and its summary are left untouched.
            secondSelectedIndex = pointIndex - secondSelectedIndex;

            // 重新创建一个GridView适配器
            secondAdapter = new WeekDateAdapter3(activity,  secondSelectedIndex);

            secondSelectedIndex = secondAdapter.getFirstDayOffset();

            // Only the distance grid is redrawn; updateDistanceSummary then reads the new
            // adapter's selected index, which must be a valid column 0..6.
            secondGrid.setAdapter(secondAdapter);

            // 更新距离的统计信息
            updateDistanceSummary(secondAdapter.getSelectedIndex());
        }

        @Override
        public void onValueDeselected() {
        }
    }
}
