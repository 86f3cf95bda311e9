/*
 * Fetches the available pay packages from the server and shows them in a list, where tapping an
 * entry opens ActivityPaymentMode with that package. onCreateView inflates the layout and stores
 * the host activity, then takes one of two paths: it sends the request if no packages are held
 * yet, or it rebinds the packages it already has when the view is created again. The success
 * callback stores the items and calls bindList, which needs rootView to be already inflated. A
 * failed request, a state other than 1, or a parse error shows a toast and leaves the list
 * unbound.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.PayPackageInfo;
import com.quamevia.galbs2.entity.PayPackageInfo.PayPackage;
import com.quamevia.galbs2.request.CodePacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.PayPackageAdapter;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.http.HttpHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class PayPackageFragment extends Fragment {
	private View rootView;
	/**
	 * Set in initActivity during onCreateView; the item click listener uses it as the Intent
	 * context.
	 */
	private Context activity;
	private ListView listView = null;
	PayPackageAdapter adapter = null;
	/**
	 * Stays null until a response with state 1 arrives, so a failed load is retried the next time
	 * the view is created; once set, onCreateView rebinds from it without a network call.
	 */
	private List<PayPackage> payPackages = null;

	private void initActivity() {
		activity = getActivity();
	}

	/**
	 * Builds a header for the PAY module's package-info command, wraps it in a CodePacket with
	 * code 0, serialises it to bytes and posts those bytes as the raw body to the pay manager URL.
	 */
	private void loadPackages(final Context context){
		RequestInfo protocolHead = new RequestInfo(
				context,
				ModuleType.PAY,
				Command.PAY_PACKAGE_INFO_GET);
		CodePacket body = new CodePacket(0, protocolHead);
		byte[] bodyBuf = body.newWriter().toByteArray();
		ByteArrayEntity postStream = new ByteArrayEntity(bodyBuf);
		HttpHelper.post(context, context.getResources().getString(R.string.url_pay_manager),
				postStream, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable error) {
						ToastUtils.showToast(context,
								R.string.network_exception);
						return;
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Any exception thrown while parsing or binding lands in the catch, so it
						// shows the parse failure message and not the network one.
						try {
							PayPackageInfo payPackageInfo = GsonHelper
									.fromJson(
											responseString,
											PayPackageInfo.class);
							// Only state 1 counts as success; the new items replace any earlier
							// list before the view is bound.
							if (1 == payPackageInfo
									.getState()) {
								payPackages = payPackageInfo.getItems();
								bindList();
							} else {
								ToastUtils
										.showToast(
												context,
												context.getString(R.string.get_set_meal_failure));
							}
						} catch (Exception e) {
							ToastUtils
									.showToast(
											context,
											context.getString(R.string.parse_set_meal_failure));
						}
					}

				});
	}

	/**
	 * Looks the ListView up in the current rootView each time, so it also works after the view is
	 * recreated, and builds a new adapter over payPackages.
	 */
	private void bindList() {
		listView = (ListView) rootView.findViewById(R.id.payPackage_list);
		adapter = new PayPackageAdapter(getActivity(), payPackages);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes payPackages directly, which relies on the adapter
				// rows following that list's order.
				PayPackage pp = payPackages.get(position);
				Intent intent = new Intent(activity,
						ActivityPaymentMode.class);
				// putExtra accepts pp only because PayPackage is Parcelable or Serializable.
				intent.putExtra("PayPackage_info", pp);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_pay_product, container, false);
		// Must run before loadPackages, because activity is the context passed to it.
		initActivity();

		if(payPackages == null){
			loadPackages(activity);
		}else{
			bindList();
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
