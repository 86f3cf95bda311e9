/*
 * Adds a new contact. It validates the phone, nickname and cornet inputs and rejects a phone
 * already in the list passed in the intent. It then sends a contact-add request, and on success
 * stores the contact in the local DAO and in the cached app config before finishing. onCreate
 * binds the views before bindListeners uses them, and loadContacts supplies the list that
 * containsPhone checks. The head bar's operation text serves as the confirm button.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Contact;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.request.ProfilePacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;

import java.util.List;

import org.apache.http.Header;

public class SetContactActivity extends BaseSwipeBackActivity {
	/**
	 * Set to this at the start of onCreate, before any listener or watcher that uses it is
	 * created.
	 */
	private Context activityContext;

	private static final String logTag = SetContactActivity.class
			.getSimpleName();
	@Bind(R.id.activity_set_contact_edit) EditText curMyPhone;
	@Bind(R.id.activity_set_contact_edit_clear)	ImageButton myPhoneEditClear;
	@Bind(R.id.activity_set_nickname_edit) EditText curNicknameEditText;
	@Bind(R.id.activity_set_nickname_edit_clear) ImageButton nicknameEditClear;
	@Bind(R.id.activity_set_cornet_edit) EditText curCornetEditText;
	@Bind(R.id.activity_set_cornet_edit_clear) ImageButton cornetEditClear;
	/**
	 * Filled from the intent extra; while it stays null, no duplicate check is made.
	 */
	private List<ContactEntity> contactList;
	/**
	 * Only entries of type 0 or 1 count, and phones are compared exactly, so "123" and "+86123"
	 * are treated as different.
	 */
	private boolean containsPhone(String phone){
		if(this.contactList==null){
			return false;
		}
		boolean containPhone = false;
		int size = this.contactList.size();
		for(int i = 0; i< size;i++){
			if((this.contactList.get(i).getType()==0
					|| this.contactList.get(i).getType()==
					1)
					&&this.contactList.get(i).getPhone().
					equals(phone)){
				containPhone = true;
				break;
			}
		}
		return containPhone;
	}


	private void loadContacts(){
		Intent activityIntent = this.getIntent();
		if(activityIntent!=null){
			// The extra is cast straight to a list of ContactEntity; a missing extra leaves the
			// field null.
			this.contactList = (List<ContactEntity>) activityIntent.
					getSerializableExtra("contact_list");

		}
	}
	private void bindListeners(){
		// Each field gets a MaxLengthTextWatcher with its own limit: 15 for the phone, 10 for the
		// nickname and 6 for the cornet.
		curMyPhone.addTextChangedListener(new MaxLengthTextWatcher(
				15, curMyPhone, activityContext));
		myPhoneEditClear.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curMyPhone.setText("");
			}
		});
		curNicknameEditText.addTextChangedListener(new MaxLengthTextWatcher(
				10, curNicknameEditText, activityContext));
		nicknameEditClear.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curNicknameEditText.setText("");
			}
		});
		curCornetEditText.addTextChangedListener(new MaxLengthTextWatcher(
				6, curCornetEditText, activityContext));
		cornetEditClear.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curCornetEditText.setText("");
			}
		});
		operationText.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String phone = curMyPhone.getText().toString();
				final String nickName = curNicknameEditText.getText().toString();
				final String cornet = curCornetEditText.getText().toString();
				// Checks run in this order: phone not empty, cornet all digits when given (an
				// empty cornet passes), phone not a duplicate, nickname not empty, then network.
				// The first check that fails shows its toast and stops.
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showToastWithDuration(activityContext, activityContext
									.getString(R.string.input_phone_number_not_empty),
									Toast.LENGTH_SHORT);
				}else if(!TextUtils.isEmpty(cornet)&&
						!FormatUtils.getInstance().isDigits(cornet)) {
					ToastUtils.showToastWithDuration(activityContext, activityContext
									.getString(R.string.input_cornet_must_num),
							Toast.LENGTH_SHORT);
				}else if (containsPhone(phone)) {
					ToastUtils.showToastWithDuration(activityContext, activityContext
									.getString(R.string.input_phone_number_exist),
							Toast.LENGTH_SHORT);
				} else {
					if (!isFinishing()) {
					}
					if (TextUtils.isEmpty(nickName)) {
						ToastUtils.showToastWithDuration(activityContext, activityContext
										.getString(R.string.input_nickname_not_empty),
								Toast.LENGTH_SHORT);
					} else {
						NetworkStatus networkStatus = new NetworkStatus(activityContext);
						// The request goes out only with a mobile or Wi-Fi connection; otherwise a
						// network toast is shown and nothing is sent.
						if (networkStatus.isMobileConnected()
								|| networkStatus.isWifiConnected()) {
							// The local record is built before the request, with type 0 and an
							// empty fourth field, and is captured for the success callback.
							final Contact contact = new Contact(phone, nickName,
									cornet, "", 0);
							String cmd = CommandBuilder.buildContactAddCommand(phone, nickName,
									cornet, "",0);
							RequestInfo rInfo = new RequestInfo(activityContext, ProtocolConstants.ModuleType.USER_MANAGER,
									ProtocolConstants.Command.CONTACT_ADD);
							ProfilePacket profile = new ProfilePacket(phone, nickName,
									cornet, 0, rInfo);
							GAlHttp httpClient;
							httpClient = new GAlHttp(activityContext.getResources().getString(R.string.url_user_manager), profile);
							httpClient.post(activityContext, cmd, new GAlHttp.ResultCallback() {

								@Override
								public void onSuccess2(String t) {
									// An empty response body is ignored: no toast and the screen
									// stays open.
									if(TextUtils.isEmpty(t)) return;
									try {
										OnlyMsgIdResp result = GsonHelper.fromJson(t, OnlyMsgIdResp.class);
										int state = result.getState();
										if ((state == 1)) {
											ContactDaoImpl.getInstance().add(contact);
											// The cached mail list gets a matching entry only when
											// both the app config and its list exist; the entry's
											// time comes from the server time in the response.
											if(GalbsAllData.getAppConfig() !=null && GalbsAllData.getAppConfig().mailList !=null) {
												AppConfigration appConfigration = new AppConfigration();
												// JsonContact is an inner class, so it needs an
												// enclosing AppConfigration instance, which is
												// created just for this.
												AppConfigration.JsonContact jsonContact =  appConfigration.new JsonContact();
												jsonContact.phone = phone;
												jsonContact.nickName = nickName;
												jsonContact.mailList_Time = result.getServerTime();
												jsonContact.cornet = cornet;
												jsonContact.imsi = "";
												jsonContact.type = 0;
												GalbsAllData.getAppConfig().mailList.add(jsonContact);
											}
											finish();
										} else{
											//提示错误信息
											ErrorCodeHandler.showErrorToast(activityContext, logTag, state);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// Exceptions while parsing or saving use the fixed code
										// -555, the same code used for HTTP failures.
										ErrorCodeHandler.showErrorToast(activityContext, logTag, -555);
									}
								}
								@Override
								public void onFailure2(int statusCode, Header [] headers, final String errResponse, Throwable e) {
									//提示错误信息
									ErrorCodeHandler.showErrorToast(activityContext, logTag, -555);
									if (!isFinishing()) {
									}
									// After an HTTP failure the screen closes, while a non-1 state
									// above keeps it open so the input can be edited.
									finish();
								}
							});
						} else {
							ToastUtils
									.showToastWithDuration(
											activityContext,
											getString(R.string.network_exception),
											Toast.LENGTH_SHORT);
						}
					}
				}

			}
		});
	}
	private void setConfirmButtonText(){
		// operationText comes from the base head bar and is relabelled as the confirm button.
		operationText.setText(R.string.sure);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		setContentView(R.layout.activity_set_contact);
		// The binding must come before bindListeners, which uses the bound EditTexts and
		// ImageButtons.
		ButterKnife.bind(this);
		loadContacts();
		bindListeners();
		setConfirmButtonText();
	}

}
