/*
 * Activation screen: the confirm button sends the typed email as an ACTIVATE request to the
 * user-manager URL and reports the result. The reply is decoded as JSON; state 1 shows an
 * information dialog and other states go to ErrorCodeHandler. Network failures and decoding errors
 * both show a long failure toast.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.ServerStatus;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/*
激活
 */
public class activity_activate extends Activity implements View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used for intents, resources and toasts, including from
	 * the HTTP callbacks.
	 */
	private Context context;
	private EditText accountInput;
	private EditText emailInput;
	private EditText passwordInput;
	private Button confirmButton;

	private void bindViews() {
		accountInput = (EditText) this.findViewById(R.id.ET_ac_account);
		emailInput = (EditText) this.findViewById(R.id.ET_ac_email);
		passwordInput = (EditText) this.findViewById(R.id.ET_ac_pwd);
		confirmButton = (Button) this.findViewById(R.id.BT_ac_confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the email field is sent, and its text is passed as it is, whether empty or
				// not.
				String email = emailInput.getText().toString();
				submitActivation(email);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Leaves this screen for Main and finishes it.
		Intent intent = new Intent(context, Main.class);
		startActivity(intent);
		this.finish();
		this.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		// Assigned before bindViews so that any click afterwards has a context.
		context = this;
		bindViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void submitActivation(String email) {
		RequestInfo requestInfo = new RequestInfo(this.context,
				ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.ACTIVATE);
		ContentPacket packet = new ContentPacket(email, requestInfo);

		// The packet holds the email and the request info; it is serialized to raw bytes and
		// posted as the request body.
		byte[] requestData = packet.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(requestData);
		String url = context.getResources().getString(R.string.url_user_manager);
		HttpHelper.post(context, url, entity, null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(context, R.string.activate_fail_hint,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String info = new String(responseBody, "UTF-8");
							// An empty body shows nothing at all, neither a dialog nor a toast.
							if (!TextUtils.isEmpty(info)) {
								ServerStatus state = GsonHelper.fromJson(info,
										ServerStatus.class);
								int code = state.getState();
								if (code == 1) {
									showActivateDialog();
								} else {
									ErrorCodeHandler
											.showErrorToast(
													context,
													"tcd.galbs.view.activity/activity_activate",
													code);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception while decoding or parsing is passed to onFailure, so
							// the user sees the same toast as for a network error.
							onFailure(statusCode, headers, responseBody, e);
						}
					}
				});
	}

	private void showActivateDialog() {
		// Shows the activation text with no title; the button callback does no work of its own.
		DialogHelper.showDialog(this, null, R.string.activate_dialog_info,
		 new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
		});
	}
}
