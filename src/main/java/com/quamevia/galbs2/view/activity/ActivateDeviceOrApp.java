/*
 * Collects an area code and phone number, checks the area code against a country list read from
 * string arrays, and then, once the CALL_PHONE and READ_PHONE_STATE permissions are granted,
 * offers to send an activation SMS to the entered number or to a number chosen by DeviceInfo. A
 * successful hand-off to an SMS app sets a flag in SettingsStore; on the next onResume, or on
 * request code 6, that flag opens a progress dialog whose finish runs loginUser. The login
 * response updates the deviceActivated and appActivated fields and the stored settings. It then
 * saves the account and pupil record and opens Main or the password page, or it logs out or offers
 * to reset monitored data. The credentials come from the launching intent and are cleared once
 * they have been handed to preferences.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.DeviceInfo;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.EncryptedRequest;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GeneralResponse;
import com.quamevia.galbs2.entity.LoginResponseInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.AvatarDownloader;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.gmap.LoadDataProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements OnClickListener so that a single onClick dispatches both the area-code picker row and
 * the activate button.
 */
public class ActivateDeviceOrApp extends BaseSwipeBackActivity implements OnClickListener{
	
	private Button activateButton;
	
	// go to select areea code layout
	private RelativeLayout selectAreaCodeLayout;
	private TextView areaCodeView;
	
	// user input data
	private EditText areaCodeInput;
	private EditText phoneNumberInput;
	
	/**
	 * Static, so the value survives across instances of this screen; it holds the mode read from
	 * preferences, and its parity chooses the activation path in applyExistTitle.
	 */
	private static int callAttemptCount = 0;
	private static final String logTag = Activity_login.class.getSimpleName();
	AppEnums.Language language;
	/**
	 * Entries have the form "name:code"; countryCodes is kept index-aligned with this list.
	 */
	List<String> countryNames;
    /**
     * Parallel to countryNames: index i holds the code after the colon of entry i, or "-1" when
     * that entry has no colon.
     */
    List<String> countryCodes;
	
	/**
	 * These three flags default to "nothing activated, inside China" when the intent carries no
	 * data bundle; loginUser later overwrites the first two.
	 */
	private boolean deviceActivated = false;
	private boolean appActivated = false;
	private boolean deviceInsideChina = true;
	
	/**
	 * Credentials passed in by the caller and used by loginUser once the progress dialog finishes;
	 * applyLoginResult and logoutAndOpenMain set both to null after copying them.
	 */
	private String loginUserNumber = null;
	private String loginPassword = null;
	
	private String areaCode = "";
	private String fullPhoneNumber = "";
	private String phoneNumber = "";
	/**
	 * Defaults to "-1" when no extras arrive; chooseActivationMethod parses it as an integer.
	 */
	private String deviceSoftwareVersion = "-1";
	
	private SettingsStore preferences = SettingsStore.getInstance();
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	private LoadDataProgressDialog progressDialog = null;
	
	/**
	 * Set by onActivityResult just before it writes the chosen code, so the watcher skips that one
	 * change and keeps the country name taken from the picker result instead of looking it up
	 * again.
	 */
	boolean areaCodeFromResult = false;
	
	TextWatcher areaCodeWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Consumes the one-shot flag, so only the change made from the picker result is
			// skipped; every typed change goes through the lookup below.
			if(areaCodeFromResult) {
				areaCodeFromResult = false;
			} else {
				String inputCode = s.toString();
				String[] values;
				if(inputCode == null || inputCode.trim() == null){
					areaCodeView.setText(getResources().getString(R.string.country_area_code_is_invalide));
				} else{
					int inputCodeLength = inputCode.trim().length();
					// A valid code has 1 to 4 characters after trimming; anything else shows the
					// invalid-code text.
					if(inputCodeLength > 4 || inputCodeLength < 1){
						areaCodeView.setText(getResources().getString(R.string.country_area_code_is_invalide));
					} else {
						// Looks the code up by index in the parallel lists; "-1" is excluded
						// because it is the marker for entries without a code. Example: if "44"
						// sits at index i and countryNames[i] is "Name:44", the view shows "Name".
						if(countryCodes.contains(inputCode.trim()) && !inputCode.trim().equals("-1")){
							values = countryNames.get(countryCodes.indexOf(inputCode.trim())).split(":");
							areaCodeView.setText(values[0]);
						} else {
							areaCodeView.setText(getResources().getString(R.string.country_area_code_is_invalide));
						}
					}
				}
			}
		}
	};
	
	private void loadCountryList(){
		// The locale's country code decides which country array is loaded.
		String defaultLocal = this.getResources().getConfiguration().locale.getCountry();
		if (defaultLocal == null) {
			language = AppEnums.Language.English;
		}
		// CN, HK and TW select the Chinese country names; every other country selects English.
		if (defaultLocal.equals("CN") || defaultLocal.equals("HK") || defaultLocal.equals("TW")) {
			language = AppEnums.Language.Chinese;
		} else {
			language = AppEnums.Language.English;
		}
		
		countryNames = new ArrayList<String>();
		if (AppEnums.Language.Chinese == language) {
			// Arrays.asList returns a fixed-size list backed by the array, and it replaces the
			// empty ArrayList created just above.
			countryNames = Arrays.asList(context.getResources().getStringArray(R.array.all_country_chinese));
		} else {
			countryNames = Arrays.asList(context.getResources().getStringArray(R.array.all_country_english));
		}
		
		countryCodes = new ArrayList<String>();
		// add(i, ...) appends, because the list grows by one on each pass and its size always
		// equals i.
		for (int i = 0 ; i < countryNames.size(); i++) {
			if (countryNames.get(i).contains(":")) {
				// Takes the second field of the split. For example, "Name:44" gives "44".
				countryCodes.add(i, countryNames.get(i).split(":")[1]);
			} else {
				countryCodes.add(i, "-1");
			}
		}
	}
	
	/**
	 * Calls loadCountryList first so that countryCodes exists before bindViews sets the default
	 * area code, because that setText fires the watcher, which reads the list.
	 */
	private void readIntentExtras(){
		loadCountryList();
		Intent intent = getIntent();
		if(intent != null){
			// All values come from the bundle stored under "data_flag"; without it, the field
			// defaults above stay in effect.
			Bundle data = intent.getBundleExtra("data_flag");
			if(data != null) {
				deviceActivated = data.getBoolean("device_is_activate");
				appActivated = data.getBoolean("app_is_activate");
				deviceInsideChina = data.getBoolean("device_inside_china");
				deviceSoftwareVersion = data.getString("device_software_verison");
				loginUserNumber = data.getString("login_user_number");
				loginPassword = data.getString("login_password");
			}
		}
	}
	
	private void bindViews(){
		areaCodeView = (TextView)findViewById(R.id.get_device_area_code);
		areaCodeInput = (EditText)findViewById(R.id.input_device_area_code);
		phoneNumberInput =(EditText)findViewById(R.id.input_device_number);
		activateButton = (Button)findViewById(R.id.activate_app_or_device_bt);
		selectAreaCodeLayout =(RelativeLayout)findViewById(R.id.go_to_select_device_area_code_RL);
		selectAreaCodeLayout.setOnClickListener(this);
		activateButton.setOnClickListener(this);
		// The watcher is added before the default text is set, so the default code is translated
		// into a country name straight away.
		areaCodeInput.addTextChangedListener(areaCodeWatcher);
		areaCodeInput.setText(getString(R.string.default_area_code));
		// Moves the cursor to the end of the prefilled code.
		areaCodeInput.setSelection(areaCodeInput.getText().toString().length());
	}
	
	/**
	 * Runs the checks in order, and each failure shows a toast and returns before any permission
	 * request. If all pass, the typed number becomes loginUserNumber whenever it differs from the
	 * number passed in, and applyExistTitle starts the activation.
	 */
	private void validateAndActivate(){
		areaCode = areaCodeInput.getText().toString();
		phoneNumber = phoneNumberInput.getText().toString();
		if(areaCode == null || areaCode.trim() == null || areaCode.length() < 1){
			ToastUtils.showToast(ActivateDeviceOrApp.this, getString(R.string.remind_user_input_area_code));
			return;
		}
		
		// A non-empty code must also be one of the codes loaded from the country array.
		if(!countryCodes.contains(areaCode.trim()) || areaCode.equals("-1")){
			ToastUtils.showToast(ActivateDeviceOrApp.this, getResources().getString(R.string.country_area_code_is_invalide));
			return;
		}
		
		if(phoneNumber == null || phoneNumber.trim().length() < 1){
			ToastUtils.showToast(ActivateDeviceOrApp.this, getString(R.string.remind_user_input_phone_number));
			return;
		}
		
		String inputNumber = phoneNumberInput.getText().toString().trim();
		// Makes the later login use the number the user typed rather than the one from the intent.
		if(loginUserNumber == null || !loginUserNumber.trim().equals(inputNumber)){
			loginUserNumber = inputNumber;
		}
		applyExistTitle();
	}
	
	/**
	 * The positive button sends the activation SMS to fullPhoneNumber, and both buttons close the
	 * shared DialogHelper dialog.
	 */
	private void showSmsRemindDialog(){
		OnClickListener positive = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendActivateSmsToPhone();
				DialogHelper.dismissDialog();
			}
	    };
	    
		OnClickListener negative = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dismissDialog();
			}
		};
		DialogHelper.showDialog(this, getResources().getString(R.string.do_sale), R.string.send_activate_sms_remind, positive, negative);
	}
	
	private void sendActivateSmsToPhone(){
		if(fullPhoneNumber != null){
			// The SMS body combines the target number and this device's info through
			// CommandBuilder.buildListCommand, and the text goes to that same number.
			String buildDeviceInfo = CommandBuilder.buildListCommand(fullPhoneNumber, DeviceInfo.buildDeviceInfo(this));
			sendSmsMessage(buildDeviceInfo, fullPhoneNumber);
		}
	}

	/**
	 * Uses the same title and message as showSmsRemindDialog, but the positive button sends to the
	 * number picked by DeviceInfo rather than to the entered number.
	 */
	private void showCallRemindDialog(){
		OnClickListener positive = new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendActivationSmsToCenter();
				DialogHelper.dismissDialog();
			}
	    };
	    
		OnClickListener negative = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dismissDialog();
			}
		};
		DialogHelper.showDialog(this, getResources().getString(R.string.do_sale), R.string.send_activate_sms_remind, positive, negative);
	}
	
	private void sendActivationSmsToCenter(){
		// Passes the last index saved in preferences to pickPhoneNumber; the callback saves the
		// index it picked, so the next send starts from that value.
		String receiverNumber =
				DeviceInfo.pickPhoneNumber(preferences.getLastServerSmsCount(), new DeviceInfo.PhoneIndexCallback() {
					@Override
					public void onIndexPicked(int index) {
						preferences.setLastServerSmsCount(index);
					}
				});
		String deviceInfo = DeviceInfo.buildDeviceInfo(ActivateDeviceOrApp.this);
		sendSmsMessage(deviceInfo, receiverNumber);
	}
	
	@AfterPermissionGranted(122)
	public void applyExistTitle() {
		String[] perms = { Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE };
		if (EasyPermissions.hasPermissions(this, perms)) {
			// For example, area code "44" and phone "12345" give "+4412345".
			fullPhoneNumber = "+" + areaCode + phoneNumber;
			if(deviceActivated){
				if(!appActivated){
					if(deviceInsideChina){
						// The stored mode alternates between presses. Mode 0 (even) stores 1 and
						// offers the center number; the next press reads 1 (odd), stores 0 and
						// lets the software version decide.
						callAttemptCount = preferences.getSendActivateMsgMode();
						if ((callAttemptCount % 2) == 0 ) {
							preferences.setSendActivateMsgMode(1);
							showCallRemindDialog();
						} else {
							preferences.setSendActivateMsgMode(0);
							chooseActivationMethod(deviceSoftwareVersion);
						}
					} else {
						showSmsRemindDialog();
					}
				}
			} else {
				showSmsRemindDialog();
			}
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_call), 122, perms);
		}
	}

	/**
	 * A version of 2179 or above offers the SMS to the entered number. A lower, empty or
	 * unparseable version offers the number picked by DeviceInfo. For example, "2200" gives the
	 * SMS dialog, while "abc" throws NumberFormatException and gives the other dialog.
	 */
	private void chooseActivationMethod(String appVersion){
		if(appVersion != null && !TextUtils.isEmpty(appVersion)){
			try {
				int version = Integer.valueOf(appVersion);
				if(version >= 2179){
					showSmsRemindDialog();
				} else {
					showCallRemindDialog();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				showCallRemindDialog();
			}
		}else{
			showCallRemindDialog();
		}
	}
	
	/**
	 * Attached by showProgressDialog. When the dialog finishes loading, it logs in with the stored
	 * credentials and then closes itself.
	 */
	LoadDataProgressDialog.ProgressListener progressListener = new LoadDataProgressDialog.ProgressListener() {
        @Override
        public void onProgressStart() {
        	ToastUtils.showToast(ActivateDeviceOrApp.this, getResources().getString(R.string.start_load_user_data));
        }
        
        @Override
        public void onProgressFinish() {
        	loginUser(loginUserNumber, loginPassword);
            if (progressDialog != null && progressDialog.isShowing()) {
            	progressDialog.dismiss();
            }
        }
    };
	
	/**
	 * Used only to post the delayed runnables below; it ignores the messages it receives.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Posted 3 seconds after login, by which point the login flow has set the current pupil whose
	 * avatar URL it reads.
	 */
	private Runnable downloadHeadImageTask = new Runnable() {
		@Override
		public void run() {
			AvatarDownloader.downloadAvatar(getApplicationContext(), pupilDao.getCurrPupil().getHdUrl());
		}
	};
	
	/**
	 * Sends a message with what = 8 to each of the three fragment handlers that currently exists,
	 * skipping those that are null.
	 */
	private Runnable refreshHandlersTask = new Runnable() {
		@Override
		public void run() {
			if (ChatFragment.chatHandler != null) {
				Message sync = Message.obtain();
				sync.what = 8;
				ChatFragment.chatHandler.sendMessage(sync);
			}
			if (ChatFragment2.messageHandler != null) {
				Message sync = Message.obtain();
				sync.what = 8;
				ChatFragment2.messageHandler.sendMessage(sync);
			}
			if (TalkFragment.messageHandler != null) {
				Message sync = Message.obtain();
				sync.what = 8;
				TalkFragment.messageHandler.sendMessage(sync);
			}
		}
	};
	
	/**
	 * Opens an SMS compose screen through ACTION_SENDTO with the text in "sms_body". The
	 * already-sent flag is set only if startActivity returns normally, so onResume opens the
	 * progress dialog only after an SMS app was actually launched.
	 */
	public void sendSmsMessage(String message, String receiverNumber) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + receiverNumber));
			intent.putExtra("sms_body", message);
			startActivity(intent);
			preferences.setAlreadySendSms(true);
		} catch (SecurityException e) {
			e.printStackTrace();
			System.out.println(getString(R.string.system_permission_refuse));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts an encrypted LOGIN request to the user-manager URL and acts on the JSON state. A state
	 * of 1 marks the device activated and, depending on exist, finishes the app login here or in
	 * applyLoginResult. -1010106 marks the device inactive and logs out, -1010108 offers to reset
	 * monitored data, and any other state shows an error and finishes.
	 */
	private void loginUser(String phoneNumber, final String pwd){
		NetworkStatus networkStatus = new NetworkStatus(this);
		// With neither mobile data nor Wi-Fi connected, only a toast is shown and no request is
		// sent.
		if (networkStatus.isMobileConnected() || networkStatus.isWifiConnected()) {
			RequestInfo requestInfo = new RequestInfo(ActivateDeviceOrApp.this, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.LOGIN);
			EncryptedRequest request = new EncryptedRequest(phoneNumber,pwd, requestInfo);
			byte[] buffer = request.newWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(buffer);
			HttpHelper.post(this, getResources().getString(R.string.url_user_manager), entity, null, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.d(logTag, "login onSuccess ");
					try {
						String result = new String(responseBody, "UTF-8");
						Log.d(logTag, result);
						// An empty body is ignored, so the screen stays open with no message.
						if (!TextUtils.isEmpty(result)) {
							LoginResponseInfo loginResponseInfo = GsonHelper.fromJson(result, LoginResponseInfo.class);
							int loginState = loginResponseInfo.getState();
							if(loginState == 1){
								int localization = loginResponseInfo.getLocalization();
								preferences.setDeviceActivateState(loginResponseInfo.getPhone(), true);
								deviceActivated = true;
								// exist 0 means the app is not yet activated, and applyLoginResult
								// handles that case; any other value finishes the login inline
								// below.
								if(loginResponseInfo.getExist() == 0){
									appActivated = false;
									preferences.setAppActivateState(loginResponseInfo.getPhone(), false);
									applyLoginResult(localization, loginResponseInfo);
								} else {
									appActivated = true;
									preferences.setAppActivateState(loginResponseInfo.getPhone(), true);
									//start push manager
									Intent push = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
									push.setFlags(4097);
									// setPackage restricts the push-listener start intent to this
									// app's own package.
									push.setPackage(getPackageName());
									startService(push);
									
									boolean hasPlayStore = AppUtils.hasGooglePlayStore(getApplicationContext());
									// The account is saved only when localization is not 1 or
									// hasGooglePlayStore is true; otherwise the outside-order
									// toast is shown and the login flag is cleared.
									if (localization != 1 || hasPlayStore == true) {
										preferences.setMapType(localization).commit();
										preferences.setAccount(loginResponseInfo.getPhone())
										.setPassword(pwd)
										.setEmail(loginResponseInfo.getEmail())
								        .setHasResetPwd(loginResponseInfo.getIsEdit() == 1)
								        .setSale(loginResponseInfo.getExist() == 1)
								        .setMyPhone(loginResponseInfo.getgPhone())
								        .commit();
										preferences.setGroupId(loginResponseInfo.getGroupId()).commit();
										preferences.setToSenderId("").commit();
										// Asks the chat fragments to refresh 1 second later.
										handler.postDelayed(refreshHandlersTask, 1000);
	
										// The pupil counts as online only when getOnline() returns
										// exactly 1.
										boolean online = false;
										if (loginResponseInfo.getOnline() == 1) {
											online = true;
										}
										PupilInfo pupil = new PupilInfo(loginResponseInfo.getPhone(), loginResponseInfo.getNickName(), 
												loginResponseInfo.getHdUrl(), 
												loginResponseInfo.getEmail(),
												true,
												online, 
												pwd, false,
												loginResponseInfo.getIsValidity(), 
												2,
												loginResponseInfo.getEndValidTime(),
												"",
												"",
												loginResponseInfo.getLocalization(),
												loginResponseInfo.getImsi(),
												loginResponseInfo.getCountryCode());
										// An existing record keeps its id, isTrack, authorization,
										// logo URL and product name from the database; a new
										// record is given false, 2 and empty strings for those
										// fields.
										PupilInfo pupilInDb = pupilDao.findPupilByPhoneNum(loginResponseInfo.getPhone());
											if (pupilInDb != null) {
											PupilInfo newPupil = new PupilInfo(pupilInDb.getId(),loginResponseInfo.getPhone(), 
													loginResponseInfo.getNickName(), 
													loginResponseInfo.getHdUrl(), 
													loginResponseInfo.getEmail(),
													true,
													online, 
													pwd,
													pupilInDb.getIsTrack(),
													loginResponseInfo.getIsValidity(), 
													pupilInDb.getAuthorization(),
													loginResponseInfo.getEndValidTime(),
													pupilInDb.getLogoUrl(),
													pupilInDb.getProductName(),
													loginResponseInfo.getLocalization(),
													loginResponseInfo.getImsi(),
													loginResponseInfo.getCountryCode());
											pupilDao.modifyPupil(newPupil);
											pupilDao.setCurrPupil(newPupil);										
										} else {
											pupilDao.addPupil(pupil);
											pupilDao.setCurrPupil(pupil);
										}
										// Scheduled after setCurrPupil, so downloadHeadImageTask
										// reads the pupil just saved.
										handler.postDelayed(downloadHeadImageTask, 3000);
										// Clears the cached configurations so that the next
										// getAppConfig call fetches them again for this account.
										GalbsAllData.setHdConfigNull();
										GalbsAllData.setAppConfigNull();
										GalbsAllData.setNoOperationCfgNull();
										// When isEdit is 0, the app config is fetched, tracking
										// settings are stored, the guardian list is checked and
										// the password page opens; the screen finishes whether or
										// not the fetch succeeded. Otherwise the login flag is
										// set, KernelService gets what = 1, and Main opens.
										if (loginResponseInfo.getIsEdit() == 0) {
											GalbsAllData.getAppConfig(ActivateDeviceOrApp.this, new GalbsAllData.GetGalbsAllDataCallBack() {
												@Override
												public void onSuccess(boolean isSuccess) {
													if (isSuccess) {
														AppConfigration appConfig = GalbsAllData.getAppConfig();
														// Zero values fall back to defaults: an interval of
														// 0 becomes 15 and an end of 0 becomes 24, while the
														// start is stored unchanged.
														if (appConfig.track_Interval == 0) {
															appConfig.track_Interval = 15;
														}
														if (appConfig.track_End == 0) {
															appConfig.track_End = 24;
														}
														preferences.setTrackIntervalTime(appConfig.track_Interval)
													               .setTrackTimeStart(appConfig.track_Start)
													               .setTrackTimeEnd(appConfig.track_End)
													               .setTrackSwitch(appConfig.track == 0 ? false : true)
													               .commit();
														Activity_login.checkMainGuardian(appConfig.guardianItems);
														openModifyPasswordPage();
													} else {
														ToastUtils.showToast(ActivateDeviceOrApp.this, getString(R.string.data_error_and_contact_customer_service));
													}
					                                ActivateDeviceOrApp.this.finish();
												}
												@Override
												public void onFailue(int error, Throwable throwable) {
													ErrorCodeHandler.showErrorToast(ActivateDeviceOrApp.this, logTag, -555);
													ActivateDeviceOrApp.this.finish();
												}
											});
										}else {
											preferences.setLogin(true).commit();
											if (KernelService.handler != null) {
												Message msg = new Message();
							                	msg.what = 1;
							                	KernelService.handler.sendMessage(msg);
											}
											openActivityAndFinish(Main.class);
										}
									} else {
										ToastUtils.showToast(ActivateDeviceOrApp.this, getString(R.string.outside_order_tip));
										preferences.setLogin(false).commit();
										if (KernelService.handler != null) {
											Message msg = new Message();
						                	msg.what = 1;
						                	KernelService.handler.sendMessage(msg);
										}
									}
								}
							} else if (loginState == -1010106) {
								deviceActivated = false;
								preferences.setDeviceActivateState(loginUserNumber, false);
								logoutAndOpenMain();
							} else if (loginState == -1010108) {
								showInitMonitoredDialog(loginUserNumber);
							}else{
								ErrorCodeHandler.showErrorToast(ActivateDeviceOrApp.this, logTag, loginState);
								ActivateDeviceOrApp.this.finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(statusCode, headers, responseBody, e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable throwable) {
					Log.d(logTag, "login onFailure ");
					ErrorCodeHandler.showErrorToast(ActivateDeviceOrApp.this, logTag, -555);
					ActivateDeviceOrApp.this.finish();
				}
			});
		} else {
			ToastUtils.showToastWithDuration(this, getString(R.string.network_exception), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Copies the password field and the returned phone number, then clears both credential fields
	 * before use. The save steps match the inline branch of loginUser, but here the login flag is
	 * always set and Main opens directly, with no config fetch. The saved password comes from the
	 * field, not from the pwd argument.
	 */
	private void applyLoginResult(int localization, LoginResponseInfo loginResponseInfo){
		String loginPasswordTemp = loginPassword;
		String loginUserName = loginResponseInfo.getPhone();
		loginPassword = null;
		loginUserNumber = null;
		// start push manager
		Intent push = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
		push.setFlags(4097);
		push.setPackage(getPackageName());
		startService(push);
		
		boolean hasPlayStore = AppUtils.hasGooglePlayStore(getApplicationContext());
		
		// This uses the same gate as loginUser: if localization is 1 and hasGooglePlayStore is
		// false, nothing is saved and the login flag is cleared.
		if (localization != 1 || hasPlayStore == true) {
			preferences.setMapType(localization).commit();
			preferences.setAccount(loginUserName)
					   .setPassword(loginPasswordTemp)
					   .setEmail(loginResponseInfo.getEmail())
					   .setHasResetPwd(loginResponseInfo.getIsEdit() == 1)
					   .setSale(loginResponseInfo.getExist() == 1)
					   .setMyPhone(loginResponseInfo.getgPhone())
					   .commit();
			preferences.setGroupId(loginResponseInfo.getGroupId()).commit();
			preferences.setToSenderId("").commit();
			handler.postDelayed(refreshHandlersTask, 1000);
			boolean online = false;
			if (loginResponseInfo.getOnline() == 1) {
				online = true;
			}
			PupilInfo pupil = new PupilInfo(loginResponseInfo.getPhone(), loginResponseInfo.getNickName(), 
					loginResponseInfo.getHdUrl(), 
					loginResponseInfo.getEmail(),
					true,
					online, 
					loginPasswordTemp, false,
					loginResponseInfo.getIsValidity(), 
					2,
					loginResponseInfo.getEndValidTime(),
					"",
					"",
					loginResponseInfo.getLocalization(),
					loginResponseInfo.getImsi(),
					loginResponseInfo.getCountryCode());
			PupilInfo pupilInDb = pupilDao.findPupilByPhoneNum(loginResponseInfo.getPhone());
				if (pupilInDb != null) {
				PupilInfo newPupil = new PupilInfo(pupilInDb.getId(),loginResponseInfo.getPhone(), 
						loginResponseInfo.getNickName(), 
						loginResponseInfo.getHdUrl(), 
						loginResponseInfo.getEmail(),
						true,
						online, 
						loginPasswordTemp,
						pupilInDb.getIsTrack(),
						loginResponseInfo.getIsValidity(), 
						pupilInDb.getAuthorization(),
						loginResponseInfo.getEndValidTime(),
						pupilInDb.getLogoUrl(),
						pupilInDb.getProductName(),
						loginResponseInfo.getLocalization(),
						loginResponseInfo.getImsi(),
						loginResponseInfo.getCountryCode());
				pupilDao.modifyPupil(newPupil);
				pupilDao.setCurrPupil(newPupil);
				
			} else {
				pupilDao.addPupil(pupil);
				pupilDao.setCurrPupil(pupil);
			}
			handler.postDelayed(downloadHeadImageTask, 3000);
			GalbsAllData.setHdConfigNull();
			GalbsAllData.setAppConfigNull();
			GalbsAllData.setNoOperationCfgNull();
			preferences.setLogin(true).commit();
			if (KernelService.handler != null) {
				Message msg = new Message();
            	msg.what = 1;
            	KernelService.handler.sendMessage(msg);
			}
			openActivityAndFinish(Main.class);
			ActivateDeviceOrApp.this.finish();
		} else {
			ToastUtils.showToast(this, getString(R.string.outside_order_tip));
			preferences.setLogin(false).commit();
			if (KernelService.handler != null) {
				Message msg = new Message();
            	msg.what = 1;
            	KernelService.handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * CLEAR_TOP together with NEW_TASK brings the target to the top and removes the activities
	 * above it, and this screen then finishes.
	 */
	private void openActivityAndFinish(Class<?> cls){
		Intent i = new Intent(this, cls);
		// clear top activity
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
	
	/**
	 * Resets the SIM state to 0, clears both message stores, and deletes the pupil records for the
	 * given number and for the number SimInfo reports for this device.
	 */
	private void clearLocalData(String phoneNumber){
		preferences.setSimState(0).commit();
		MsgGroupDaoImpl.getInstance().clearMsgs();
		MsgDaoImpl.getInstance().clearMsgs();
		pupilDao.deleteByPhoneNum(phoneNumber);
		
		String simNumber = SimInfo.getLine1Number2(this);
		pupilDao.deleteByPhoneNum(simNumber);
	}
	
	/**
	 * Sends an empty INIT_MONITORED_INFO packet. Local data is cleared only when the response
	 * state is 1; other states are ignored silently, and failures or parse errors show error -555.
	 */
	private void requestMonitoredInfo(final String phoneNumber){
		RequestInfo requestInfo = new RequestInfo(this, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.INIT_MONITORED_INFO);
		EmptyPacket request = new EmptyPacket(requestInfo);
		byte[] buffer = request.newWriter().toByteArray();
		
		ByteArrayEntity entity = new ByteArrayEntity(buffer);
		HttpHelper.post(this, getResources().getString(R.string.url_user_manager), entity, null, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	            try {
	                String result = new String(responseBody, "UTF-8");
	                Log.d(logTag, result);
	                if (!TextUtils.isEmpty(result)) {
	                    GeneralResponse response = GsonHelper.fromJson(result, GeneralResponse.class);
	                    if (response.getState() == 1) {
	                    	clearLocalData(phoneNumber);
	                    }
	                }
	            } catch (Exception e) {
	                onFailure(statusCode, headers, responseBody, e);
	            }        
	        }
	        @Override
	        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable error) {
				ErrorCodeHandler.showErrorToast(ActivateDeviceOrApp.this, logTag, -555);
	       }
	    });
	 }
	
	/**
	 * Both buttons close the dialog and finish the screen; only the positive one sends the reset
	 * request first.
	 */
	private void showInitMonitoredDialog(final String phoneNumber){
		OnClickListener positive = new OnClickListener() {
			@Override
			public void onClick(View v) {
				requestMonitoredInfo(phoneNumber);
				DialogHelper.dismissDialog();
				finish();
			}
	    };
	    
		OnClickListener negative = new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogHelper.dismissDialog();
				finish();
			}
		};
		DialogHelper.showDialog(this, getResources().getString(R.string.do_sale), R.string.init_monitored_info, positive, negative);
	}
	
	/**
	 * Dialog type 2 is used when the device is not activated, and type 1 when only the app is not
	 * activated.
	 */
	private void showProgressDialog(){
        if (!deviceActivated) {
        	progressDialog = new LoadDataProgressDialog(this, 2);
        } else if (!appActivated) {
        	progressDialog = new LoadDataProgressDialog(this, 1);
        }
		progressDialog.setProgressListener(progressListener);
		progressDialog.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes every key, including Back, so the dialog closes only
				// through the progress listener.
				return true;
			}
		});
        progressDialog.show();
	}
	
	/**
	 * Saves the pending account and password to preferences, clears the fields, and reopens Main
	 * as the top of a cleared stack.
	 */
	private void logoutAndOpenMain(){
		String loginPasswordTemp = loginPassword;
		String loginUserNameTemp = loginUserNumber;
		preferences.setAccount(loginUserNameTemp).commit();
		preferences.setPassword(loginPasswordTemp).commit();
		loginUserNumber = null;
		loginPassword = null;
		Intent intent = new Intent(ActivateDeviceOrApp.this, Main.class);
		//clear task stack
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens the password page and closes the progress dialog if it is still showing.
	 */
	private void openModifyPasswordPage(){
		Intent intent = new Intent(ActivateDeviceOrApp.this, activity_mod_pwd.class);
    	startActivity(intent);
        if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3 is the area-code picker started from onClick, and only result 5 is handled. The
		// extra "area_code_flag" must split into exactly two parts; for example, "Name:44" shows
		// "Name" and fills in "44".
		if(requestCode == 3) {
			if(resultCode == 5) {
				String areaCodeFlag = data.getExtras().getString("area_code_flag");
				String[] splits = areaCodeFlag.split(":");
				if(splits != null && 2 == splits.length ) {
					// Set before setText so that the watcher keeps the picked name.
					areaCodeFromResult = true;
					areaCodeView.setText(splits[0]);
					areaCodeInput.setText(splits[1]);
					phoneNumberInput.requestFocus();
				}
			}
		} else if(requestCode == 6) {
			String phoneNumber = phoneNumberInput.getText().toString().trim();
			Intent newIntent = getIntent();
			if(preferences.isAlreadySendSms()){
				preferences.setAlreadySendSms(false);
				showProgressDialog();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The area-code row opens the picker with request code 3, and the button runs the
		// validation and activation flow.
		switch(v.getId()){
			case R.id.go_to_select_device_area_code_RL:
				Intent intent = new Intent(ActivateDeviceOrApp.this, SelectAreaCodeActivity.class);
				startActivityForResult(intent, 3);
			break;
			case R.id.activate_app_or_device_bt:
				validateAndActivate();
			break;
			default:
			break;
		}
	}
	
	/**
	 * The layout must be set before bindViews looks up the views, and readIntentExtras must run
	 * first because bindViews triggers the watcher, which needs the country lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_device_or_app_layout);
		readIntentExtras();
		bindViews();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		// Returning from the SMS app lands here. The flag is cleared before the dialog opens, so
		// later resumes do not open it again.
		if(preferences.isAlreadySendSms()){
			preferences.setAlreadySendSms(false);
			showProgressDialog();
		}
	}
}
