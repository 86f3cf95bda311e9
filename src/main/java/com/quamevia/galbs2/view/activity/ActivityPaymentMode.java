package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.PayOrderResp;
import com.quamevia.galbs2.entity.PayPackageInfo.PayPackage;
import com.quamevia.galbs2.request.CodePacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Pays for the package that PayPackageFragment hands over ("PayPackage_info"): shows it, asks the
 * pay module for an order of it (PAY_ORDER) and hands the order ("PayOrder_info") to
 * AlipayResultActivity, which pays it through PayHelper and shows the result.
 */
public class ActivityPaymentMode extends BaseSwipeBackActivity implements View.OnClickListener {

	private static final String TAG = "ActivityPaymentMode";

	private PayPackage payPackage;
	private Button alipayButton;

	private void initViews() {
		TextView nameView = (TextView) findViewById(R.id.payment_mode_package_name);
		TextView priceView = (TextView) findViewById(R.id.payment_mode_price);
		TextView describeView = (TextView) findViewById(R.id.payment_mode_describe);
		alipayButton = (Button) findViewById(R.id.payment_mode_alipay);
		alipayButton.setOnClickListener(this);
		nameView.setText(payPackage.getPackageName());
		priceView.setText(payPackage.getActPrice() + getString(R.string.momeny_unit));
		describeView.setText(payPackage.getDescript());
	}

	private void requestOrder() {
		RequestInfo protocolHead = new RequestInfo(this, ModuleType.PAY, Command.PAY_ORDER);
		byte[] body = new CodePacket(payPackage.getPackageCode(), protocolHead).newWriter().toByteArray();
		alipayButton.setEnabled(false);
		HttpHelper.post(this, getString(R.string.url_pay_manager), new ByteArrayEntity(body), null,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable error) {
						alipayButton.setEnabled(true);
						ToastUtils.showToast(ActivityPaymentMode.this, R.string.network_exception);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						alipayButton.setEnabled(true);
						if (TextUtils.isEmpty(responseString)) {
							return;
						}
						try {
							PayOrderResp order = GsonHelper.fromJson(responseString, PayOrderResp.class);
							if (order.getState() == 1) {
								Intent intent = new Intent(ActivityPaymentMode.this, AlipayResultActivity.class);
								intent.putExtra("PayOrder_info", order);
								startActivity(intent);
								finish();
							} else {
								ErrorCodeHandler.showErrorToast(ActivityPaymentMode.this, TAG, order.getState());
							}
						} catch (Exception e) {
							ToastUtils.showToast(ActivityPaymentMode.this, getString(R.string.parse_order_data_fail));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.payment_mode_alipay) {
			requestOrder();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_mode_activity);
		payPackage = (PayPackage) getIntent().getSerializableExtra("PayPackage_info");
		initViews();
	}
}
