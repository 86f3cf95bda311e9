/*
 * Shows the user's health data list from the server and caches some of its entries to local files
 * for the signed-in account. A load runs on each onResume and each time the fragment is un-hidden.
 * loadHealthData posts an inquiry and parses the JSON reply. On success it fills the list through
 * showHealthList and writes entries to per-type XML files through saveHealthData. Any other
 * outcome shows a toast and resets the list with a null response. onSlide collapses the previously
 * opened SlideView when another one slides.
 */
package com.quamevia.galbs2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.entity.InquiryHealthDataResp;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FileCacheUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.SlideView;
import com.quamevia.galbs2.view.adapter.HealthListAdapter;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

@SuppressLint("HandlerLeak")
public class HealthFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemLongClickListener,SlideView.OnSlideListener{
	/**
	 * Set in onCreateView and used as the Context for loads and file writes, so it is null until
	 * the view has been created.
	 */
	private Activity activity ;
	private ListView listView = null;
	private HealthListAdapter adapter = null;
	/**
	 * Last slide view reported open (state 2); it is collapsed when a different slide view reports
	 * a slide.
	 */
	private SlideView openedSlide;

	public HealthFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_health, container, false);
		activity = this.getActivity();
		listView = (ListView) view.findViewById(R.id.healthSum_list);
		// Kept hidden until the first reply, success or failure, reaches showHealthList and makes
		// it visible.
		listView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// onResume also loads, so showing the fragment again and resuming it each send their own
		// request.
		if (!hidden) {
			loadHealthData(activity);
		}

	}

	@Override
	public void onClick(View v) {


	}



	/**
	 * show health list
	 * 
	 */
	private void showHealthList(InquiryHealthDataResp obj) {
		listView.setVisibility(View.VISIBLE);
		// A new adapter is built on every reply; the failure paths pass null here instead of a
		// response.
		adapter = new HealthListAdapter(getActivity(), obj);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume(){
		super.onResume();
		loadHealthData(activity);
	}
	/**
	 * get health data task
	 * 
	 * @param context
	 */
	private void loadHealthData(final Context context) {
		String url = context.getResources().getString(R.string.url_health_manager);
		RequestInfo ri = new RequestInfo(context, ModuleType.HEALTH, Command.HEALTH_DATA_LIST_INQUIRE);
		// The body carries only the request info for the HEALTH module and the list-inquiry
		// command, with no payload.
		byte[] content = new EmptyPacket(ri).newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(content);
		HttpHelper.post(context, url, entity, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				try {
					InquiryHealthDataResp obj = GsonHelper.fromJson(responseBody, InquiryHealthDataResp.class);
					int state = obj.getState();
					// State 1 means success; any other state gets the generic failure toast and
					// then an error-code toast for that state.
					if (1 == state) {
						showHealthList(obj);
						//此处保存数据
						saveHealthData(obj);
					} else {
						ToastUtils.showToast(context,
								context.getString(R.string.get_health_failure));
						showHealthList(null);
						ErrorCodeHandler.showErrorToast(context, "HealthFragment", state);
					}
				} catch (Exception e) {
					ToastUtils.showToast(context,
							context.getString(R.string.get_health_failure));
					showHealthList(null);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				ToastUtils.showToast(context, R.string.network_exception);
				showHealthList(null);
			}
		});
	}
	
	/**
	 * 按数据类型把健康数据保存到本地文件
	 */
	private void saveHealthData(InquiryHealthDataResp obj) {
		// Rechecks the state even though the only caller already did.
		if(1==obj.getState()){
			int count = obj.getItems().size();
			// The account string is prefixed directly onto each file name, e.g. account "u1" gives
			// "u1health_pd_data.xml".
			String fileName = SettingsStore.getInstance().getAccount();
			
			// Data type 1 goes to the pd file, 2 to BD and 3 to TD; other types are skipped. An
			// IOException for one item is printed and the loop moves on to the next item.
			for(int i=0;i<count;i++){
				if(((InquiryHealthDataResp.HealthDataInfo) obj.getItems().get(i)).getDataType() == 2){
					try {
						FileCacheUtils.writeHealthData(fileName+"health_BD_data.xml", (InquiryHealthDataResp.HealthDataInfo) obj.getItems().get(i),activity);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(((InquiryHealthDataResp.HealthDataInfo) obj.getItems().get(i)).getDataType() == 1){
					try {
						FileCacheUtils.writeHealthData(fileName+"health_pd_data.xml", (InquiryHealthDataResp.HealthDataInfo) obj.getItems().get(i),activity);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(((InquiryHealthDataResp.HealthDataInfo) obj.getItems().get(i)).getDataType() == 3){
					try {
						FileCacheUtils.writeHealthData(fileName+"health_TD_data.xml", (InquiryHealthDataResp.HealthDataInfo) obj.getItems().get(i),activity);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
		return false;
	}
	@Override
	public void onSlide(View slideView, int state) {
		if (openedSlide != null && openedSlide != slideView){
			openedSlide.collapse();
		}
		// remember the slide view that has just been opened
		if (state == 2) {
			openedSlide = (SlideView) slideView;
		}
		
	}

}
