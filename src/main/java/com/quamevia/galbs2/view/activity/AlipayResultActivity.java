/*
 * Launches an Alipay payment for an order passed in the starting intent and shows its outcome.
 * onCreate applies the theme, sets the layout, reads the order, binds the views and then starts
 * payment, in that order, because startPayment needs payOrder, the handler and the views.
 * PayHelper.pay2 receives the PayResultHandler, and a message with what 1 carrying the raw result
 * string leads to showResult, which picks an icon and a text by status code. The commit button and
 * the back key both return to MyGalbsActivity.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.PayOrderResp;
import com.quamevia.galbs2.entity.PayResult;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.PayHelper;

public class AlipayResultActivity extends Activity implements View.OnClickListener {
    private RelativeLayout titleLayout;
    private RelativeLayout bodyLayout;

    private TextView commitButton;
    private ImageView resultImage;
    private TextView infoText;
    private TextView externInfoText;
    private Handler handler;
    /**
     * Stays null when the intent is missing or lacks the PayOrder_info extra; startPayment then
     * shows the parse failure text instead of paying.
     */
    private PayOrderResp payOrder = null;

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.pay_result_title_layout);
        bodyLayout = (RelativeLayout) findViewById(R.id.pay_result_body_layout);
        commitButton = (TextView) findViewById(R.id.BT_pay_result_commit);
        commitButton.setOnClickListener(this);
        resultImage = (ImageView) findViewById(R.id.pay_result_image);
        infoText = (TextView) findViewById(R.id.pay_result_info);
        externInfoText = (TextView) findViewById(R.id.pay_result_extern_info);
    }

    /**
     * Title and body are made visible here and in startPayment's failure branch, the only places
     * the activity reveals them.
     */
    private void showResult(String resultStatus) {
        // 判断resultStatus 为“9000”则代表支付成功
        showResultViews();
        if (TextUtils.equals(resultStatus, "9000")) {
            resultImage.setBackgroundResource(R.drawable.ic_payment_result_succeed);
            infoText.setText(getString(R.string.alipay_result_9000));

            // On success, if Accounts holds a handler, it is sent a bare message with what 4 and
            // no payload; no other status sends anything.
            if (Accounts.messageHandler != null) {
                Message msg = new Message();
                msg.what = 4;
                Accounts.messageHandler.sendMessage(msg);
            }
        } else if (TextUtils.equals(resultStatus, "8000")) {
            resultImage.setBackgroundResource(R.drawable.ic_payment_result_fail);
            infoText.setText(getString(R.string.alipay_result_8000));
        } else {
            String info = null;
            if (TextUtils.equals(resultStatus, "4000")) {
                info = getString(R.string.alipay_result_4000);
            } else if (TextUtils.equals(resultStatus, "4001")) {
                info = getString(R.string.alipay_result_4001);
            } else if (TextUtils.equals(resultStatus, "4003")) {
                info = getString(R.string.alipay_result_4003);
            } else if (TextUtils.equals(resultStatus, "4004")) {
                info = getString(R.string.alipay_result_4004);
            } else if (TextUtils.equals(resultStatus, "4005")) {
                info = getString(R.string.alipay_result_4005);
            } else if (TextUtils.equals(resultStatus, "4006")) {
                info = getString(R.string.alipay_result_4006);
            } else if (TextUtils.equals(resultStatus, "4010")) {
                info = getString(R.string.alipay_result_4010);
            } else if (TextUtils.equals(resultStatus, "6000")) {
                info = getString(R.string.alipay_result_6000);
            } else if (TextUtils.equals(resultStatus, "6001")) {
                info = getString(R.string.alipay_result_6001);
            } else if (TextUtils.equals(resultStatus, "6002")) {
                info = getString(R.string.alipay_result_6002);
            } else if (TextUtils.equals(resultStatus, "7001")) {
                info = getString(R.string.alipay_result_7001);
            } else {
                info = getString(R.string.alipay_result_4006);
            }
            resultImage.setBackgroundResource(R.drawable.ic_payment_result_fail);
            infoText.setText(info);
        }
    }

    private void applyTitleStyle() {
        GalbsApplication app = (GalbsApplication) getApplication();
        app.applyTheme(AppEnums.TitleMode.NoTitle, this);
    }

    private void showResultViews() {
        titleLayout.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The handler is created before startPayment runs because pay2 is given this instance to post
     * its result to.
     */
    private void readPayOrder() {
        handler = new PayResultHandler();
        Intent intent = getIntent();
        if (intent != null) {
            payOrder = (PayOrderResp) intent.getSerializableExtra("PayOrder_info");
        }
    }

    private void startPayment() {
        // The charge amount becomes a string by concatenation with an empty string before it is
        // passed to pay2.
        if (payOrder != null) {
            // 调用支付宝支付
            PayHelper.pay2(AlipayResultActivity.this, payOrder.getOrderId(), payOrder.getSubject(), payOrder.getMsg(), payOrder.getChargeMoney()
                    + "", payOrder.getUrl(), handler);
        } else {
            showResultViews();
            resultImage.setBackgroundResource(R.drawable.ic_payment_result_fail);
            infoText.setText(getString(R.string.parse_order_data_fail));
        }
    }

    private void returnToMyGalbs() {
        Intent intent = new Intent(this, MyGalbsActivity.class);
        // With CLEAR_TOP, if MyGalbsActivity is already in the task, the activities above it, this
        // one included, are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.BT_pay_result_commit:
            returnToMyGalbs();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTitleStyle();
        setContentView(R.layout.activity_pay_result);
        readPayOrder();
        initViews();
        startPayment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first opens MyGalbsActivity, then still falls through to the default key
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            returnToMyGalbs();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there and showResult can
     * update views directly.
     */
    public class PayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1: {
                // msg.obj must be the raw result string; PayResult exposes its result body and
                // status code.
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                PayHelper.verifySign(payResult.getResult());
                // The displayed outcome is chosen from resultStatus alone.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                showResult(resultStatus);
                break;
            }
            default:
                break;
            }
        }
    }

}
