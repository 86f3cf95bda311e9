/*
 * A fragment that loads blood-pressure and heart-rate readings, folds them into seven per-column
 * minimum and maximum lists, and shows them as two week grids, summary texts and two charts.
 * onCreateView hides the two panels and sends one request stamped with the current time. Every
 * outcome of the callback, including failure, ends in renderResponse, with null standing for no
 * usable data. renderResponse then shows the panels, builds the grids, refills the four lists
 * through updateBloodData, marks empty columns through resetEmptyValues and hands the lists to
 * BloodChartFragment. The four lists are fields shared by these steps, and -300 in them marks a
 * column with no reading.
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
import com.quamevia.galbs2.entity.InquiryBloodDataResp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.WeekDateAdapter2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BloodFragment2 extends BaseFragment {
    private GridView firstGrid = null;
    private GridView secondGrid = null;
    private TextView peakValueText = null;
    private TextView newValueText = null;
    private TextView dateText = null;
    private TextView peroidPeakValueText = null;
    private Activity hostActivity;
    private TextView hrTitleText = null;
    private TextView hrPeakValueText = null;
    private TextView hrNewValueText = null;
    private TextView hrDateText = null;
    private TextView hrPeroidPeakValueText = null;
    List<Integer> dbpMinValues = new ArrayList<>();//Blood Day Diastole Min
    /**
     * Each of the four lists holds seven entries after updateBloodData, one per grid column; an
     * entry keeps -300 until a matching item lowers or raises it.
     */
    List<Integer> sbpMaxValues = new ArrayList<>();
    List<Integer> hRateMinValues = new ArrayList<>();
    List<Integer> hRateMaxValues = new ArrayList<>();
    private View rootView;
    private int firstGridItemCount = 0;
    private int secondGridItemCount = 0;

    /**
     * Results from started activities are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        hostActivity = this.getActivity();

        rootView = inflater.inflate(R.layout.blood, container, false);

        // The panels stay GONE, taking no space, until renderResponse shows them after the request
        // returns.
        setLayoutsVisible(rootView, false);

        // Only the current time is formatted here, as yyyy-MM-dd HH:mm. The callbacks pass the
        // response to renderResponse only when state is 1 and at least one item came back; every
        // other case passes null and shows its own toast.
        BloodFragment.requestBloodData(3, "", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), hostActivity, new BloodFragment.BloodInquiryCallback() {
            @Override
            public void onRequestSucceeded(InquiryBloodDataResp qryBloodResp) {
                if (1 == qryBloodResp.getState()) {
                    if (qryBloodResp.getItems().size() > 0) {//返回条数
                        renderResponse(qryBloodResp);
                    } else {
                        renderResponse(null);
                        ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.no_valid_blood_data));
                    }
                } else {
                    renderResponse(null);
                    ToastUtils.showToast(hostActivity, hostActivity.getString(R.string.get_blood_failure));
                }
            }

            @Override
            public void onRequestFailed(int errorCode, Throwable throwable) {
                renderResponse(null);
                ToastUtils.showToast(hostActivity, R.string.network_exception);
            }
        });

        return rootView;
    }

    /**
     * Must run after updateBloodData, which guarantees seven entries per list; called earlier,
     * get(i) would throw on the empty lists. A column whose max and min both read as zero is set
     * back to -300, the same mark as a column that no item matched.
     */
    private void resetEmptyValues() {
        for (int i = 0; i < 7; i++) {
            if (sbpMaxValues.get(i) == dbpMinValues.get(i) && sbpMaxValues.get(i) == 0) {
                sbpMaxValues.set(i, -300);
                dbpMinValues.set(i, -300);
            }
            if (hRateMaxValues.get(i) == hRateMinValues.get(i) && hRateMaxValues.get(i) == 0) {
                hRateMaxValues.set(i, -300);
                hRateMinValues.set(i, -300);
            }
        }
    }

    private void initGrids(View view) {

        //gridView 1
        firstGrid = (GridView) view.findViewById(R.id.grid);
        // The cast assumes the grid's parent is a LinearLayout; otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) firstGrid.getLayoutParams();
        layoutParams.leftMargin = 25;
        firstGrid.setLayoutParams(layoutParams);
        // A fresh adapter is built on each call, so both grids are rebuilt every time
        // renderResponse runs.
        WeekDateAdapter2 gridAdapter = new WeekDateAdapter2(hostActivity, 0);
        firstGridItemCount = gridAdapter.getSelectedIndex();
        firstGrid.setAdapter(gridAdapter);
        firstGrid.setNumColumns(7);
        firstGrid.setGravity(Gravity.TOP);
        firstGrid.setSelection(0);

        //gridView 2
        LinearLayout liear2 = (LinearLayout) view.findViewById(R.id.include2);
        // Both included layouts reuse the id grid, and searching the whole view would return the
        // first grid again, so the second grid is looked up inside include2.
        secondGrid = (GridView) liear2.findViewById(R.id.grid);
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) secondGrid.getLayoutParams();
        layoutParams2.leftMargin = 20;
        secondGrid.setLayoutParams(layoutParams2);
        WeekDateAdapter2 gridAdapter2 = new WeekDateAdapter2(hostActivity, 0);
        secondGridItemCount = gridAdapter.getSelectedIndex();
        secondGrid.setAdapter(gridAdapter2);
        secondGrid.setNumColumns(7);
        secondGrid.setGravity(Gravity.TOP);
        secondGrid.setSelection(0);
    }

    /**
     * When visible is false this uses GONE, not INVISIBLE, so the panels take no layout space
     * while hidden.
     */
    private void setLayoutsVisible(View view, boolean visible) {

        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.la1);
        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.la2);
        if (visible) {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
        } else {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: updateBloodData fills the lists before resetEmptyValues reads them by
     * index, and both finish before the charts receive the lists. A null response still makes the
     * panels visible, showing zeros.
     */
    private void renderResponse(InquiryBloodDataResp qryBloodResp) {
        setLayoutsVisible(rootView, true);

        initGrids(rootView);

        updateBloodData(qryBloodResp);

        resetEmptyValues();
        BloodChartFragment.showBloodPressureChart(hostActivity, rootView, dbpMinValues, sbpMaxValues, false);
        BloodChartFragment.showHeartRateChart(hostActivity, rootView, hRateMinValues, hRateMaxValues, false);
    }

    private void updateBloodData(InquiryBloodDataResp qryBloodResp) {

        // The lists are cleared and refilled with seven -300 entries on every call, so values from
        // an earlier render never carry over and indexes 0 to 6 are always valid afterwards.
        dbpMinValues.clear();
        sbpMaxValues.clear();
        hRateMinValues.clear();
        hRateMaxValues.clear();
        for (int i = 0; i < 7; i++) {
            dbpMinValues.add(-300);
            sbpMaxValues.add(-300);
            hRateMinValues.add(-300);
            hRateMaxValues.add(-300);
        }

        // With no response, the summary texts show zeros and the seven columns all keep the -300
        // mark.
        if (qryBloodResp == null) {
            //blood
            peakValueText = (TextView) rootView.findViewById(R.id.TV_peak_value);
            peakValueText.setText(hostActivity.getString(R.string.minimum) + ":" + 0 + ";" + hostActivity.getString(R.string.maximal) + ":" + 0);
            newValueText = (TextView) rootView.findViewById(R.id.TV_new_value);
            newValueText.setText(String.valueOf(0) + "/" + String.valueOf(0));
            dateText = (TextView) rootView.findViewById(R.id.TV_date);
            dateText.setText("");
            peroidPeakValueText = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);
            peroidPeakValueText.setText(String.valueOf(0));
            //HR
            LinearLayout liear2 = (LinearLayout) rootView.findViewById(R.id.include2);
            hrTitleText = (TextView) liear2.findViewById(R.id.TV_title);
            hrTitleText.setText(hostActivity.getString(R.string.hr));
            hrPeakValueText = (TextView) liear2.findViewById(R.id.TV_peak_value);
            hrPeakValueText.setText(hostActivity.getString(R.string.minimum) + ":" + 0 + hostActivity.getString(R.string.times_per_minute) + ";" + hostActivity.getString(R.string.maximal) + ":" + 0 + hostActivity.getString(R.string.times_per_minute));
            hrNewValueText = (TextView) liear2.findViewById(R.id.TV_new_value);
            hrNewValueText.setText(0 + hostActivity.getString(R.string.times_per_minute));
            hrDateText = (TextView) liear2.findViewById(R.id.TV_date);
            hrPeroidPeakValueText = (TextView) liear2.findViewById(R.id.TV_peroid_peak_value);
            hrPeroidPeakValueText.setText(String.valueOf(0));
        } else {

            int itemlen = qryBloodResp.getItems().size();
            WeekDateAdapter2 gridAdapter = new WeekDateAdapter2(hostActivity, 0);
            // The first one or two characters of each label are matched against every item's
            // tempDay below.
            String[] s = gridAdapter.getMonthLabels();

            //轮询所有的记录，并取每一天的最小值和最大值
            String dateStr = "", tempDay = "";

            for (int i = 0; i < itemlen; i++) {
                // Only items at index 0 through 7 are read; any later items are skipped.
                if (i > 7) {
                    break;
                }
                // tempDay is the second '-'-separated field of the text before the first space;
                // for a time shaped like yyyy-MM-dd HH:mm, that is the MM part.
                tempDay = qryBloodResp.getItems().get(i).getTime().split(" ")[0].split("-")[1];
                String dates = "";
                // String comparison keeps the greatest time text seen. Because dateStr starts as
                // the empty string, the first non-empty time always replaces it, and for
                // fixed-width yyyy-MM-dd HH:mm times the greatest text is also the latest time.
                if(dateStr.compareTo(qryBloodResp.getItems().get(i).getTime()) < 0) {
                    dateStr = qryBloodResp.getItems().get(i).getTime();
                }
                for (int j = 0; j < 7; j++) {
                    // A label shorter than two characters contributes its first character, and any
                    // other label its first two. For example, label "7" gives "7", and tempDay
                    // "07" contains it, so the item lands in that column; the break below stops at
                    // the first matching column.
                    dates = (s[j].length() < 2 ? s[j].subSequence(0, 1) : s[j].subSequence(0, 2)).toString();
                    if (tempDay.contains(dates)) {
                        Integer dbpMin = dbpMinValues.get(j);
                        // A negative value is still the -300 mark, so the first item for a column
                        // always replaces it, and later items replace it only when smaller;
                        // readings 80 then 75 leave 75.
                        if (dbpMin < 0 || dbpMin > qryBloodResp.getItems().get(i).getDbpMin()) {//most min
                            dbpMin = qryBloodResp.getItems().get(i).getDbpMin();
                        }
                        dbpMinValues.set(j, dbpMin);
                        Integer sbpMax = sbpMaxValues.get(j);
                        // Maxima need no negative test: -300 is below any non-negative reading, so
                        // the first item replaces it, and after that only larger readings do.
                        if (sbpMax < qryBloodResp.getItems().get(i).getSbpMax()) {
                            sbpMax = qryBloodResp.getItems().get(i).getSbpMax();
                        }
                        sbpMaxValues.set(j, sbpMax);
                        //heart rate
                        Integer hRateMin = hRateMinValues.get(j);
                        if (hRateMin < 0 || hRateMin > qryBloodResp.getItems().get(i).getHRateMin()) {//most min
                            hRateMin = qryBloodResp.getItems().get(i).getHRateMin();
                        }
                        hRateMinValues.set(j, hRateMin);
                        Integer hRateMax = hRateMaxValues.get(j);
                        if (hRateMax < qryBloodResp.getItems().get(i).getHRateMax()) {
                            hRateMax = qryBloodResp.getItems().get(i).getHRateMax();
                        }
                        hRateMaxValues.set(j, hRateMax);
                        break;
                    }
                }
            }

            // The summary texts use the response's own totals, not the per-column lists built
            // above.
            int dbpMin = qryBloodResp.getDbpMin();
            int sbpmax = qryBloodResp.getSbpMax();

            //blood
            peakValueText = (TextView) rootView.findViewById(R.id.TV_peak_value);
            peakValueText.setText(hostActivity.getString(R.string.minimum) + ":" + String.valueOf(dbpMin) + ";" + hostActivity.getString(R.string.maximal) + ":" + String.valueOf(sbpmax));
            newValueText = (TextView) rootView.findViewById(R.id.TV_new_value);
            int nowdbp = qryBloodResp.getNowdbp();
            int nowsbp = qryBloodResp.getNowsbp();
            newValueText.setText(String.valueOf(nowdbp) + "/" + String.valueOf(nowsbp));
            dateText = (TextView) rootView.findViewById(R.id.TV_date);
            // Both date texts show the greatest time text found in the loop.
            dateText.setText(dateStr);
            peroidPeakValueText = (TextView) rootView.findViewById(R.id.TV_peroid_peak_value);
            peroidPeakValueText.setText(String.valueOf(qryBloodResp.getSbpMax()));

            //hr
            LinearLayout liear2 = (LinearLayout) rootView.findViewById(R.id.include2);
            hrTitleText = (TextView) liear2.findViewById(R.id.TV_title);
            hrTitleText.setText(hostActivity.getString(R.string.hr));
            hrPeakValueText = (TextView) liear2.findViewById(R.id.TV_peak_value);
            hrPeakValueText.setText(hostActivity.getString(R.string.minimum) + ":" + qryBloodResp.getHRateMin() + hostActivity.getString(R.string.times_per_minute) + ";" + hostActivity.getString(R.string.maximal) + ":" + qryBloodResp.getHRateMax() + hostActivity.getString(R.string.times_per_minute));
            hrNewValueText = (TextView) liear2.findViewById(R.id.TV_new_value);
            hrNewValueText.setText(qryBloodResp.getNowhRate() + hostActivity.getString(R.string.times_per_minute));
            hrDateText = (TextView) liear2.findViewById(R.id.TV_date);
            hrDateText.setText(dateStr);
            hrPeroidPeakValueText = (TextView) liear2.findViewById(R.id.TV_peroid_peak_value);
            hrPeroidPeakValueText.setText(String.valueOf(qryBloodResp.getHRateMax()));
        }
    }

    /**
     * These lifecycle overrides only call the superclass. Data is requested only from
     * onCreateView, so showing or resuming the fragment does not reload it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
