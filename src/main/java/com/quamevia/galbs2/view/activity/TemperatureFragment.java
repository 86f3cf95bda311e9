/*
 * Shows one day's temperature readings as a chart of 24 hourly values plus minimum, maximum,
 * latest and peak labels. onCreateView hides the content layout and calls requestTemperature with
 * the current time. Its callback routes every outcome to showData, passing null when the request
 * fails, when the state is not 1, or when there are no items. showData reveals the layout, hides
 * the grid, refills the shared linedraw list and the labels, then draws the chart through
 * TemperatureWeekFragment.showChart.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.entity.InquiryTPTDataResp;
import com.quamevia.galbs2.request.AccountNamePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 体温
 */
public class TemperatureFragment extends BaseFragment 
{
    private Activity activity;
    private View rootView;
    private GridView grid = null;
    private TextView titleView = null;
    private TextView peakView = null;
    private TextView newValueView = null;
    private TextView dateView = null;
    private TextView peakPeriodView = null;
    /**
     * One entry per hour of the day, indexed 0..23, holding -20 for hours with no reading. It is
     * cleared and refilled on each showData call and passed to the chart.
     */
    List<Double> linedraw = new ArrayList<Double>();
    private int count = 0;
    
    /**
     * Posts an account query to the health URL. The callback gets onFailure on an HTTP failure or
     * on a parse or sort exception. On a parsed reply it gets onSuccess even when state is not 1,
     * after an error toast.
     */
    public static void requestTemperature(int status, String account,String now, 
    		final Context context, final TemperatureCallback callback)
    {
    	// Builds request metadata for the health thermometer inquiry and packs status, account and
    	// time into an AccountNamePacket. The packet's serialized bytes become the body posted to
    	// the health manager URL.
    	RequestInfo requestInfo = new RequestInfo(context, 
				ProtocolConstants.ModuleType.HEALTH, ProtocolConstants.Command.HEALTH_THERMOMETER_INQUIRE);
		
    	AccountNamePacket packet = new AccountNamePacket(status, account,now, 
    			requestInfo);

		byte[] packetBody = packet.newWriter().toByteArray();
		
		ByteArrayEntity entity = new ByteArrayEntity(packetBody);
		
		HttpHelper.post(context, 
				context.getResources().getString(R.string.url_health_manager), 
				entity, 
				null, 
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String content, Throwable error)
					{
						// The error toast is shown before the caller's onFailure runs.
						ToastUtils.showToast(context, R.string.network_exception);
						callback.onFailure(statusCode, error);
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String result) 
					{
						try 
						{
							// Any exception thrown while parsing, reading the state or sorting is
							// caught below and reported as onFailure with code 1.
							InquiryTPTDataResp pmdatas = GsonHelper.fromJson(
									result, InquiryTPTDataResp.class);
							int state = pmdatas.getState();
							if(1 != state)
							{
								ToastUtils.showToast(context, context.getString(R.string.get_pedometer_failure));
								ErrorCodeHandler.showErrorToast(context,"tcd.galbs.view.activity/FragmentTemperature24H",state);
							}
							// Sorts the items by their own ordering before the caller gets them.
							// bindTemperatureData takes the last item's time for the "today"
							// label, so that label shows whichever item sorts last.
							Collections.sort(pmdatas.getItems());
							callback.onSuccess(pmdatas);
						}
						catch (Exception e)
						{
							ToastUtils.showToast(context, context.getString(R.string.get_pedometer_failure));
							callback.onFailure(1, e);
						}
					}
				});

    }
    
    /**
     * Also stores the grid in the grid field before hiding it.
     */
    private void hideGrid(View root)
	{
		grid = (GridView) root.findViewById(R.id.grid);
		grid.setVisibility(View.GONE);
	}
    
    private void setLayoutVisible(View root,boolean flag)
    {
    	LinearLayout layout = (LinearLayout)root.findViewById(R.id.la1);
    	if(flag)
    		layout.setVisibility(View.VISIBLE);
    	else
    		layout.setVisibility(View.GONE);
    }
    
    private void showData(InquiryTPTDataResp tptData)
    {
    	setLayoutVisible(rootView, true);
    	hideGrid(rootView);
    	bindTemperatureData(tptData);
    	TemperatureWeekFragment.showChart(activity, rootView, linedraw,true);
    }
    
    /**
     * Resets all 24 slots to -20 before filling, so hours without a reading from an earlier reply
     * do not carry over. With a null reply every label shows 0 ℃.
     */
    private void bindTemperatureData(InquiryTPTDataResp tptData)
    {
    	linedraw.clear();
    	for(int i = 0; i < 24; i++)
		{
			linedraw.add((double)-20);
		}
        titleView = (TextView)rootView.findViewById(R.id.TV_title);
        peakView = (TextView)rootView.findViewById(R.id.TV_peak_value);
        newValueView = (TextView)rootView.findViewById(R.id.TV_new_value);
        dateView = (TextView)rootView.findViewById(R.id.TV_date);
        peakPeriodView = (TextView)rootView.findViewById(R.id.TV_peroid_peak_value);
        
        if(tptData == null)
        {
        	titleView.setText(activity.getString(R.string.temparature));
        	String tempStr = activity.getString(R.string.minimum) + "0\u2103" + ";" + activity.getString(R.string.maximal) + "0\u2103";
        	peakView.setText(tempStr);
        	tempStr = "0\u2103";
        	newValueView.setText(tempStr);
        	tempStr = activity.getString(R.string.today) + ":";
        	dateView.setText(tempStr);
        	tempStr = "0\u2103";
        	peakPeriodView.setText(tempStr);
        }
        else
        {
        	titleView.setText(activity.getString(R.string.temparature));
			int len = tptData.getItems().size();
			for(int index = 0; index < len; index++)
			{
				// index <= 24 admits at most 25 items.
				if(index <= 24) 
				{
					// Takes the hour from the text after the first space, up to the colon:
					// "yyyy-MM-dd 09:30" gives hour 9. Slot 9 then receives that item's maximum
					// value, and a later item with the same hour overwrites it. A time with no
					// space makes split(" ")[1] throw.
					int hourNum = Integer.valueOf(tptData.getItems().get(index).getTime().split(" ")[1].split(":")[0]);
					if( hourNum>= 0 && hourNum < 24)
					{
						linedraw.set(hourNum,
								tptData.getItems().get(index).getMaxValue());
					}
				}
			}
			double min = tptData.getMinValue();
			double max = tptData.getMaxValue();
        	String tempStr = activity.getString(R.string.minimum) + String.valueOf(min) + "\u2103" + ";" + activity.getString(R.string.maximal) + String.valueOf(max) + "\u2103";
        	peakView.setText(tempStr);
        	tempStr = String.valueOf(tptData.getNow()) + "\u2103";
        	newValueView.setText(tempStr);
        	dateView = (TextView)rootView.findViewById(R.id.TV_date);
        	// With no items the date label is cleared instead of reading a last item.
        	if(len > 0)
        	{
        		String timeStr = tptData.getItems().get(len - 1).getTime(); 
        		tempStr = activity.getString(R.string.today) + ":" + timeStr.split(" ")[1];
        		dateView.setText(tempStr);
        	}
        	else
        		dateView.setText("");
        	tempStr = String.valueOf(tptData.getMaxValue()) + "\u2103";
        	peakPeriodView.setText(tempStr);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * The content layout stays hidden until a reply arrives. The current time is formatted as
     * "yyyy-MM-dd HH:mm" and sent as the request's time argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	activity = getActivity();
    	rootView = inflater.inflate(R.layout.temperature, container, false);
    	setLayoutVisible(rootView,false);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// 日期格式 
    	String nowstr = sdf.format(new Date());
        requestTemperature(4, "", nowstr, activity, new TemperatureCallback(){

			@Override
			public void onFailure(int errorCode,
					final Throwable error) {
				ToastUtils.showToast(activity, R.string.network_exception);
				showData(null);
			}

			@Override
			public void onSuccess(InquiryTPTDataResp tptData) {
				// requestTemperature passes on replies whose state is not 1, so the state is
				// checked again here before any data is shown.
				int state = tptData.getState();
				if(1 == state)
				{
					if(tptData.getItems().size() > 0)
						showData(tptData);
					else
					{
						ToastUtils.showToast(activity, activity.getString(R.string.today_no_temperature_data));
						showData(null);
					}
				}
				else
				{
					ToastUtils.showToast(activity, activity.getString(R.string.get_pedometer_failure));
			    	showData(null);
				}
			}});
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) 
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() 
    {
        super.onPause();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }
    
    /**
     * onSuccess can receive a reply whose state is not 1, so implementations must check getState
     * before trusting the items.
     */
    public interface TemperatureCallback
    {
        void onSuccess(InquiryTPTDataResp tptData);
        void onFailure(int errorCode, Throwable error);
    }
}
