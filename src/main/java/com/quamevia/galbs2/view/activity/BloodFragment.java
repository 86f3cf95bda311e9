/*
 * Shows one day of blood pressure and heart-rate readings from a health service as header texts
 * and two charts, one point per hour. onCreateView hides the data layouts and calls
 * requestBloodData, which posts a binary request and parses the JSON reply. Its
 * BloodInquiryCallback then passes either the reply or null to showBloodData. showBloodData fills
 * four shared 24-slot lists through fillBloodData before either chart is drawn, because both chart
 * methods read those lists. A null reply gives the same layout with zero header values and no
 * plotted points.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.entity.InquiryBloodDataResp;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.RouteNamePacket;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ToastUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYValueSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * Fragment whose views and hourly lists are filled only after the asynchronous reply started in
 * onCreateView arrives.
 */
public class BloodFragment extends BaseFragment {

	/**
	 * Set in onCreateView and used for strings and toasts. Code that runs before onCreateView must
	 * not rely on it.
	 */
	private Activity hostActivity;
	private View rootView;

	/**
	 * Both grids are looked up and hidden by bindGridViews each time data is shown.
	 */
	private GridView mainGrid = null;
	private GridView subGrid = null;
	private TextView peakText = null;
	private TextView newValueText = null;
	private TextView dateText = null;
	private TextView periodPeakText = null;

	private TextView hrTitleText = null;
	private TextView hrPeakText = null;
	private TextView hrNewValueText = null;
	private TextView hrDateText = null;
	private TextView hrPeriodPeakText = null;

	/**
	 * Each list has one slot per hour of the day, index 0 to 23, so index 7 holds the 07:xx
	 * reading. -300 marks an hour with no reading; it lies far below every plotted axis value, so
	 * those points never appear.
	 */
	List<Integer> dbpMinList = new ArrayList<Integer>();
	List<Integer> sbpMaxList = new ArrayList<Integer>();
	List<Integer> hRateMinList = new ArrayList<Integer>();
	List<Integer> hRateMaxList = new ArrayList<Integer>();

	/**
	 * 请求血压数据。
	 */
	public static void requestBloodData(int QueryType, String BeginTimeStr, String EndTimeStr, final Context context,
			final BloodInquiryCallback callback) {

		/*
		 * 构建 Request
		 */
		RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.HEALTH, ProtocolConstants.Command.HEALTH_BLOOD_INQUIRE);
		// The query type, begin and end strings are carried in the packet together with the module
		// and command ids from requestInfo.
		RouteNamePacket packet = new RouteNamePacket(QueryType, BeginTimeStr, EndTimeStr, requestInfo);
		// ////发送请求部分。
		byte[] data = packet.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		String baseUrl = context.getResources().getString(R.string.url_health_manager);
		// Both handler methods call the callback exactly once per request, after their own failure
		// toast where there is one.
		HttpHelper.post(context, baseUrl, entity, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				// 提示失败
				ToastUtils.showToast(context, context.getString(R.string.get_blood_failure));

				// statusCode here is whatever the HTTP layer reports for the failed call.
				callback.onRequestFailed(statusCode, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// 处理数据
				try {

					// A malformed body, a null result or null items throws inside this try, and
					// the catch below reports it as a failure.
					InquiryBloodDataResp resp = GsonHelper.fromJson(responseBody, InquiryBloodDataResp.class);

					int code = resp.getState();
					// A state other than 1 only adds toasts. The reply still goes on to
					// onRequestSucceeded, so callers must check getState themselves, as
					// onCreateView does.
					if (1 != code) {
						ToastUtils.showToast(context, context.getString(R.string.get_blood_failure));
						// 根据错误代码输出错误提示
						ErrorCodeHandler.showErrorToast(context, "tcd.galbs.view.activity/FragmentPedometerDay", code);
					}

					// Items are sorted in their natural order before delivery. fillBloodData takes
					// the last item's time as the time shown in both headers.
					Collections.sort(resp.getItems());
					// The callback runs inside the try. An exception thrown while it draws the
					// views is also caught below and turns into onRequestFailed(1, ex).
					callback.onRequestSucceeded(resp);
				} catch (Exception ex) {
					ToastUtils.showToast(context, context.getString(R.string.get_blood_failure));
					// Code 1 marks a local parse or processing error rather than an HTTP status.
					callback.onRequestFailed(1, ex);
				}
			}
		});
	}

	/**
	 * Plots hRateMaxList as a scatter chart inside the chart container of the included heart-rate
	 * block. The hour index i is drawn at x = i + 1.
	 */
	private void drawHeartRateChart(final Context context, View rootView) {
		LinearLayout chartLayout = (LinearLayout) rootView.findViewById(R.id.include2);
		chartLayout = (LinearLayout) chartLayout.findViewById(R.id.chart);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYValueSeries normalSeries = new XYValueSeries(hostActivity.getString(R.string.hr_normal));
		XYValueSeries abnormalSeries = new XYValueSeries(hostActivity.getString(R.string.hr_abnormal));
		int count = hRateMaxList.size();
		for (int i = 0; i < count; i++) {
			int hrValue = hRateMaxList.get(i);
			// Readings above 100 or below 60 go to the red series, and 60 to 100 inclusive to the
			// green one. For example, 110 at index 8 is plotted red at x = 9 while green gets -300
			// there. Empty slots (-300) are below 60, so both series hold -300 and nothing is
			// visible.
			if (hrValue > 100 || hrValue < 60) {
				abnormalSeries.add(Float.valueOf(i + 1).floatValue(), hrValue, i + 1);
				normalSeries.add(Float.valueOf(i + 1).floatValue(), -300, i + 1);
			} else {
				normalSeries.add(Float.valueOf(i + 1).floatValue(), hrValue, i + 1);
				abnormalSeries.add(Float.valueOf(i + 1).floatValue(), -300, i + 1);
			}
		}

		// Series order must match the renderer order below: series 0 (normal) uses r1 green,
		// series 1 (abnormal) uses r2 red.
		dataset.addSeries(normalSeries);
		dataset.addSeries(abnormalSeries);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GraphicalView gv = (GraphicalView) v;
				// The selection is null when the tap is not within the selectable buffer of a
				// point. Only a selected point's y value is toasted.
				SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
				double[] xy = null;

				if (seriesSelection != null) {
					xy = new double[] { seriesSelection.getXValue(), seriesSelection.getValue() };
					ToastUtils.showToast(context, xy[1] + "");
				}
			}
		};
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setAxisTitleTextSize(16);
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(20);
		mRenderer.setLegendTextSize(20);
		mRenderer.setMargins(new int[] { 20, 60, 15, 0 });
		// Alpha 0 makes the margin area fully transparent, so the red components have no visible
		// effect.
		mRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));

		XYSeriesRenderer r1 = new XYSeriesRenderer();
		r1.setColor(Color.GREEN);
		r1.setPointStyle(PointStyle.CIRCLE);
		r1.setPointStrokeWidth(8);
		mRenderer.addSeriesRenderer(r1);

		XYSeriesRenderer r2 = new XYSeriesRenderer();
		r2.setColor(Color.RED);
		r2.setPointStyle(PointStyle.CIRCLE);
		r2.setPointStrokeWidth(8);
		mRenderer.addSeriesRenderer(r2);

		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setClickEnabled(true);
		// A tap within 30 px of a point counts as selecting it.
		mRenderer.setSelectableBuffer(30);

		TemperatureWeekFragment.applyAxisStyle(mRenderer, "", "", "", 0.5, 24.5, 20, 120, Color.GRAY, Color.LTGRAY);
		// Automatic x labels are turned off. Only x = 1, 12 and 24, which are hour slots 0, 11 and
		// 23, get text.
		mRenderer.setXLabels(0);
		mRenderer.addXTextLabel(1, "0");
		mRenderer.addXTextLabel(12, "12");
		mRenderer.addXTextLabel(24, "0");

		// Only the 60 and 100 y labels are shown, matching the bounds used above to split normal
		// from abnormal.
		mRenderer.setYLabels(0);
		mRenderer.addYTextLabel(60, "60");
		mRenderer.addYTextLabel(100, "100");

		mRenderer.setShowGrid(false);
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer.setBackgroundColor(Color.TRANSPARENT);

		GraphicalView mChartView = ChartFactory.getScatterChartView(context, dataset, mRenderer);
		mChartView.setOnClickListener(listener);
		// The chart height is a fixed 200 px. The chart view is appended to chartLayout on each
		// call.
		LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
		chartLayout.addView(mChartView, layoutparam);
	}

	/**
	 * The first lookup searches from the root and the second only inside the included heart-rate
	 * block. That way both blocks' grids are hidden even though they share the id R.id.grid.
	 */
	private void bindGridViews(View rootView) {
		mainGrid = (GridView) rootView.findViewById(R.id.grid);
		mainGrid.setVisibility(View.GONE);

		LinearLayout hrGridView = (LinearLayout) rootView.findViewById(R.id.include2);
		subGrid = (GridView) hrGridView.findViewById(R.id.grid);
		subGrid.setVisibility(View.GONE);
	}

	/**
	 * Hides the data layouts while the request is pending (onCreateView) and shows them once
	 * showBloodData runs.
	 */
	private void setLayoutVisible(View rootView, boolean isVisible) {
		LinearLayout la1 = (LinearLayout) rootView.findViewById(R.id.la1);
		LinearLayout la2 = (LinearLayout) rootView.findViewById(R.id.la2);

		if (isVisible) {
			la1.setVisibility(View.VISIBLE);
			la2.setVisibility(View.VISIBLE);
		} else {
			la1.setVisibility(View.GONE);
			la2.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示血压头部信息及图形
	 */
	private void showBloodData(InquiryBloodDataResp respData) {
		// Steps must stay in this order. Both chart calls read the lists that fillBloodData
		// rebuilds just before them.
		setLayoutVisible(rootView, true);

		bindGridViews(rootView);

		fillBloodData(respData);

		BloodChartFragment.showBloodPressureChart(hostActivity, rootView, dbpMinList, sbpMaxList, true);

		drawHeartRateChart(hostActivity, rootView);
	}

	/**
	 * Rebuilds the four hourly lists from scratch and writes both header blocks. The
	 * blood-pressure block uses ids under rootView, and the heart-rate block uses the same ids
	 * inside include2.
	 */
	private void fillBloodData(InquiryBloodDataResp respData) {
		dbpMinList.clear();
		sbpMaxList.clear();
		hRateMinList.clear();
		hRateMaxList.clear();

		// Every call starts all 24 slots at -300, so hours without a reading stay empty and
		// nothing from an earlier reply survives.
		for (int i = 0; i < 24; i++) {
			dbpMinList.add(-300);
			sbpMaxList.add(-300);
			hRateMinList.add(-300);
			hRateMaxList.add(-300);
		}

		// The null branch writes zero values and "today:" with no time, and no slot is filled, so
		// both charts show no points.
		if (respData == null) {

			peakText = (TextView) rootView.findViewById(R.id.TV_peak_value);
			peakText.setText(hostActivity.getString(R.string.minimum) + ":" + 0 + ";" + hostActivity.getString(R.string.maximal) + ":" + 0);

			newValueText = (TextView) rootView.findViewById(R.id.TV_new_value);
			newValueText.setText(String.valueOf(0) + "/" + String.valueOf(0));

			dateText = (TextView) rootView.findViewById(R.id.TV_date);
			dateText.setText(hostActivity.getString(R.string.today) + ":");

			periodPeakText = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);
			periodPeakText.setText("");

			LinearLayout hrParent = (LinearLayout) rootView.findViewById(R.id.include2);

			hrTitleText = (TextView) hrParent.findViewById(R.id.TV_title);
			hrTitleText.setText(hostActivity.getString(R.string.hr));
			hrPeakText = (TextView) hrParent.findViewById(R.id.TV_peak_value);
			hrPeakText.setText(hostActivity.getString(R.string.minimum) + ":" + 0 + hostActivity.getString(R.string.times_per_minute) + ";"
					+ hostActivity.getString(R.string.maximal) + ":" + 0 + hostActivity.getString(R.string.times_per_minute));
			hrNewValueText = (TextView) hrParent.findViewById(R.id.TV_new_value);
			hrNewValueText.setText(String.valueOf(0) + hostActivity.getString(R.string.times_per_minute));
			hrDateText = (TextView) hrParent.findViewById(R.id.TV_date);
			hrDateText.setText(hostActivity.getString(R.string.today) + ":");
			hrPeriodPeakText = (TextView) hrParent.findViewById(R.id.TV_peroid_peak_value);
			hrPeriodPeakText.setText(String.valueOf(0));

		} else {
			int count = respData.getItems().size();
			for (int i = 0; i < count; i++) {
				// At most the first 24 items are examined, whatever their hours. A later item with
				// the same hour overwrites the earlier one.
				if (i >= 24) {
					break;
				}

				// The time is expected to be a date, a space and then HH:mm; an item time of "...
				// 07:45" gives hour 7. A string without a space or a numeric hour throws and ends
				// in the request's failure path.
				int time = Integer.valueOf(respData.getItems().get(i).getTime().split(" ")[1].split(":")[0]);
				if (time < 0 || time >= 24) {
					continue;
				}

				dbpMinList.set(time, respData.getItems().get(i).getDbpMin());
				sbpMaxList.set(time, respData.getItems().get(i).getSbpMax());
			}

			// 心率图形数据。
			for (int i = 0; i < count; i++) {
				if (i >= 24) {
					break;
				}

				int time = Integer.valueOf(respData.getItems().get(i).getTime().split(" ")[1].split(":")[0]);
				if (time < 0 || time >= 24) {
					continue;
				}
				hRateMaxList.set(time, respData.getItems().get(i).getHRateMax());
			}

			// 血压头部信息
			int mindbp = respData.getDbpMin();
			int maxsbp = respData.getSbpMax();

			peakText = (TextView) rootView.findViewById(R.id.TV_peak_value);
			peakText.setText(hostActivity.getString(R.string.minimum) + ":" + String.valueOf(mindbp) + ";" + hostActivity.getString(R.string.maximal) + ":"
					+ String.valueOf(maxsbp));

			newValueText = (TextView) rootView.findViewById(R.id.TV_new_value);
			int nowdbp = respData.getNowdbp();
			int nowsbp = respData.getNowsbp();
			newValueText.setText(String.valueOf(nowdbp) + "/" + String.valueOf(nowsbp));

			dateText = (TextView) rootView.findViewById(R.id.TV_date);
			// count is at least 1 here, because onCreateView only passes non-empty replies. The
			// last item's HH:mm part is shown after "today:".
			String timeString = respData.getItems().get(count - 1).getTime();
			dateText.setText(hostActivity.getString(R.string.today) + ":" + timeString.split(" ")[1]);

			periodPeakText = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);
			// The period peak shows the day's maximum systolic value, the same number as the
			// maximum in the peak text.
			periodPeakText.setText(String.valueOf(respData.getSbpMax()));

			LinearLayout hrParent = (LinearLayout) rootView.findViewById(R.id.include2);

			hrTitleText = (TextView) hrParent.findViewById(R.id.TV_title);
			hrTitleText.setText(hostActivity.getString(R.string.hr));
			hrPeakText = (TextView) hrParent.findViewById(R.id.TV_peak_value);
			hrPeakText.setText(hostActivity.getString(R.string.minimum) + ":" + respData.getHRateMin() + hostActivity.getString(R.string.times_per_minute) + ";"
					+ hostActivity.getString(R.string.maximal) + ":" + respData.getHRateMax() + hostActivity.getString(R.string.times_per_minute));

			hrNewValueText = (TextView) hrParent.findViewById(R.id.TV_new_value);
			hrNewValueText.setText(String.valueOf(respData.getNowhRate()) + hostActivity.getString(R.string.times_per_minute));

			hrDateText = (TextView) hrParent.findViewById(R.id.TV_date);
			hrDateText.setText(hostActivity.getString(R.string.today) + ":" + timeString.split(" ")[1]);
			hrPeriodPeakText = (TextView) hrParent.findViewById(R.id.TV_peroid_peak_value);
			// The heart-rate period peak likewise repeats the day's maximum rate.
			hrPeriodPeakText.setText(String.valueOf(respData.getHRateMax()));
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = getActivity();
		// The view is returned before the reply arrives, and everything shown later is filled in
		// through the callback.
		rootView = inflater.inflate(R.layout.blood, container, false);

		setLayoutVisible(rootView, false);

		// The end time is now, in the same "date HH:mm" shape that fillBloodData parses. The begin
		// string is passed empty.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String endTime = format.format(new Date());
		// 请求血压数据
		BloodFragment.requestBloodData(4, "", endTime, hostActivity, new BloodFragment.BloodInquiryCallback() {
			@Override
			public void onRequestFailed(int statusCode, Throwable error) {
				ToastUtils.showToast(hostActivity, R.string.network_exception);
				showBloodData(null);
			}

			@Override
			public void onRequestSucceeded(InquiryBloodDataResp responseEntity) {
				// Only state 1 with at least one item is drawn from data. Every other outcome
				// shows a toast and the zero layout through showBloodData(null).
				if (1 == responseEntity.getState()) {
					if (responseEntity.getItems().size() > 0) {// 返回的数据不为空
						showBloodData(responseEntity);
					} else {
						ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.today_no_blood_data));
						showBloodData(null);
					}
				} else {
					ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.get_blood_failure));
					showBloodData(null);
				}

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

	/**
	 * 血压接口。
	 *
	 */
	public interface BloodInquiryCallback {
		/**
		 * 请求成功后，执行此方法。
		 */
		void onRequestSucceeded(InquiryBloodDataResp responseEntity);

		/**
		 * errorCode is the HTTP status for a failed call, or 1 when parsing the reply or handling
		 * it in onRequestSucceeded threw.
		 */
		void onRequestFailed(int errorCode, Throwable error);

	}
}
