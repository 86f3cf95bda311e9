/*
 * Shows one product's attributes (logo, name, buy start and end time, firm introduction) fetched
 * from the user manager service, and opens web pages when the product or firm block is tapped.
 * onCreateView finds the views and builds the image options. onResume then sends the request each
 * time the fragment resumes, and a response with state 1 is stored in attrResp before
 * showAttributes fills the views. The views, displayOptions and activity must be set before
 * onResume, because the request and the display step use them. Taps read their URLs from attrResp,
 * so before the first successful response they only show an error toast.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.InquiryDevicesAttrResp;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.commons.http.HttpHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ProductAttributeFragment extends Fragment implements
		OnClickListener {
	private View rootView;

	private RelativeLayout attributeLayout;
	private ImageView logoView;
	private TextView nameView;
	private TextView startTimeView;
	private TextView endTimeView;
	private RelativeLayout firmLayout;
	private TextView firmIntroduceView;

	private Context activity;
	/**
	 * Last response with state 1; null until then, which showAttributes and onClick both check.
	 */
	private InquiryDevicesAttrResp attrResp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	/**
	 * Also registers this fragment as the click listener of both layouts; onClick tells them apart
	 * by view id.
	 */
	private void initViews() {
		attributeLayout = (RelativeLayout) rootView
				.findViewById(R.id.product_attribute_layout);
		attributeLayout.setOnClickListener(this);
		logoView = (ImageView) rootView
				.findViewById(R.id.product_logo_imageview);
		nameView = (TextView) rootView
				.findViewById(R.id.product_name_textview);
		startTimeView = (TextView) rootView
				.findViewById(R.id.product_buy_start_time_textview);
		endTimeView = (TextView) rootView
				.findViewById(R.id.product_buy_end_time_textview);
		firmLayout = (RelativeLayout) rootView
				.findViewById(R.id.firm_introduce_layout);
		firmLayout.setOnClickListener(this);
		firmIntroduceView = (TextView) rootView
				.findViewById(R.id.firm_introduce_textview);
	}

	/**
	 * Sets activity as well, which requestAttributes and onClick use. The logo id comes from the
	 * theme attribute app_default_logo_picture, with ic_launcher as the fallback when the theme
	 * does not define it. It is shown while loading and for an empty URI, and memory and disk
	 * caching are both off, so the image is fetched each time it is displayed.
	 */
	private void initOptions() {
		activity = getActivity();
		TypedArray defaultLogoPicture = activity
				.obtainStyledAttributes(new int[] { R.attr.app_default_logo_picture });
		int appDefaultLogoPicture = defaultLogoPicture.getResourceId(0,
				R.drawable.ic_launcher);
		// The id has already been read into an int, so the TypedArray can be returned to the
		// system here.
		defaultLogoPicture.recycle();
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(appDefaultLogoPicture).showImageForEmptyUri(appDefaultLogoPicture)
				.cacheInMemory(false).cacheOnDisk(false).build();
	}

	private void requestAttributes() {
		NetworkStatus netWork = new NetworkStatus(activity);
		// The request goes ahead if either check passes; only when both are false does it toast
		// and stop.
		if (!(netWork.isConnected() || netWork.isAvailable())) {
			ToastUtils.showToastWithDuration(activity,
					getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}
		RequestInfo protocolHead = new RequestInfo(
				activity,
				ModuleType.USER_MANAGER,
				Command.DEVICE_ATTR_QUERY);
		// The body carries only the protocol header, with no payload fields.
		byte[] body = new EmptyPacket(protocolHead).newWriter().toByteArray();
		ByteArrayEntity postStream = new ByteArrayEntity(body);
		HttpHelper.post(activity, activity.getResources().getString(R.string.url_user_manager),
				postStream, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						ErrorCodeHandler.showErrorToast(activity, "ProductAttributeFragment",
								-555);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// An empty response is ignored, and a parse error is only printed, so in
						// both cases the views keep whatever they showed before.
						if (!TextUtils.isEmpty(responseString)) {
							try {
								InquiryDevicesAttrResp result = GsonHelper
										.fromJson(responseString,
												InquiryDevicesAttrResp.class);
								int status = result.getState();
								// Any state other than 1 is passed as an error code to
								// ErrorCodeHandler, and attrResp keeps its previous value.
								if (status == 1) {
									attrResp = result;
									showAttributes();
								} else {
									ErrorCodeHandler.showErrorToast(activity, "ProductAttributeFragment", status);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					};

				});
	}
	/**
	 * Does nothing while attrResp is null. The start line is simply the label followed by the
	 * start time.
	 */
	private void showAttributes() {
		if (attrResp != null) {
			showLayouts();
			imageLoader.displayImage(attrResp.getLogoUrl(),
					logoView, displayOptions);
			nameView.setText(attrResp.getProductName());
			startTimeView.setText(getString(R.string.start_time_buy) + attrResp.getStartTime());
			String startTime = getString(R.string.end_time_buy)
					+ attrResp.getEndTime();
            // Default text is the label plus the end time with no colour span; it is kept when
            // bIsValidity is neither 0 nor 1, or when it is 1 and authorization is neither 1 nor
            // 2.
            SpannableStringBuilder builder = new SpannableStringBuilder(startTime);
			if(attrResp.getbIsValidity() == 1){
				// bIsValidity 1 with authorization 1 replaces the end time with the free_forever
				// text in dark grey; authorization 2 keeps the end time, also in dark grey;
				// bIsValidity 0 appends the end_of_time text and colours the whole line red.
				if(attrResp.getAuthorization()  == 1){
					startTime = getString(R.string.end_time_buy)
							+ getString(R.string.free_forever);
					builder = new SpannableStringBuilder(startTime);
					ForegroundColorSpan mspan = new ForegroundColorSpan(activity.getResources().getColor(R.color.dark_grey));
					// The span covers the whole string, from index 0 to its length, so the label
					// is coloured too.
					builder.setSpan(mspan, 0, startTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else if(attrResp.getAuthorization() == 2){
					startTime = getString(R.string.end_time_buy)
							+ attrResp.getEndTime();
					builder = new SpannableStringBuilder(startTime);
					ForegroundColorSpan mspan = new ForegroundColorSpan(activity.getResources().getColor(R.color.dark_grey));
					builder.setSpan(mspan, 0, startTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}else if(attrResp.getbIsValidity() == 0){
				startTime = getString(R.string.end_time_buy)
						+ attrResp.getEndTime() + getString(R.string.end_of_time);
				builder = new SpannableStringBuilder(startTime);
				ForegroundColorSpan mspan = new ForegroundColorSpan(activity.getResources().getColor(R.color.red));
				builder.setSpan(mspan, 0, startTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			endTimeView.setText(builder);
			// The introduction is set as a hint, not as text. An empty value hides the layout
			// again, overriding the VISIBLE set by showLayouts.
			if (TextUtils.isEmpty(attrResp.getFirmIntroduce())) {
				firmLayout.setVisibility(View.GONE);
			} else {
                firmLayout.setVisibility(View.VISIBLE);
				firmIntroduceView.setHint(attrResp.getFirmIntroduce());
			}
		}
	}

	private void showLayouts() {
		attributeLayout.setVisibility(View.VISIBLE);
		firmLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_attribute_layout:
			// A null attrResp or null URL gives the ERROR toast. An empty URL gives the EMPTY
			// toast and returns. Otherwise the URL is passed to ProductVebViewAcitivity under the
			// key "h5url".
			if (attrResp != null && attrResp.getProductUrl()!=null) {
				if(TextUtils.isEmpty(attrResp.getProductUrl())){
					ToastUtils.showToastWithDuration(activity,
							"H5 URL" + " EMPTY", Toast.LENGTH_SHORT);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(activity, ProductVebViewAcitivity.class);
				intent.putExtra("h5url", attrResp.getProductUrl());
				activity.startActivity(intent);
			} else {
				ToastUtils.showToastWithDuration(activity,
						"H5 URL" + " ERROR", Toast.LENGTH_SHORT);
			}
			break;
		case  R.id.firm_introduce_layout:
			// Same checks and launch as the product block, but using the firm URL.
			if (attrResp != null && attrResp.getFirmUrl()!=null) {
				if(TextUtils.isEmpty(attrResp.getFirmUrl())){
					ToastUtils.showToastWithDuration(activity,
							"H5 URL" + " EMPTY", Toast.LENGTH_SHORT);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(activity, ProductVebViewAcitivity.class);
				intent.putExtra("h5url", attrResp.getFirmUrl());
				activity.startActivity(intent);
			} else {
				ToastUtils.showToastWithDuration(activity,
						"H5 URL" + " ERROR", Toast.LENGTH_SHORT);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_attribute_product,
				container, false);
		initViews();
		initOptions();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because the request is made here and not in onCreateView, the attributes are fetched
		// again each time the fragment returns to the foreground.
		requestAttributes();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
