/*
 * Shows a week of temperature readings: onCreateView hides the content and asks
 * TemperatureFragment.requestTemperature for data. The callback passes the response, or null on
 * failure or no data, to showData. showData reveals the layout, builds a seven-column week grid,
 * and fills the text views and the per-day peaks in max. It then hands max to
 * TemperatureWeekFragment.showChart.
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
import com.quamevia.galbs2.view.adapter.WeekDateAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemperatureFragment2 extends BaseFragment {

    private Activity activity;
    private TextView titleView = null;
    private TextView peakView = null;
    private TextView newValueView = null;
    private TextView dateView = null;
    private TextView periodPeakView = null;

    private GridView temperatureGrid = null;
    private GridView extraGrid = null;
    private View rootView;
    private int selectedColumn = 0;
    /**
     * Holds one peak per grid column, seven slots, rebuilt on every fillTemperatures call.
     */
    List<Double> max = new ArrayList<>();

    private void initGrid(View view) {
        // Layout margins are in pixels, so this is a fixed 50 px left offset.
        int spacing = 50;

        temperatureGrid = (GridView) view.findViewById(R.id.grid);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)temperatureGrid.getLayoutParams();
        params.leftMargin = spacing;
        temperatureGrid.setLayoutParams(params);

        int count = 7;
        WeekDateAdapter gridAdapter = new WeekDateAdapter(activity, 0);
        // Remembers the adapter's index for today, taken before the adapter is attached.
        selectedColumn = gridAdapter.getTodayIndex();
        temperatureGrid.setAdapter(gridAdapter);
        temperatureGrid.setNumColumns(count);
        temperatureGrid.setGravity(Gravity.TOP);
        temperatureGrid.setSelection(0);

    }

    /**
     * Shows or hides the la1 content block; it starts hidden until a response or failure arrives.
     */
    private void setLayoutVisible(View view, boolean visible){
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.la1);
        if(visible){
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The grid is built before fillTemperatures, and the chart is drawn only after max has been
     * filled.
     */
    private void showData(InquiryTPTDataResp resp){
        setLayoutVisible(rootView, true);
        initGrid(rootView);
        fillTemperatures(resp);
        TemperatureWeekFragment.showChart(activity, rootView, max, Boolean.valueOf(false));
    }
    private void fillTemperatures(InquiryTPTDataResp infos) {
        max.clear();
        // Each slot starts at -20.0, so a day with no reading charts at -20 and any higher reading
        // replaces it. Example: 25.3 then 27.1 on the same day leaves 27.1.
        for (int i = 0; i < 7; i++)
            max.add(-20.0);
        titleView = (TextView) rootView.findViewById(R.id.TV_title);
        peakView = (TextView) rootView.findViewById(R.id.TV_peak_value);
        newValueView = (TextView) rootView.findViewById(R.id.TV_new_value);
        dateView = (TextView) rootView.findViewById(R.id.TV_date);
        periodPeakView = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);

        // With no data, every field shows 0 ℃ and the date line shows only the "today" label.
        if (infos == null) {
            titleView.setText(activity.getString(R.string.temparature));
            peakView.setText(activity.getString(R.string.minimum) + "0" + "℃;" + activity.getString(R.string.maximal) + "0" + "℃");
            newValueView.setText("0" + "℃");
            dateView.setText(activity.getString(R.string.today) + ":");
            periodPeakView.setText("0" + "℃");

        } else {
            titleView.setText(activity.getString(R.string.temparature));
            int size = infos.getItems().size();
            WeekDateAdapter gridAdapter = new WeekDateAdapter(activity, 0);
            // The loops below read index g + 1 up to 7, so each of these arrays needs at least
            // eight entries.
            String[] days = gridAdapter.getDays();
            String[] months = gridAdapter.getMonths();
            String[] dates = gridAdapter.getDates();
            String period = "";
            for (int i = 0; i < size; i++) {
                // Items past index 7 are skipped, so at most eight readings are considered.
                if (i > 7) break;
                String time = infos.getItems().get(i).getTime();
                // The time is split on the space, and the date part is split on "-" to take the
                // month (index 1) and the day (index 2).
                String date = time.split(" ")[0];
                String dd = time.split(" ")[0].split("-")[2];
                String mm = time.split(" ")[0].split("-")[1];
                // Keeps the largest time string by string order, which is shown as the date line.
                period = period.compareTo(infos.getItems().get(i).getTime()) < 0 ? infos.getItems().get(i).getTime() : period;
                for (int g = 1; g < 8; g++) {
                    // Because && binds tighter than ||, the match is either same month with dd in
                    // (days[g-1], days[g]], or a wrap where days[g-1] > days[g] and dd ≤ days[g],
                    // the latter needing no month match. Example: days[0]=5, days[1]=6 and dd=6
                    // match at g=1 and raise slot 0.
                    if (mm.contains(months[g].subSequence(0, 2)) && (Integer.valueOf(dd) > Integer.valueOf(days[g - 1]) && Integer.valueOf(dd) <= Integer.valueOf(days[g]) || Integer.valueOf(days[g - 1]) > Integer.valueOf(days[g]) && Integer.valueOf(dd) <= Integer.valueOf(days[g]))) {
                        if (max.get(g - 1) < infos.getItems().get(i).getMaxValue())
                            max.set(g - 1, infos.getItems().get(i).getMaxValue());
                        break;
                    }
                }

                // Second pass: the month matches months[g], dd is above days[g], and the next
                // column's month text compares greater, which raises slot g.
                for (int g = 0; g < 7; g++) {
                    String startMonth = (String) months[g].subSequence(0, 2);
                    String endMonth = (String) months[g + 1].subSequence(0, 2);
                    if (mm.contains(startMonth) && (Integer.valueOf(dd) > Integer.valueOf(days[g]) && endMonth.compareTo(startMonth) > 0)) {
                        if (max.get(g) < infos.getItems().get(i).getMaxValue())
                            max.set(g, infos.getItems().get(i).getMaxValue());
                        break;
                    }
                }

                // Third pass compares full date strings, so a reading strictly between dates[g]
                // and dates[g+1] raises slot g. Each pass stops at its first match, and a slot
                // only ever rises.
                for (int g = 0; g < 7; g++) {
                    if (date.compareTo(dates[g]) > 0 && date.compareTo(dates[g + 1]) < 0) {
                        if (max.get(g) < infos.getItems().get(i).getMaxValue())
                            max.set(g, infos.getItems().get(i).getMaxValue());
                        break;
                    }
                }
            }

            // The min and max labels use the response's summary values, not the per-day peaks
            // computed above.
            double minValue = infos.getMinValue();
            double maxValue = infos.getMaxValue();

            peakView.setText(activity.getString(R.string.minimum) + String.valueOf(minValue) + "℃;" + activity.getString(R.string.maximal) + String.valueOf(maxValue) + "℃");
            newValueView.setText(String.valueOf(infos.getNow()) + "℃");

            dateView = (TextView) rootView.findViewById(R.id.TV_date);
            dateView.setText(period);
            periodPeakView.setText(String.valueOf(infos.getMaxValue()) + "℃");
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
        activity = getActivity();

        rootView = inflater.inflate(R.layout.temperature, container, false);

        setLayoutVisible(rootView, false);

        TemperatureFragment.TemperatureCallback callback = new TemperatureFragment.TemperatureCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error) {
                ToastUtils.showToast(activity, R.string.network_exception);
                showData(null);
            }

            @Override
            public void onSuccess(InquiryTPTDataResp resp) {
                // Only state 1 with a non-empty item list shows real data; every other outcome
                // shows a toast and the zeroed view.
                if (1 == resp.getState()) {
                    if (resp.getItems().size() > 0) {
                        showData(resp);
                    } else {
                        ToastUtils.showToast(activity, activity.getString(R.string.no_valid_temperature_data));
                        showData(null);
                    }
                } else {
                    ToastUtils.showToast(activity, activity.getString(R.string.get_temperature_failure));
                    showData(null);
                }
            }
        };
        // The request passes category 2, an empty string, and the current time formatted to the
        // minute.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        TemperatureFragment.requestTemperature(2, "", now, activity, callback);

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
