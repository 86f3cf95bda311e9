/*
 * Runs the sign-in screen. onCreate either jumps straight to Main, when stored settings say the
 * user is logged in and both the device and the app are activated for the saved account, or shows
 * the form. A login attempt is checked in attemptLogin, then sent as message 1 to the static
 * handler, which stores userName and password and calls loginAfterPermission; that refreshes SIM
 * data and calls login. The server's state picks the next step: the activation dialog, storing the
 * profile and pupil record and then opening Main or the password change screen, the init-monitored
 * dialog, or an error toast. A scanned code fills both fields and goes through the same path.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.commons.util.PhoneStatePrefs;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.ActivityStack;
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
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FormatUtils;
import com.quamevia.galbs2.utils.MaxLengthTextWatcher;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.SettingsStore.UserInfoField;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.gmap.LoadDataProgressDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A login screen that offers login via account/password.
 */
public class Activity_login extends Activity implements OnClickListener,
        EasyPermissions.PermissionCallbacks {
	private static final String logTag = Activity_login.class.getSimpleName();

	// UI references.
	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
	private TextView activateText;
	private TextView tipsText;
	private TextView howGetPwdText;
	private ImageView scanImage;
	private ImageView helpImage;
	private Context context;
	/**
	 * Process-wide settings and pupil stores; everything this screen learns from a login response
	 * is written through these two.
	 */
	private SettingsStore userPrefs = SettingsStore.getInstance();
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	private ProgressDialog loadingDialog;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	/**
	 * Inflated once in initViews and reused as the loading dialog's content each time showLoading
	 * runs; it holds the animated loading_img.
	 */
	View stateDialogView;
	/**
	 * The "theme_configure" preferences, read only by checkFirstUse for its is_first_use flag.
	 */
	private SharedPreferences prefs;
	// 取自 from_flag，为1时总是显示登录界面
	private int fromFlag = 2;

	/**
	 * Static so the worker thread in attemptLogin can reach it; each onCreate replaces it, and its
	 * messages are handled on the main thread. refreshTask and the help-tip reset are also posted
	 * here, and onDestroy clears them all.
	 */
	public static Handler handler;

	/**
	 * Only used to read from_flag in onCreate.
	 */
	private Intent intent;
	/**
	 * Set to true when the login response has state 1, and to false on the device-activation
	 * branch.
	 */
	private boolean loginOk = false;
	/**
	 * Mirrors the response: false when getExist() is 0, true for any other value.
	 */
	private boolean appActivated = false;

	/**
	 * Confirm opens ActivateDeviceOrApp and passes the bundle built by login under "data_flag".
	 * Both buttons dismiss the shared DialogHelper dialog.
	 */
	private void showActivateDialog(final Bundle extras) {
		DialogHelper.showDialog(Activity_login.this,
				getString(R.string.activate),
				getString(R.string.go_to_activate_device_remind_string),
				new OnClickListener() {
					public void onClick(View v) {
						Intent it = new Intent(Activity_login.this,
								ActivateDeviceOrApp.class);
						it.putExtra("data_flag", extras);
						startActivity(it);
						DialogHelper.dismiss();
					}
				}, new OnClickListener() {
					public void onClick(View v) {
						DialogHelper.dismiss();
					}
				});
	}

	/**
	 * CLEAR_TOP plus NEW_TASK, then finish(), so the login screen does not stay behind the target
	 * in the back stack.
	 */
	private void startActivityAndFinish(Class<?> clz) {
		Intent it = new Intent(this, clz);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		finish();
	}

	/**
	 * Shown when login gets state -1010108. The request is sent only from the confirm button.
	 */
	private void showInitMonitoredDialog(final String phoneNumber) {
		View.OnClickListener confirmListener = new View.OnClickListener() {
			public void onClick(View v) {
				requestInitMonitoredInfo(phoneNumber);
				DialogHelper.dismiss();
			}
		};
		View.OnClickListener cancelListener = new View.OnClickListener() {
			public void onClick(View v) {
				DialogHelper.dismiss();
			}
		};
		DialogHelper.showDialogWithMessageRes(Activity_login.this,
				getResources().getString(R.string.do_sale), R.string.init_monitored_info,
				confirmListener, cancelListener);
	}

	/**
	 * Sends an empty packet carrying only the module and command header. Only state 1 clears local
	 * data; any other state is ignored without a message.
	 */
	private void requestInitMonitoredInfo(final String phoneNumber) {
		RequestInfo info = new RequestInfo(this,
				ProtocolConstants.ModuleType.USER_MANAGER,
				ProtocolConstants.Command.INIT_MONITORED_INFO);
		byte[] data = new EmptyPacket(info).newWriter().toByteArray();
		ByteArrayEntity paramEntity = new ByteArrayEntity(data);
		HttpHelper.post(this, getResources().getString(R.string.url_user_manager),
				paramEntity, null, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String ret = new String(responseBody, "UTF-8");
							Log.d(logTag, ret);
							if (!TextUtils.isEmpty(ret)) {
								GeneralResponse res = GsonHelper.fromJson(ret,
										GeneralResponse.class);
								int state = res.getState();
								if (state == 1) {
									clearLocalData(phoneNumber);
								}
							}
						} catch (Exception e) {
							// Decoding or parsing errors reuse the failure path, so the user sees
							// the same -555 toast as for a network failure.
							onFailure(statusCode, headers, responseBody, e);
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ErrorCodeHandler.showErrorToast(Activity_login.this,
								logTag, -555);
					}
				});
	}

	/**
	 * Resets the stored SIM state to 0, empties the message group and message tables, and deletes
	 * the pupil rows for both the given number and this device's own line number.
	 */
	private void clearLocalData(String phoneNumber) {
		userPrefs.setSimState(0).commit();
		MsgGroupDaoImpl.getInstance().clearMsgs();
		MsgDaoImpl.getInstance().clearMsgs();
		pupilDao.deleteByPhoneNum(phoneNumber);
		String myPhone = SimInfo.getLine1Number2(this);
		pupilDao.deleteByPhoneNum(myPhone);
	}

	/**
	 * The flag is written as false before the dialog appears, so the theme prompt shows only once
	 * even if the user dismisses it.
	 */
	private void checkFirstUse() {
		boolean is_first = prefs.getBoolean("is_first_use", true); // 为true则表示第一次使用
		if (is_first) {
			prefs.edit().putBoolean("is_first_use", false).commit();
			showThemeDialog();
		}
	}

	/**
	 * Confirm opens SwitchAppThemeActivity. Cancel just closes the dialog.
	 */
	private void showThemeDialog() {
		DialogHelper.showDialog(
				this,
				getString(R.string.setting_theme_dialog_title),
				getString(R.string.setting_theme_dialog_message),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(Activity_login.this,
								SwitchAppThemeActivity.class);
						startActivity(intent);
						DialogHelper.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.dismiss();
					}
				});
	}

	/**
	 * onCreate calls this before either of its setContentView calls.
	 */
	private void applyWindowFeature() {
		((GalbsApplication) getApplication()).applyTheme(
				AppEnums.TitleMode.NoTitle, this);
	}

	/**
	 * 校验输入的账号和密码，通过后开始登录。
	 */
	private void attemptLogin() {
		// Login is refused only when the stored IMSI is exactly an empty string. initDeviceInfo
		// fills it from the SIM.
		if (TextUtils.equals(userPrefs.getImsi(), "")) {
			Toast.makeText(Activity_login.this, getString(R.string.imsi_invalid),
					Toast.LENGTH_SHORT).show();
		} else {
			// Store values at the time of the login attempt.
			final String account = accountInput.getText().toString();
			final String password = passwordInput.getText().toString();

			// When both fields are empty, only the account message appears, because the account is
			// checked first.
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(this,
							getString(R.string.input_account_name_not_empty),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(this,
							getString(R.string.input_password_not_empty),
							Toast.LENGTH_SHORT).show();
				}
			} else if (!FormatUtils.getInstance().isDigits(account)) {
				// The account must pass FormatUtils.isDigits, so for example "138a" is rejected
				// before any network work.
				Toast.makeText(this,
						getString(R.string.input_account_format_error),
						Toast.LENGTH_SHORT).show();
			} else {// 校检完成
				// The loading dialog stays up until a login callback, loginAfterPermission's
				// missing-permission path, or onStop hides it.
				showLoading();
				// Waits 2000 ms, then hands the account and password to the handler as message
				// what=1. login therefore runs on the main thread. If the sleep is interrupted, no
				// message is sent.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							Message msg = new Message();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("user", account);
							bundle.putString("password", password);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Called only right after setContentView(R.layout.activity_login), since every findViewById
	 * here depends on that layout.
	 */
	private void initViews() {
		activateText = (TextView) findViewById(R.id.activate_device_or_app);
		tipsText = (TextView) findViewById(R.id.tips_tv);
		accountInput = (EditText) findViewById(R.id.ET_lg_number);
		// Limits the account field to 15 characters.
		accountInput.addTextChangedListener(new MaxLengthTextWatcher(15,
				accountInput, context));

		String account = userPrefs.getAccount();
		// Prefills the last saved account and puts the cursor after its last character.
		if (!TextUtils.isEmpty(account)) {
			accountInput.setText(account);
			Editable accountEdit = accountInput.getText();
			Selection.setSelection(accountEdit, accountEdit.length());// 光标设置
		}

		stateDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_login_state, null);
		loadingDialog = new ProgressDialog(this, R.style.loading_dialog);// 定义一个style加载主题
		// Kept so showLoading can move the dialog to the bottom of the screen.
		dialogWindow = loadingDialog.getWindow();
		loadingDialog.setCanceledOnTouchOutside(false);// 设置点击外部不取消加载动画
		loadingImage = (ImageView) stateDialogView
				.findViewById(R.id.loading_img);
		// The loading_img background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		passwordInput = (EditText) findViewById(R.id.ET_lg_pwd);
		loginButton = (Button) findViewById(R.id.BT_lg_login);
		howGetPwdText = (TextView) findViewById(R.id.how_get_pwd_text);
		scanImage = (ImageView) findViewById(R.id.ET_scan_number);
		// The scan icon goes through the camera permission check, which then opens the scanner.
		scanImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    requestCameraPermission();
			}
		});
		helpImage = (ImageView) findViewById(R.id.ET_help);
		// Routed to this activity's onClick, which acts only on the ET_help id.
		helpImage.setOnClickListener(this);

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		howGetPwdText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Activity_login.this,
						ActivityResetPassword.class);
				startActivity(intent);
			}
		});

		activateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Activity_login.this,
						ActivateDeviceOrApp.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Dismissing first lets a repeat call show the dialog again from a clean state.
	 */
	private void showLoading() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog.show();
			// The content is set after show(), so it replaces the layout that ProgressDialog
			// installs while it is first being shown.
			loadingDialog.setContentView(stateDialogView);
			dialogWindow.setGravity(Gravity.BOTTOM);
			// Stopping before start() makes the animation restart from its first frame.
			if (loadingAnimation.isRunning()) {
				loadingAnimation.stop();
			}
			loadingAnimation.start();
		}
	}

	/**
	 * Does nothing when the dialog isn't showing, so the several callers may call it more than
	 * once.
	 */
	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (loadingAnimation.isRunning()) {
				loadingAnimation.stop();
			}
		}
	}

	private long lastClickTime = 0;

			
	/**登录成功后下载头像*/
	private Runnable hdUrlTask = new Runnable() {
		@Override
		public void run() {
			AvatarDownloader.download(
					getApplicationContext(),
					pupilDao.getCurrPupil().getHdUrl());
		}
	};
	private LoadDataProgressDialog loadDataDialog = null;

	/**
	 * Copies the stored profile fields, each as a string, into the last-user map, but only when a
	 * current pupil exists. login calls it before writing the new account, password and group, so
	 * the map holds the values already stored at that point.
	 */
	private void saveLoginInfo() {
		if (PupilInfoDaoImpl.getInstance().getCurrPupil() != null) {
			Map map = new HashMap<>();
			map.put(UserInfoField.Map_Type, userPrefs.getMapType() + "");
			map.put(UserInfoField.User_Name, userPrefs.getAccount());
			map.put(UserInfoField.Pass_Word, userPrefs.getPassword());
			map.put(UserInfoField.User_Email, userPrefs.getEmail());
			map.put(UserInfoField.Has_Ret_Password, userPrefs.hasResetPwd()
					+ "");
			map.put(UserInfoField.Is_Sale, userPrefs.isSale() + "");
			map.put(UserInfoField.My_Phone_Number, userPrefs.getMyPhone());
			map.put(UserInfoField.Group_Id, userPrefs.getGroupId());
			map.put(UserInfoField.Is_LogIn, userPrefs.isLogin() + "");
			userPrefs.setLastUserInfo(map);
		}
	}

	/**
	 * Cached from the most recent response with state 1.
	 */
	private LoginResponseInfo loginInfo = null;
	private int localization = -1;
	/**
	 * Needs mobile or Wi-Fi. Otherwise it shows a network toast, hides the loading dialog and
	 * sends nothing. The encrypted request goes to the user-manager URL, and every response is
	 * handled below.
	 */
	private void login(final String user_name, final String password) {
		NetworkStatus networkStatus = new NetworkStatus(this);
		if (networkStatus.isMobileConnected() || networkStatus.isWifiConnected()) {
			RequestInfo info = new RequestInfo(Activity_login.this,
					ProtocolConstants.ModuleType.USER_MANAGER,
					ProtocolConstants.Command.LOGIN);
			// EncryptedRequest wraps the account and password together with the module and LOGIN
			// command header.
			byte[] data = new EncryptedRequest(user_name, password, info).newWriter().toByteArray();
			ByteArrayEntity paramEntity = new ByteArrayEntity(data);
			HttpHelper.post(Activity_login.this, getResources().getString(R.string.url_user_manager),
					paramEntity, null, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							Log.d(logTag, "login onFailure ");
							hideLoading();
							ErrorCodeHandler.showErrorToast(
									Activity_login.this,
									logTag, -555);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							Log.d(logTag, "login onSuccess ");
							hideLoading();
							try {
								String ret = new String(responseBody, "UTF-8");
								Log.d(logTag, ret);
								if (!TextUtils.isEmpty(ret)) {
									LoginResponseInfo res = GsonHelper.fromJson(
											ret, LoginResponseInfo.class);
									int state = res.getState();
									// phone is set from every parsed response, whatever its state.
									phone=res.getPhone();
									if (state == 1) {
										int localization = res.getLocalization();
										loginInfo = res;
										Activity_login.this.localization = localization;
										userPrefs.setDeviceActivateState(res.getPhone().trim(), true);
										loginOk = true;
										// An exist value of 0 sends the user to app activation.
										// The bundle keys are read by ActivateDeviceOrApp, and
										// login_user_number and login_password come from the
										// fields set by the handler message.
										if (res.getExist() == 0) {
											appActivated = false;
											userPrefs.setAppActivateState(res.getPhone(), false);
											Bundle extras = new Bundle();
											extras.putBoolean("device_is_activate", true);
											extras.putBoolean("app_is_activate", false);
											extras.putString("login_user_number", userName);
											extras.putString("login_password", Activity_login.this.password);
											// Example: localization 1 gives
											// device_inside_china=false and version "-1". Any
											// other value gives true and the response's soft
											// version.
											if (localization == 1) {
												extras.putBoolean(
														"device_inside_china",
														false);
												extras.putString(
														"device_software_verison",
														"-1");
											} else {
												extras.putBoolean(
														"device_inside_china",
														true);
												extras.putString(
														"device_software_verison",
														res.getSoftVersion());
											}

											showActivateDialog(extras);
										} else {
											// Runs before the new values below are stored.
											saveLoginInfo();
											appActivated = true;
											userPrefs.setAppActivateState(res.getPhone(), true);

											// Starts the push listener. setPackage limits this
											// implicit service intent to this app's own package.
											Intent intent = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
											intent.setFlags(4097);
											intent.setPackage(getPackageName());
											startService(intent);

											boolean hasGooglePlayStore = AppUtils.hasGooglePlayStore(getApplicationContext());
											// With localization 1 and no store app, the user gets
											// a toast, the login flag is cleared and KernelService
											// gets message 1. The screen stays on the form.
											if (localization == 1 && !hasGooglePlayStore) {
												Toast.makeText(
														Activity_login.this,
														getString(R.string.outside_order_tip),
														Toast.LENGTH_LONG).show();
												userPrefs.setLogin(false).commit();
												if(KernelService.handler != null) {	
													Message msg = new Message();
													msg.what = 1;
													KernelService.handler.sendMessage(msg);
												}
											} else {
												// Map type takes the localization value. The sale
												// flag is true only when exist is 1, so exist 2
												// counts as activated but not sale.
												userPrefs.setMapType(localization).commit();
												userPrefs
														.setAccount(
																res.getPhone())
														.setPassword(password)
														.setEmail(res.getEmail())
														.setHasResetPwd(
																res.getIsEdit() == 1)
														.setSale(res.getExist() == 1)
														.setMyPhone(
																res.getgPhone())
														.commit();
												userPrefs.setGroupId(
														res.getGroupId()).commit();
												userPrefs.setToSenderId("").commit();
												// refreshTask runs 1 s later unless onDestroy
												// removes it first.
												handler.postDelayed(refreshTask, 1000);
												// Tracking is on only when online is 1.
												boolean isTracking = res.getOnline() == 1;
												PupilInfo pupil = new PupilInfo(
														res.getPhone(),
														res.getNickName(),
														res.getHdUrl(),
														res.getEmail(), true,
														isTracking, password,
														false,
														res.getIsValidity(),
														2,
														res.getEndValidTime(),
														"", "",
														res.getLocalization(),
														res.getImsi(),
														res.getCountryCode());
												// An existing row keeps its id, isTrack,
												// authorization, logo URL and product name, and the
												// rest is refreshed. A new row starts with isTrack
												// false, authorization 2 and an empty logo and
												// product. Either way the row becomes the current
												// pupil.
												PupilInfo pi = pupilDao
														.findPupilByPhoneNum(res.getPhone());
												if (pi != null) {
													PupilInfo p = new PupilInfo(
															pi.getId(),
															res.getPhone(),
															res.getNickName(),
															res.getHdUrl(),
															res.getEmail(),
															true,
															isTracking,
															password,
															pi.getIsTrack(),
															res.getIsValidity(),
															pi.getAuthorization(),
															res.getEndValidTime(),
															pi.getLogoUrl(),
															pi.getProductName(),
															res.getLocalization(),
															res.getImsi(),
															res.getCountryCode());
													pupilDao.modifyPupil(p);
													pupilDao.setCurrPupil(p);
												} else {
													pupilDao.addPupil(pupil);
													pupilDao.setCurrPupil(pupil);
												}
												// The screen's own handler is cleared when it closes,
												// so the delayed avatar download goes on a new one.
												new Handler().postDelayed(hdUrlTask, 3000);
												
												// Drops the cached configs, so the next getAppConfig
												// fetches fresh data for this account.
												GalbsAllData.setHdConfigNull();
												GalbsAllData.setAppConfigNull();
												GalbsAllData.setNoOperationCfgNull();
												// With isEdit 0, the app config is fetched and the
												// password change screen opens. Any other value
												// marks the user logged in and goes straight to
												// Main.
												if (res.getIsEdit() == 0) {
													GalbsAllData
															.getAppConfig(
																	Activity_login.this,
																	new GalbsAllData.GetGalbsAllDataCallBack() {
												@Override
												public void onFailue(int statusCode, Throwable throwable) {
													ErrorCodeHandler.showErrorToast(
															Activity_login.this,
															logTag, -555);
												}
												@Override
												public void onSuccess(
														boolean is_ok) {
													if (is_ok) {
														AppConfigration appConfig = GalbsAllData
																.getAppConfig();
														// Zero values get defaults: interval 0 becomes 15
														// and end 0 becomes 24. track_Start is stored as
														// received, even when it is 0.
														if (appConfig.track_Interval == 0) {
															appConfig.track_Interval = 15;
														}
														if (appConfig.track_End == 0) {
															appConfig.track_End = 24;
														}
														userPrefs
																.setTrackIntervalTime(
																		appConfig.track_Interval)
																.setTrackTimeStart(
																		appConfig.track_Start)
																.setTrackTimeEnd(
																		appConfig.track_End)
																.setTrackSwitch(
																		appConfig.track != 0)
																.commit();
														checkMainGuardian(appConfig.guardianItems);
														openModPwdActivity();
													} else {
														Toast.makeText(
																Activity_login.this,
																getString(R.string.data_error_and_contact_customer_service),
																Toast.LENGTH_LONG)
																.show();
													}
												}
																	});
												} else {
													// The login flag is set before KernelService is told
													// with message 1 and Main opens.
													userPrefs.setLogin(true).commit();
													if(KernelService.handler != null) {				
														Message msg = new Message();
														msg.what = 1;
														KernelService.handler.sendMessage(msg);
													}
													startActivityAndFinish(Main.class);
												}
											}
										}
									} else if (state == -1010106) {
										// This state takes the branch that records the device as
										// not activated and offers activation, with
										// device_inside_china false and version "-1".
										loginOk = false;
										userPrefs.setDeviceActivateState(user_name, false);
										Bundle extras = new Bundle();
										extras.putBoolean("device_is_activate",false);
										extras.putBoolean("app_is_activate", false);
										extras.putBoolean("device_inside_china",false);
										extras.putString("device_software_verison", "-1");
										extras.putString("login_user_number", userName);
										extras.putString("login_password", Activity_login.this.password);
										showActivateDialog(extras);
									} else if (state == -1010108) {
										// This state asks the user before sending
										// requestInitMonitoredInfo.
										showInitMonitoredDialog(user_name);
									} else {
										// Any other state goes to ErrorCodeHandler for its toast.
										ErrorCodeHandler.showErrorToast(
												Activity_login.this,
												logTag, state);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parsing errors fall through to onFailure, so the loading dialog
								// is hidden again and the -555 toast appears.
								onFailure(statusCode, headers, responseBody, e);
							}
						}
					});
		} else {
            ToastUtils.showToastWithDuration(this,
            		getString(R.string.network_exception),
            		Toast.LENGTH_SHORT);
            hideLoading();
		}
	}

	/**
	 * Sends message 8 to each of the three chat handlers that is currently non-null. Screens that
	 * are not alive are skipped.
	 */
	private Runnable refreshTask= new Runnable() {
		public void run() {
			if (ChatFragment.chatHandler != null) {
				Message msg = Message.obtain();
				msg.what = 8;
				ChatFragment.chatHandler.sendMessage(msg);
			}
			if (ChatFragment2.messageHandler != null) {
				Message msg = Message.obtain();
				msg.what = 8;
				ChatFragment2.messageHandler.sendMessage(msg);
			}
			if (TalkFragment.messageHandler != null) {
				Message msg = Message.obtain();
				msg.what = 8;
				TalkFragment.messageHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Example: with myPhone "100", the entries {guardian "100", isMain 0} and {guardian "100",
	 * isMain 1} give true. A null list, an empty list or no match stores false.
	 */
	public static void checkMainGuardian(
			List<AppConfigration.JsonGuardian> guardianItems) {
		boolean isMainGuardian = false;
		if (guardianItems != null && guardianItems.size() > 0) {
			String myPhone = SettingsStore.getInstance().getMyPhone();
			for (int i = 0; i < guardianItems.size(); i++) {
				if (TextUtils.equals(myPhone, guardianItems.get(i).guardian)) {
					if (guardianItems.get(i).isMain == 1) {
						isMainGuardian = true;
					}
				}
			}
		}
		SettingsStore.getInstance().setMainGuardian(isMainGuardian).commit();
	}

	/**
	 * True on the first entry whose guardian equals this phone, whatever its isMain value.
	 */
	public static boolean isCurrentGuardian(
			List<AppConfigration.JsonGuardian> guardianItems) {
		if (guardianItems != null && guardianItems.size() > 0) {
			String myPhone = SettingsStore.getInstance().getMyPhone();
			for (int i = 0; i < guardianItems.size(); i++) {
				if (TextUtils.equals(myPhone, guardianItems.get(i).guardian)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Opens the password change screen without finishing this one, then closes loadDataDialog if
	 * it is showing.
	 */
	private void openModPwdActivity() {
		Intent mIntent = new Intent(Activity_login.this,
				activity_mod_pwd.class);
		startActivity(mIntent);
		if (loadDataDialog != null && loadDataDialog.isShowing()) {
			loadDataDialog.dismiss();
		}
	}

	/**
	 * Shows the help text for 3 s, then restores the normal tips text and dismisses any
	 * DialogHelper dialog.
	 */
	private void showHelpTip() {
		final String help_wired_login = getString(R.string.dialog_tips);
		tipsText.setText(help_wired_login);
		handler.postDelayed(new Runnable() {
			public void run() {
				tipsText.setText(getString(R.string.login_tips));
				DialogHelper.dismiss();
			}
		}, 3000);
	}

	/**
	 * Holds the phone from the most recent parsed login response.
	 */
	String phone = null;
	/**
	 * Assigned in initViews and used by showLoading to place the dialog.
	 */
	Window dialogWindow = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ET_help:
			showHelpTip();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with popActivity in onDestroy.
		ActivityStack.getInstance().pushActivity(this);
		prefs = getApplicationContext().getSharedPreferences(
				"theme_configure", MODE_PRIVATE);
		applyWindowFeature();
		context = this;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					switch (msg.what) {

                        case 1:
                            // These fields are read later by login's activation bundles and by
                            // loginAfterPermission when a permission grant reruns it.
                            userName = msg.getData().getString("user");
                            password = msg.getData().getString("password");
                            loginAfterPermission();
                            break;

                        default:
                            break;
					}
				}
			}
		};
		// Cleared so that a new scan result is the only source for auto-login.
		scanResult = "";
		intent = getIntent();
		if (intent != null) {
			fromFlag = intent.getIntExtra("from_flag", 2);
		}
		// With from_flag 1 the form always shows. Otherwise the form is skipped only when the
		// login flag and both activation flags are true for the saved account.
		if (fromFlag == 1) {
			setContentView(R.layout.activity_login);
			initViews();
		} else {
			if(userPrefs.isLogin() && userPrefs.isDeviceActivated(userPrefs.getAccount())
					&& userPrefs.isAppActivated(userPrefs.getAccount())) {
				// onCreate goes on after this, so the permission requests and checkFirstUse still
				// run even though no views were set up.
				startActivityAndFinish(Main.class);
			}else {
				setContentView(R.layout.activity_login);
				initViews();
				// Resets the stored SIM state whenever the form is shown on the default path.
				userPrefs.setSimState(0).commit();
			}

		}
        // The permissions are requested on every create. If the phone permissions are already
        // granted, initDeviceInfo runs at once.
        requestSmsPermission();
		requestPhonePermission();
		checkFirstUse();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending refreshTask and help-tip runnables as well as any login message still
		// queued.
		handler.removeCallbacksAndMessages(null);
		ActivityStack.getInstance().popActivity(this);
	}

	/* scan 自动登录功能 */
	private String scanResult;
    private String userName;
    private String password;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the default path, Back moves the whole task behind other apps. super still handles
        // the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && this.fromFlag == 2) {
            this.moveTaskToBack(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @AfterPermissionGranted(125)
    public void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 999);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
            		125, perms);
        }
    }

    /**
     * Asks for the SMS permissions only. When they are granted, nothing else happens here.
     */
    @AfterPermissionGranted(127)
    public void requestSmsPermission() {
        String[] perms = {Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Ask for both permissions
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_sms), 127, perms);
        }
    }

    /**
     * When granted, either right away or through the rerun for code 129, SIM and device data are
     * refreshed.
     */
    @AfterPermissionGranted(129)
    public void requestPhonePermission() {
        String[] perms = {Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            initDeviceInfo();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call),
            		129, perms);
        }
    }

	/**
	 * A SIM state value of 2 stores -1, 6 reads the SIM, and any other value stores -2. Example
	 * for 6: a stored IMSI "A" and a new one "B" gives state 1, while an empty stored IMSI gives
	 * 0. In both cases the new IMSI is saved.
	 */
	private void initDeviceInfo(){
		SimInfo.SimState sim_state = SimInfo.getSimState(this);
		switch (sim_state.getValue()) {
		case 2:
			userPrefs.setSimState(-1).commit();
			break;
		case 6:
			String imsi_before = userPrefs.getImsi();
			String imsi_new = SimInfo.getSubscriberId2(this);
			String imei = SimInfo.getImei(this);
			if (!TextUtils.isEmpty(imsi_before) && !imsi_before.equals(imsi_new)) {
				// 更换手机卡
				userPrefs.setSimState(1).commit();
			} else {
				userPrefs.setSimState(0).commit();
			}
			// 存储最新的
			userPrefs.setImsi(imsi_new).commit();
			userPrefs.setImsiStateIndex(sim_state.getValue()).commit();
			// Copies the IMSI and IMEI to the push client and the phone-state prefs, then starts
			// KernelService.
			PushClient.getInstance().saveImsi(imsi_new);
			PushClient.getInstance().saveImei(imei);
			PhoneStatePrefs.getInstance(getApplication()).setImsi(imsi_new);
			PhoneStatePrefs.getInstance(getApplication()).setImei(imei);
			PhoneStatePrefs.getInstance(getApplication()).setSimState(sim_state.getValue());
			Intent intent = new Intent(Activity_login.this, KernelService.class);
			Activity_login.this.startService(intent);			
			break;
		default:
			userPrefs.setSimState(-2).commit();
			break;
		}
	}

    /**
     * Code 122 lets a later grant rerun this method, which logs in with the userName and password
     * fields still set from the handler message.
     */
    @AfterPermissionGranted(122)
    public void loginAfterPermission() {
        String[] perms = {Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
        	initDeviceInfo();
            login(userName, password);
        } else {
			// Hidden before the prompt so the loading dialog is not left up while the user
			// answers.
			hideLoading();
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call),
            		122, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(logTag, "onPermissionsGranted:" + requestCode
                + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(logTag, "onPermissionsDenied:" + requestCode
                + ":" + perms.size());
        // When a permission is permanently denied, EasyPermissions shows a dialog that leads to
        // the app settings.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.rationale_ask_again),
            	R.string.setting,
            	R.string.cancel,
                perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what makes EasyPermissions call the callbacks above and rerun
        // the @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999 matches the scanner launch in requestCameraPermission. Only result code 1 is
		// handled.
		if (requestCode == 999
				&& resultCode == 1) {
			scanResult = data.getStringExtra("webLoginCode");
			String autoAccount;
			try {
				// The scanned text must be JSON with an "IPhone" string. Otherwise a scan error
				// toast shows and nothing is filled in.
				JSONObject json = new JSONObject(scanResult);
				autoAccount = json.getString("IPhone");
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.scan_error),
						Toast.LENGTH_LONG).show();
				return;
			}
			if ("".equals(autoAccount.trim())) {
				Toast.makeText(this, getString(R.string.scan_result_emtpy),
						Toast.LENGTH_LONG).show();
			} else {
				accountInput.setText(autoAccount.trim());
				// The password is the last six characters of the trimmed account: "12345678901"
				// gives "678901", and an account shorter than six characters is used whole.
				String imeiKey = autoAccount.trim().substring (
						Math.max(0, autoAccount.trim().length()-6), autoAccount.trim().length());			
				passwordInput.setText(imeiKey);
				// The filled fields go through the same checks and login path as a manual attempt.
				attemptLogin();
			}
			Log.i(logTag, "goto Activity_login");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the loading dialog when the screen is no longer visible. Later login callbacks
		// call hideLoading again, which does nothing.
		hideLoading();
	}

}
