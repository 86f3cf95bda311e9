/*
 * Runs the app's main screen: a bottom grid menu that swaps fragments inside one content
 * container, a side drawer, a blinking head image, an alarm-count badge and a no-network banner.
 * onCreate reads the device-activation and binding flags from SettingsStore, builds the drawer,
 * views and menu, and, for an activated device, starts KernelService, installs uiHandler and
 * fetches configuration. Other components reach the screen through the public static handlers:
 * weakHandler drives the banner, head image, data reloads and timer cancel, alarmHandler refreshes
 * the badge, and uiHandler takes battery and drawer updates. onStart loads hardware, no-operation
 * and app configuration in a nested callback chain that ends by rebuilding the menu with or
 * without the health tab. The icon and name arrays and the fragment indexes all follow that same
 * health flag.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.cloud.push.PushClient;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.commons.util.PhoneStatePrefs;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseActivity;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.AvatarDownloader;
import com.quamevia.galbs2.utils.DownloadHelper;
import com.quamevia.galbs2.utils.DrawerHeaderManager;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.LoginHelper;
import com.quamevia.galbs2.utils.MainMenuHelper;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.MainView;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.gmap.PositionMapFragment;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**主界面*/
public class Main extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Tag passed to ErrorCodeHandler when a guardian query fails.
	 */
	private static final String TAG = Main.class.getSimpleName();
	private NavigationView navigationView;
	/**
	 * Codes that showErrorDialog maps to alert text: OFFLINE_ERROR to the load-timeout string,
	 * APPCFG_ERROR to the data-error string and HARDCFG_ERROR to the network-exception string.
	 */
	static final int OFFLINE_ERROR = 1;
	static final int APPCFG_ERROR = 2;
	static final int HARDCFG_ERROR = 3;
	private PositionFragment homeFragment;
	/**
	 * Message codes: POWER_INTERVAL and DRAWER_REFRESH are handled by uiHandler, NETWORK_CONNECTED
	 * is posted to it after the app config loads, and CHECK_DRIVING_MODULE is posted by
	 * refreshTask to taskHandler.
	 */
	public static final int POWER_INTERVAL = 4;
	public static final int CHECK_DRIVING_MODULE = 7;
	public static final int NETWORK_CONNECTED = 9;
	public static final int DRAWER_REFRESH = 10;
	/**
	 * Static, so it outlives a single instance; weakHandler code 5 sets it and resetAlarmState
	 * clears it and returns selectedMenuIndex to 0.
	 */
	private static boolean isAlarmPending = false;
	/**
	 * Grid position currently drawn as selected; onItemClick does nothing when the tapped position
	 * equals it.
	 */
	private int selectedMenuIndex = 0;
	/**
	 * Read in onCreate from isAppActivated for the account; together with isActivated it decides
	 * whether the retry timer runs and whether the position fragment is refreshed.
	 */
	boolean isBound;
	boolean isActivated;
	AnimationSet animationSet;
	AlphaAnimation alphaAnimation;
	/**
	 * alarmHandler treats this code as a plain badge refresh; any other code is read as a
	 * ProtocolConstants.Command code.
	 */
	public static int alarmWhat = 100;
	private DrawerLayout drawerLayout;
	private GridView menuGrid = null;
	private ImageLoader imageLoaderInstance = ImageLoader.getInstance();// 加载图片
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	public HealthFragment healthFragment;
	public SettingFragment settingsFragment;
	public CareFragment carerFragment;
	/**
	 * trackFragment and mapFragment are alternatives for tab 0 of an activated device, chosen by
	 * AppUtils.isDefaultState().
	 */
	public PositionFragment2 trackFragment;
	public PositionMapFragment mapFragment;
	private android.support.v4.app.FragmentManager fragmentManager;
	/**
	 * Replaced by every switchFragment call and again at the end of onCreate.
	 */
	private android.support.v4.app.FragmentTransaction transaction = null;
	private ImageView moreButton;
	private MainView morePopup;
	private RoundedImageView headImage;
	private View noNetworkLayout;
	private TextView titleText;
	/**
	 * Despite its name it holds the battery value: loaded from getBatVol in setupMenu and replaced
	 * by arg1 of POWER_INTERVAL messages.
	 */
	private int trackIntervalValue = 50;
	private MainMenuHelper moreMenuHelper;
	private DrawerHeaderManager drawerHelper;
	private TextView alarmCountText;
	private DownloadHelper appStarter;
	private SettingsStore appPrefs = SettingsStore.getInstance();
	private AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();
	private boolean isAlarmEnabled = true;
	private boolean isHandlerReady = true;
	/**
	 * Public and static so services and fragments can post to the screen; each is replaced when a
	 * new instance runs initViews or initHandler.
	 */
	public static Handler alarmHandler, uiHandler, weakHandler;
	/**
	 * Created by scheduleRefresh; cancelled by weakHandler code 8 and by onDestroy.
	 */
	static Timer refreshTimer;
	/**
	 * While true, the head-image fade stops repeating once the current cycle ends.
	 */
	boolean isLoginPending = false;
	/**
	 * Last result of checkPupilValidity.
	 */
	boolean isPupilInvalid = false;
	private DisplayImageOptions imageOptions;
	/**
	 * Stores arg1 of uiHandler messages with code 3.
	 */
	int messageArg;
	/** 显示相应模块界面 */
	private void switchFragment(int showFragmentIndex, boolean hideHealthModule) {
		// Hides every fragment already created, then adds or shows the one for the index, all in
		// one transaction. With hideHealthModule true, indexes are 0 position, 1 care, 2 settings;
		// with it false, 0 position, 1 care, 2 health, 3 settings. Index 0 shows PositionFragment
		// on an inactive device, otherwise PositionFragment2 when isDefaultState() holds and
		// PositionMapFragment when it does not. Fragments are created on first use and kept in
		// fields, so later calls only show them.
		transaction = fragmentManager.beginTransaction();
		// Without this, each added fragment would stay visible and overlap the new one in
		// main_content.
		hideAllFragments(transaction);
		if (hideHealthModule) {
			switch (showFragmentIndex) {
			case 0:
				if (isActivated) {
					if (AppUtils.isDefaultState()) {
						if (trackFragment == null) {
							trackFragment = new PositionFragment2();
							// Added only once; later visits take the show branch so no second
							// instance enters the container.
							transaction.add(R.id.main_content,
									trackFragment);
						} else {
							transaction.show(trackFragment);
						}
					} else {
						if (mapFragment == null) {
							mapFragment = new PositionMapFragment();
							transaction.add(R.id.main_content, mapFragment);
						} else {
							transaction.show(mapFragment);
						}
					}
				} else {
					if (homeFragment == null) {
						homeFragment = new PositionFragment();
						transaction.add(R.id.main_content, homeFragment);
					} else {
						transaction.show(homeFragment);
					}
				}
				break;
			case 1:
				if (carerFragment == null) {
					carerFragment = new CareFragment();
					transaction.add(R.id.main_content, carerFragment);
				} else {
					transaction.show(carerFragment);
				}
				break;

			case 2:
				if (settingsFragment == null) {
					settingsFragment = new SettingFragment();
					transaction.add(R.id.main_content, settingsFragment);
				} else {
					transaction.show(settingsFragment);
				}
				break;

			// Any other index leaves all fragments hidden, so the container is empty after the
			// commit.
			default:
				break;
			}
		} else {
			switch (showFragmentIndex) {
			case 0:
				if (isActivated) {
					if (AppUtils.isDefaultState()) {
						if (trackFragment == null) {
							trackFragment = new PositionFragment2();
							transaction.add(R.id.main_content,
									trackFragment);
						} else {
							transaction.show(trackFragment);
						}
					} else {
						if (mapFragment == null) {
							mapFragment = new PositionMapFragment();
							transaction.add(R.id.main_content, mapFragment);
						} else {
							transaction.show(mapFragment);
						}
					}
				} else {
					if (homeFragment == null) {
						homeFragment = new PositionFragment();
						transaction.add(R.id.main_content, homeFragment);
					} else {
						transaction.show(homeFragment);
					}
				}
				break;
			case 1:
				if (carerFragment == null) {
					carerFragment = new CareFragment();
					transaction.add(R.id.main_content, carerFragment);
				} else {
					transaction.show(carerFragment);
				}
				break;

			case 2:
				if (healthFragment == null) {
					healthFragment = new HealthFragment();
					transaction.add(R.id.main_content, healthFragment);
				} else {
					transaction.show(healthFragment);
				}
				break;
			case 3:
				if (settingsFragment == null) {
					settingsFragment = new SettingFragment();
					transaction.add(R.id.main_content, settingsFragment);
				} else {
					transaction.show(settingsFragment);
				}
				break;

			default:
				break;
			}
		}
		// Allows the commit after state is saved, which can happen because setupMenu also runs
		// from network callbacks; such a change is not kept if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * An unknown code leaves the text null. The dialog is skipped while finishing because
	 * callbacks can arrive late; the activity is the dialog's click listener, so onClick dismisses
	 * it on the confirm button.
	 */
	private void showErrorDialog(Context context, int errcode) {
		String alertTxt = null;
		switch (errcode) {
		case OFFLINE_ERROR:
			alertTxt = context.getString(R.string.get_data_timeout);
			break;
		case APPCFG_ERROR:
			alertTxt = context
					.getString(R.string.data_error_and_contact_customer_service);
			break;
		case HARDCFG_ERROR:
			alertTxt = context.getResources().getString(
					R.string.network_exception);
			break;
		default:
			break;
		}

		if (!isFinishing())
			DialogHelper.showAlertDialog(
					context,
					context.getString(R.string.application_init),
					alertTxt,this);
	}

	/**
	 * Each check is needed because fragments are created only when first shown.
	 */
	private void hideAllFragments(android.support.v4.app.FragmentTransaction transaction) {
		if (trackFragment != null) {
			transaction.hide(trackFragment);
		}
		if (mapFragment != null) {
			transaction.hide(mapFragment);
		}
		if (healthFragment != null) {
			transaction.hide(healthFragment);
		}
		if (carerFragment != null) {
			transaction.hide(carerFragment);
		}
		if (settingsFragment != null) {
			transaction.hide(settingsFragment);
		}
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
	}

	/**
	 * Overwrites the stored last position with an empty track at time zero, then sends code 2 to
	 * the static handler of whichever position fragment isDefaultState() selects, if it exists.
	 * Finally copies the current pupil's tracking flag into preferences, or false when there is no
	 * current pupil.
	 */
	private void syncTrackState(Context context) {
		appPrefs.setLastPosition(
				new Track(null, 0.0, 0.0, "", new Date(0))).commit();
		if (AppUtils.isDefaultState()) {
			if (PositionFragment2.handler != null) {
				Message msg = new Message();
				msg.what = 2;
				PositionFragment2.handler.sendMessage(msg);
			}
		} else {
			if (PositionMapFragment.messageHandler != null) {
				Message msg = new Message();
				msg.what = 2;
				PositionMapFragment.messageHandler.sendMessage(msg);
			}
		}
		if (pupilDao.getCurrPupil() != null) {
			appPrefs.setTrackChecked(pupilDao.getCurrPupil().getIsTrack()).commit();
		} else {
			appPrefs.setTrackChecked(false).commit();
		}
	}

	/**
	 * Sends the guardian-list query only when mobile data or Wi-Fi is connected; otherwise it
	 * shows a short network toast and returns.
	 */
	private void loadGuardianList(Context context) {
		NetworkStatus status = new NetworkStatus(context);
		if (status.isMobileConnected() || status.isWifiConnected()) {
			RequestInfo request = new RequestInfo(context,
					ProtocolConstants.ModuleType.USER_MANAGER,
					ProtocolConstants.Command.GUARDIAN_LIST_QUERY);
			// The request is wrapped with an empty string and serialized to bytes that form the
			// POST body.
			ContentPacket packet = new ContentPacket("", request);
			byte[] byteStream = packet.newWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(byteStream);
			HttpHelper.post(
					context,
					context.getResources().getString(R.string.url_user_manager),
					entity, null, new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							// An empty body is ignored, leaving the current guardian list
							// untouched.
							if (TextUtils.isEmpty(responseBody))
								return;
							try {
								QueryGuardianResponseInfo response = GsonHelper
										.fromJson(responseBody,
												QueryGuardianResponseInfo.class);
								int err = response.getState();
								// State 1 is the only success; every other state is reported
								// through ErrorCodeHandler.
								if (err == 1) {
									List<GuardianEntity> list = response
											.getGuardianList();
									if (GalbsAllData.getAppConfig() != null
											&& GalbsAllData.getAppConfig()
													.guardianItems != null
											&& list != null) {
										// The list is emptied before refilling so repeated queries
										// do not pile up duplicates; if the response list is null,
										// the old list is kept.
										GalbsAllData.getAppConfig()
												.guardianItems.clear();
										for (int i = 0; i < list.size(); i++) {
											// JsonGuardian is an inner class, so Java needs an
											// outer AppConfigration instance to create each entry.
											AppConfigration config = new AppConfigration();
											AppConfigration.JsonGuardian js = config.new JsonGuardian();
											GuardianEntity guardianInfo = list
													.get(i);
											js.guardian = guardianInfo
													.getPhone();
											js.guardian_Time = guardianInfo
													.getServerTime();
											js.isMain = guardianInfo
													.getIsMain();
											js.nickName = guardianInfo
													.getNickName();
											js.cornet = guardianInfo
													.getCornet();
											js.headUrl = guardianInfo
													.getHeadUrl();
											GalbsAllData.getAppConfig()
													.guardianItems.add(js);
										}
										// Run after the whole list is rebuilt so it sees every
										// guardian.
										Activity_login
												.checkMainGuardian(GalbsAllData
														.getAppConfig()
														.guardianItems);
									}
								} else {
									ErrorCodeHandler.showErrorToast(context, TAG, err);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int paramInt, Header[] paramArrayOfHeader,
								String paramString, Throwable paramThrowable) {
							// A fixed code is passed for transport failures, since there is no
							// server state to report.
							ErrorCodeHandler.showErrorToast(context, TAG, -555);
						}
					});
		} else {
			ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Fills the icon and name arrays for three tabs when health is hidden, or four otherwise,
	 * taking each icon from a theme attribute and falling back to a built-in drawable when the
	 * theme lacks it. GridAdapter and onItemClick index these arrays by grid position up to
	 * menuNames.length, so the name array must not be longer than the icon arrays. It then
	 * rebuilds the more-menu button, sets one column per name and shows tab 0. Called from
	 * onCreate and again from the loadAppData callbacks.
	 */
	private void setupMenu(boolean hideHealthModule) {
		if (hideHealthModule) {
			TypedArray normalIcons = obtainStyledAttributes(new int[] {
					R.attr.main_activity_bottom_position_normal_icon,
					R.attr.main_activity_bottom_carer_normal_icon,
					R.attr.main_activity_bottom_setting_normal_icon });
			TypedArray selectedIcons = obtainStyledAttributes(new int[] {
					R.attr.main_activity_bottom_position_selected_icon,
					R.attr.main_activity_bottom_carer_selected_icon,
 R.attr.main_activity_bottom_setting_selected_icon });
			this.normalIcons = new int[3];
			this.normalIcons[0] = normalIcons.getResourceId(0,
					R.drawable.menu_position_normal);
			this.normalIcons[1] = normalIcons.getResourceId(1,
					R.drawable.menu_love_normal);
			this.normalIcons[2] = normalIcons.getResourceId(2,
					R.drawable.menu_setting_normal);
			this.selectedIcons = new int[3];
			this.selectedIcons[0] = selectedIcons.getResourceId(0,
					R.drawable.menu_position_selected);
			this.selectedIcons[1] = selectedIcons.getResourceId(1,
					R.drawable.menu_love_selected);
			this.selectedIcons[2] = selectedIcons.getResourceId(2,
 R.drawable.menu_setting_selected);
			// TypedArrays are pooled by the framework, so they are recycled once their IDs have
			// been copied.
			normalIcons.recycle();
			selectedIcons.recycle();
			menuNames = getResources().getStringArray(
					R.array.main_menu_names_hide_health);
		} else {
			this.normalIcons = new int[4];
			TypedArray normalIcons = obtainStyledAttributes(new int[] {
					R.attr.main_activity_bottom_position_normal_icon,
					R.attr.main_activity_bottom_carer_normal_icon,
					R.attr.main_activity_bottom_healthy_normal_icon,
 R.attr.main_activity_bottom_setting_normal_icon });
			TypedArray selectedIcons = obtainStyledAttributes(new int[] {
					R.attr.main_activity_bottom_position_selected_icon,
					R.attr.main_activity_bottom_carer_selected_icon,
					R.attr.main_activity_bottom_healthy_selected_icon,
 R.attr.main_activity_bottom_setting_selected_icon });
			this.normalIcons[0] = normalIcons.getResourceId(0,
					R.drawable.menu_position_normal);
			this.normalIcons[1] = normalIcons.getResourceId(1,
					R.drawable.menu_love_normal);
			this.normalIcons[2] = normalIcons.getResourceId(2,
					R.drawable.menu_health_normal);
			this.normalIcons[3] = normalIcons.getResourceId(3,
 R.drawable.menu_setting_normal);
			this.selectedIcons = new int[4];
			this.selectedIcons[0] = selectedIcons.getResourceId(0,
					R.drawable.menu_position_selected);
			this.selectedIcons[1] = selectedIcons.getResourceId(1,
					R.drawable.menu_love_selected);
			this.selectedIcons[2] = selectedIcons.getResourceId(2,
					R.drawable.menu_health_selected);
			this.selectedIcons[3] = selectedIcons.getResourceId(3,
 R.drawable.menu_setting_selected);
			normalIcons.recycle();
			selectedIcons.recycle();
			menuNames = getResources().getStringArray(R.array.main_menu_names);
		}
		initMoreButton();
		menuGrid = (GridView) findViewById(R.id.menu_grid);
		menuGrid.setAdapter(new GridAdapter(Main.this));
		menuGrid.setNumColumns(menuNames.length);
		// A fully transparent selector hides the default press highlight, because selection is
		// drawn by swapping icons and text colours.
		menuGrid.setSelector(new ColorDrawable(0));
		menuGrid.setGravity(Gravity.TOP);
		menuGrid.setOnItemClickListener(this);
		trackIntervalValue = appPrefs.getBatVol();
		switchFragment(0, hideHealthModule);
	}

	/**
	 * Loads the default logo and the two menu text colours as resource IDs from the theme, with
	 * built-in fallbacks. It must run before setupMenu, because GridAdapter resolves these IDs
	 * through getColorStateList when it draws the cells.
	 */
	private void loadThemeColors() {
		TypedArray typedArray = obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture,
				R.attr.main_activity_bottom_text_normal_color,
 R.attr.main_activity_bottom_text_select_color });
		defaultLogoRes = typedArray.getResourceId(0, R.drawable.ic_launcher);
		normalTextColor = typedArray.getResourceId(1, R.color.text_grey);
		selectedTextColor = typedArray.getResourceId(2,
 R.color.app_main_color);
		typedArray.recycle();
	}

	/**
	 * Starts the app-config and hardware-config requests together; both failure callbacks do
	 * nothing. uiHandler must already exist, which is why onCreate calls initHandler first.
	 */
	private void loadAppConfig() {
		GalbsAllData.getAppConfig(this,
				new GalbsAllData.GetGalbsAllDataCallBack() {

					@Override
					public void onSuccess(boolean arg0) {
						uiHandler.sendEmptyMessage(NETWORK_CONNECTED);
						// A refused answer lists no guardians, so it would unmark the main guardian.
						if (!arg0) {
							return;
						}
						// Marks the main guardian, then copies the nickname of the first guardian
						// whose number equals the stored own phone.
						Activity_login.checkMainGuardian(GalbsAllData.getAppConfig().guardianItems);
						for (int i = 0; i < GalbsAllData.getAppConfig()
								.guardianItems.size(); i++) {
							if (GalbsAllData.getAppConfig()
									.guardianItems.get(i).guardian
									.equals(appPrefs.getMyPhone())) {
								appPrefs.setMyNickName(GalbsAllData
										.getAppConfig().guardianItems
										.get(i).nickName);
								break;
							}
						}
					}

					@Override
					public void onFailue(int arg0, Throwable e) {
					}

				});
		GalbsAllData.getHardwardConfig(this,
				new GalbsAllData.GetGalbsAllDataCallBack() {

					@Override
					public void onSuccess(boolean arg0) {
						// Hardware config affects the drawer and more menu, so both are refreshed
						// on the UI thread.
						uiHandler.sendEmptyMessage(DRAWER_REFRESH);
					}

					@Override
					public void onFailue(int arg0, Throwable e) {
					}

				});
	}

	/**
	 * Handler() binds to the looper of the calling thread, so this must run on the main thread for
	 * the view updates below.
	 */
	private void initHandler() {
		isHandlerReady = true;
		uiHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DRAWER_REFRESH:
					if (drawerHelper != null) {
						drawerHelper.refreshQrCodeVisibility();
					}
					if (moreMenuHelper != null) {
						moreMenuHelper.refresh();
					}
					break;
				case POWER_INTERVAL:
					trackIntervalValue = msg.arg1;
					// drawerHelper is set in initDrawer, which onCreate runs before this handler
					// exists.
					drawerHelper.setBattery(trackIntervalValue);
					break;
				case 3:
					messageArg = msg.arg1;
					break;
				default:
					break;
				}
			}

		};

	}

	/**
	 * Listener callbacks are empty; navigation item clicks are handled by DrawerHeaderManager.
	 */
	private void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView,
					float slideOffset) {

			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		drawerHelper = new DrawerHeaderManager(this,
				drawerLayout, navigationView);
		navigationView.setNavigationItemSelectedListener(drawerHelper
				.getNavigationListener());
	}

	private void initStatistics() {
		// Turns on the statistics SDK's debug output and records a custom "onCreate" event for
		// this screen.
		StatConfig.setDebugEnable(true);
		StatService.trackCustomEvent(this, "onCreate", "");
	}

	/**
	 * Creates the fragment manager and both message handlers before looking up the views they
	 * update.
	 */
	private void initViews() {
		fragmentManager = getSupportFragmentManager();
		weakHandler = new MainHandler(this);
		alarmHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Code 100 refreshes the badge directly; otherwise only the listed fence, care and
				// health alarm commands refresh it, and other commands are ignored.
				if(msg.what == alarmWhat) {
					updateAlarmCount();
				} else {
					ProtocolConstants.Command cmd = ProtocolConstants.Command.fromCode(msg.what);
					switch (cmd) {
						case ELETRONIC_FENCE_ALARM:// 电子围栏
							updateAlarmCount();
							break;
						case CARE_SOS:
						case CARE_AGAINST_FALL_ALARM:
						case CARE_LOWER_BATTERY_ALARM:
						case HEALTH_BLOOD_ALARM: // 血压
						case HEALTH_THERMOMETER_ALARM: //体温
						case CARE_CALL_REMINDER: // 呼叫
							updateAlarmCount();
							break;
						default:
							break;
					}
				}
			}
		};

		noNetworkLayout = findViewById(R.id.no_network_warn_layout);
		titleText = (TextView) findViewById(R.id.main_title_tv);
		alarmCountText = (TextView) findViewById(R.id.alarm_count_text);
		headImage = (RoundedImageView)findViewById(R.id.pupil_head_img);
		// Needs headImage, so it runs after the lookup above.
		startHeadAnimation();
	}

	/**
	 * Blinks the head image when there is no valid pupil, the device is inactive or the
	 * first-click flag is false. checkPupilValidity is evaluated first, so isPupilInvalid is
	 * refreshed on every call. Each cycle fades from opaque to transparent over 1000 ms and
	 * restarts on end while isLoginPending is false; clicking the head while the pupil is invalid
	 * sets that flag, so the blinking stops after the current cycle.
	 */
	private void startHeadAnimation() {
		boolean isFirstClickUserHeadPhoto = appPrefs.isFirstClickUserHeadPhoto();
		if (checkPupilValidity() || !isActivated || !isFirstClickUserHeadPhoto) {
			animationSet = new AnimationSet(true);
			alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphaAnimation.setDuration(1000);
			animationSet.addAnimation(alphaAnimation);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (!isLoginPending) {
						headImage.startAnimation(animationSet);
					}
				}
			});
			headImage.startAnimation(animationSet);
		}
	}

	/**
	 * A fresh popup and helper are built each time setupMenu runs, replacing those used by the
	 * badge and drawer refreshes.
	 */
	private void initMoreButton() {
		moreButton = (ImageView) findViewById(R.id.more_function);
		morePopup = new MainView(this);
		moreMenuHelper = new MainMenuHelper(this, morePopup);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreMenuHelper.showMenuAt(moreButton);
			}
		});
	}

	/**
	 * Returns true when the pupil is missing or invalid: no current pupil or a validity flag of 0
	 * gives true, a flag of 1 gives false, and any other flag keeps the previous result.
	 */
	private boolean checkPupilValidity() {
		PupilInfo pupilInfo = PupilInfoDaoImpl.getInstance().getCurrPupil();
		// 没有学生
		if (pupilInfo == null) {
			isPupilInvalid = true;
		} else {
			if (0 == pupilInfo.getBIsValidity()) {
				isPupilInvalid = true;
			} else if (1 == pupilInfo.getBIsValidity()) {
				isPupilInvalid = false;
			}
		}
		return isPupilInvalid;
	}

	/**
	 * Always draws cell 0 as selected; later highlight changes are painted by onItemClick directly
	 * on the child views, not through this adapter.
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public GridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return menuNames.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a cell only when none is recycled and caches its icon and label in a
			// ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = this.inflater.inflate(
						R.layout.grid_menu,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.icon = ((ImageView) convertView
						.findViewById(R.id.menu_image));
				viewHolder.label = ((TextView) convertView
						.findViewById(R.id.menu_text));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = ((ViewHolder) convertView.getTag());
			}
			Resources resources = Main.this.getBaseContext()
					.getResources();
			if (position == 0) {
				viewHolder.icon.setImageResource(Main.this.selectedIcons[position]);
				ColorStateList textColors = resources
						.getColorStateList(Main.this.selectedTextColor);
				viewHolder.label.setTextColor(textColors);
			} else {
				viewHolder.icon.setImageResource(Main.this.normalIcons[position]);
				ColorStateList textColors = resources
						.getColorStateList(Main.this.normalTextColor);
				viewHolder.label.setTextColor(textColors);
			}
			viewHolder.label.setText(Main.this.menuNames[position]);
			return convertView;
		}

		private final class ViewHolder {
			public ImageView icon;
			public TextView label;
		}
	}

	/**
	 * Refreshes only when the device is both activated and bound, and only the position fragment
	 * matching isDefaultState() that has already been created.
	 */
	private void refreshCurrentFragment() {

		if (isActivated && isBound) {
			if (AppUtils.isDefaultState()) {
				if (trackFragment != null)
					trackFragment.refresh();
			} else
				if (mapFragment != null)
					mapFragment.refresh();
		}
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a destroyed screen in memory, and
	 * drops messages once it is gone. Because dispatchMessage itself is replaced, Runnables posted
	 * here are not run. Codes: 1 shows the no-network banner, 2 hides it and refreshes the map, 3
	 * handles the stored SIM state, 4 reloads the head image, 5 reloads data, flags an alarm and
	 * reloads the head, 6 queries guardians, 8 cancels the retry timer. Any exception is
	 * swallowed.
	 */
	static class MainHandler extends Handler {
		WeakReference<Main> activityRef;

		public MainHandler(Main activity) {
			this.activityRef = new WeakReference<Main>(activity);
		}

		@Override
		public void dispatchMessage(final Message msg) {
			try {
				Main activity = activityRef.get();
				if (activity == null) {
					return;
				} else if (activity != null) {
					switch (msg.what) {
					case 1:
						activity.noNetworkLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						activity.noNetworkLayout.setVisibility(View.GONE);
						activity.refreshCurrentFragment();
						break;
					case 3:
						activity.handleSimState(SettingsStore.getInstance().getSimState());
						break;
					case 4:
						activity.updateHeadImage();
						break;
					case 5:
						activity.loadAppData(activity);
						isAlarmPending = true;
						activity.updateHeadImage();
						break;
					case 6:
						activity.loadGuardianList(activity);
						break;
					case 8:
						if (refreshTimer != null) {
							refreshTimer.cancel();
						}
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Set by loadThemeColors and setupMenu; read by GridAdapter and onItemClick.
	 */
	private int defaultLogoRes;
	private int normalTextColor;
	private int selectedTextColor;
	private String[] menuNames;
	private int[] selectedIcons;
	private int[] normalIcons;

	/**
	 * Runs only while no hardware config is loaded. It shows a progress dialog that reports
	 * OFFLINE_ERROR after 30000 ms, resets the track state, then chains: hardware config, then
	 * no-operation config, then app config if none is loaded. Each refused answer shows
	 * APPCFG_ERROR and each transport failure shows HARDCFG_ERROR.
	 */
	public void loadAppData(Context context) {
		if (GalbsAllData.getHdConfig() == null) {
			DialogHelper.showProgressDialog(context, context
					.getString(R.string.loading_application_data), 30000,
					new CustomProgressDialog.TimeoutCallback() {
						@Override
						public void onTimeout() {
							showErrorDialog(context, OFFLINE_ERROR);
						}
					});
			syncTrackState(context);
			GalbsAllData.getHardwardConfig(context,
					new GalbsAllData.GetGalbsAllDataCallBack() {

						@Override
						public void onSuccess(boolean arg0) {
							DialogHelper.dismissProgressDialog();
							if (arg0) {
								GalbsAllData.getNoOperationCfg(context,
										new GalbsAllData.GetGalbsAllDataCallBack() {

											@Override
											public void onSuccess(boolean arg0) {
												if (arg0) {
													if (GalbsAllData
															.getAppConfig() == null) {
														GalbsAllData
																.getAppConfig(
																		context,
																		new GalbsAllData.GetGalbsAllDataCallBack() {

																			@Override
																			public void onSuccess(
																					boolean arg0) {
																				if (arg0) {
																					AppConfigration appConfig = GalbsAllData
																							.getAppConfig();
																					// Zero is replaced by defaults: an interval of 0
																					// becomes 15 and an end of 0 becomes 24; track_Start
																					// is kept as sent, even 0, and any non-zero track
																					// value turns tracking on.
																					if (appConfig.track_Interval == 0) {
																						appConfig.track_Interval = 15;
																					}
																					if (appConfig.track_End == 0) {
																						appConfig.track_End = 24;
																					}
																					appPrefs
																							.setTrackIntervalTime(
																									appConfig.track_Interval)
																							.setTrackTimeStart(
																									appConfig.track_Start)
																							.setTrackTimeEnd(
																									appConfig.track_End)
																							.setTrackSwitch(
																									appConfig.track != 0)
																							.commit();
																					Activity_login
																							.checkMainGuardian(appConfig
																									.guardianItems);

																					// Rebuilt here because the loaded app config can
																					// change whether the health tab is shown.
																					setupMenu(isNavigationHidden());
																				} else {
																					showErrorDialog(
																							context,
																							APPCFG_ERROR);
																				}
																			}

																			@Override
																			public void onFailue(
																					int arg0,
																					Throwable e) {
																				showErrorDialog(
																						context,
																						HARDCFG_ERROR);
																			}
																		});
													}
													// Runs whether or not an app-config request was just
													// started, so the menu is built now from current
													// data and, if that request succeeds, built again.
													setupMenu(isNavigationHidden());
												} else {
													showErrorDialog(context, APPCFG_ERROR);
												}
											}

											@Override
											public void onFailue(
													int arg0,
													Throwable e) {
												showErrorDialog(context,
														HARDCFG_ERROR);
											}
										});
							} else {
								showErrorDialog(context, APPCFG_ERROR);
							}
						}

						@Override
						public void onFailue(int arg0, Throwable e) {
							DialogHelper.dismissProgressDialog();
							showErrorDialog(context,
									HARDCFG_ERROR);
						}

					});
		}
	}

	/**
	 * True (three tabs, no health) when any of the three configs is missing or when ydjb, xyjk and
	 * twjk are all 0. For example ydjb 0, xyjk 1, twjk 0 gives false, so four tabs are shown.
	 */
	private boolean isNavigationHidden() {
		return GalbsAllData.getHdConfig() == null
				|| GalbsAllData.getAppConfig() == null
			|| GalbsAllData.getNoOperationCfg() == null
				|| ((GalbsAllData.getHdConfig().ydjb == 0)
						&& (GalbsAllData.getHdConfig().xyjk == 0) && (GalbsAllData
						.getHdConfig().twjk == 0));
	}

	/**
	 * For a device that is not bound or not activated, one login retry is scheduled 60000 ms after
	 * creation.
	 */
	private void scheduleRefresh() {
		if (!isBound || !isActivated) {
			refreshTimer = new Timer();
			refreshTimer.schedule(refreshTask, 60000);
		}
	}

	/**
	 * TimerTask runs on the timer thread, so it only posts a message and leaves the login to
	 * taskHandler on the main thread.
	 */
	TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			taskHandler.sendEmptyMessage(CHECK_DRIVING_MODULE);
		}
	};

	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_DRIVING_MODULE:
				LoginHelper loginHelper = new LoginHelper(Main.this);
				loginHelper.startLogin();
				break;
			}

		}
	};

	/**
	 * With no current pupil or no unread list, the badge and the more-menu count are cleared.
	 * Otherwise the unread messages from the pupil's phone are counted; for example 3 unread shows
	 * "3" on the badge and passes 3 to the more menu, while 0 clears both.
	 */
	private void updateAlarmCount() {
		if (pupilDao.getCurrPupil() == null
				|| alarmMsgDao.findUnReadMsgBySender(pupilDao.getCurrPupil()
						.getPhone()) == null) {
			alarmCountText.setVisibility(View.GONE);
			if (moreMenuHelper != null) {
				moreMenuHelper.setViewVisibility(0);
			}
			return;
		}
		int alarmCount = alarmMsgDao.findUnReadMsgBySender(
 pupilDao.getCurrPupil().getPhone()).size();
		if (alarmCount > 0) {
			if (moreMenuHelper != null) {
				moreMenuHelper.setViewVisibility(alarmCount);
			}
			alarmCountText.setVisibility(View.VISIBLE);
			alarmCountText.setText(String.valueOf(alarmCount));
		} else {
			alarmCountText.setVisibility(View.GONE);
			if (moreMenuHelper != null) {
				moreMenuHelper.setViewVisibility(0);
			}
		}
	}

	/**
	 * -1 means no SIM and 1 a changed SIM; every other value shows the invalid-SIM text. The
	 * stored state is then reset to 0 so it is not reported twice, the login flag is cleared and
	 * the login screen is opened; this activity is not finished.
	 */
	public void handleSimState(int simState) {
		int messageId = 0;
		switch (simState) {
		case -1:
			messageId = R.string.no_sim_tips;
			break;
		case 1:
			messageId = R.string.sim_change_tips;
			break;
		default:
			messageId = R.string.sim_invalid_tips;
			break;
		}
		ToastUtils.showLongToast(Main.this, getString(messageId));
		appPrefs.setSimState(0).commit();
		appPrefs.setLogin(false).commit();
		startActivity(new Intent(Main.this, Activity_login.class));
	}

	/**
	 * Bound to request code 129, the same code used in the request below. With both phone
	 * permissions granted and no SIM state recorded, it reads IMSI, IMEI and SIM state and stores
	 * them in SettingsStore, PushClient and PhoneStatePrefs; without them it asks for the
	 * permissions with a rationale.
	 */
	@AfterPermissionGranted(129)
	public void applyNoTitle() {
		String[] PERMISSIONS_CALL = { Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE };
		if (EasyPermissions.hasPermissions(Main.this, PERMISSIONS_CALL)) {
			if (appPrefs.getSimState() == 0) {
				String imsi = SimInfo.getImsi(Main.this);
				String imei = SimInfo.getImei(Main.this);
				int simState = SimInfo.getSimState(Main.this).getValue();
				appPrefs.setImsi(imsi).commit();
				appPrefs.setImsiStateIndex(simState).commit();
				PushClient.getInstance().saveImsi(imsi);
				PushClient.getInstance().saveImei(imei);

				PhoneStatePrefs.getInstance(getApplication()).setImsi(imsi);
				PhoneStatePrefs.getInstance(getApplication()).setImei(imei);
				PhoneStatePrefs.getInstance(getApplication()).setSimState(
						simState);
			}
		} else {
			EasyPermissions.requestPermissions(Main.this,
					getString(R.string.rationale_call), 129,
					PERMISSIONS_CALL);
		}
	}

	/**
	 * Called from onResume; after a code-5 reload it returns the stored menu index to 0, and it
	 * always refreshes the badge.
	 */
	public void resetAlarmState() {
		if (isAlarmPending) {
			isAlarmPending = false;
			selectedMenuIndex = 0;
		}

		updateAlarmCount();
	}

	/**
	 * Request 1000 with result code 1 passes the returned data to the more menu's scan handler;
	 * other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case (1000):
			if (resultCode == 1) {
				if (moreMenuHelper != null) {
					moreMenuHelper.handleScanResult(data);
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Only the alert dialog's confirm button is handled.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_button_sure:
			DialogHelper.dismissAlertDialog();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The drawer must exist before the activation flags are read, because later steps hand
		// drawerHelper to handlers and click code.
		initDrawer();
		isBound = appPrefs.isAppActivated(appPrefs.getAccount());
		isActivated = appPrefs.isDeviceActivated(appPrefs.getAccount());
		scheduleRefresh();
		// Must run before setupMenu, whose adapter uses the loaded colour IDs.
		loadThemeColors();
		if (!isActivated) {
			// An inactive device gets only the views and menu; no service, config fetch or
			// uiHandler is set up here.
			initViews();
			setupMenu(isNavigationHidden());
		} else {
			// Starts KernelService from a new thread when the service is not reported as running.
			if (!AppUtils.isServiceRunning(context,
					"com.quamevia.galbs2.service.KernelService")) {
				new Thread() {
					public void run() {
						Intent intent = new Intent(context,
								KernelService.class);
						context.startService(intent);
					}
				}.start();
			}
			if (!AppUtils.isServiceRunning(context,
					"com.quamevia.galbs2.service.KernelService")) {
				new Thread() {
					public void run() {
						Intent intent = new Intent(context,
								KernelService.class);
						context.startService(intent);
					}
				}.start();
			}
			appStarter = new DownloadHelper(getApplicationContext());
			// Registered here and unregistered in onDestroy.
			appStarter.register();
			initStatistics();
			initViews();
			setupMenu(isNavigationHidden());
			// Installed before loadAppConfig so its callbacks have a handler to post to.
			initHandler();
			NetworkStatus status = new NetworkStatus(context);
			if (status.isMobileConnected()
					|| status.isWifiConnected()) {
				loadAppConfig();
				updateHeadImage();
			}
			transaction = fragmentManager.beginTransaction();
			// Runs last so the SIM details are saved only after the screen is set up.
			applyNoTitle();
		}

	}

	private void updateHeadImage() {
		PupilInfo pupilInfo = pupilDao.getCurrPupil();
		if (pupilInfo == null) {
			headImage.setImageResource(defaultLogoRes);
		} else {
			if (pupilInfo == null) {
				headImage.setImageResource(defaultLogoRes);
			} else {
				String headUrl = pupilInfo.getHdUrl();
				if (TextUtils.isEmpty(headUrl) || headUrl.length() < 1
						|| !(headUrl.startsWith("http://") || headUrl.startsWith("https://"))) {
					headImage.setImageResource(defaultLogoRes);
				} else {
					imageLoaderInstance.displayImage(headUrl, headImage,
							imageOptions);
					AvatarDownloader.download(getApplicationContext(), headUrl);
				}
			}
		}
		drawerHelper.setHeadImage(defaultLogoRes);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialogs are held statically by DialogHelper, so they are dismissed here so they are
		// not left showing after the screen is gone.
		DialogHelper.dismissAlertDialog();
		DialogHelper.dismissProgressDialog();
		if (appStarter != null) {
			appStarter.unregister();
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		if (weakHandler != null) {
			// weakHandler is static, so its queue is cleared to drop messages meant for this
			// instance.
			weakHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Head image: an inactive device cancels the retry timer and opens login. Otherwise a valid
	 * pupil keeps the blink off and marks the service as ended only when activated and bound,
	 * while an invalid pupil stops the blink, records the first click and clears that mark; both
	 * then toggle the drawer. Banner: shows a not-activated toast, or opens system settings on an
	 * activated device.
	 */
	public void onClickHandler(View view) {
		switch (view.getId()) {
		case R.id.pupil_head_img:
			if (!isActivated) {
				weakHandler.sendEmptyMessage(8);
				startActivity(new Intent(Main.this,
 Activity_login.class));
			} else {
				if (checkPupilValidity()) {
					isLoginPending = false;
					if (isActivated && isBound) {
						// 设备已激活&已绑定
						drawerHelper.setServiceEnded(true);
					} else {

						drawerHelper.setServiceEnded(false);
					}
					if (drawerLayout != null) {
						if (drawerLayout
								.isDrawerOpen(Gravity.START))
							drawerLayout.closeDrawer(Gravity.START);
						else
							drawerLayout.openDrawer(
 Gravity.START);
					}
				} else {
					isLoginPending = true;
					appPrefs.setFirstClickUserHeadPhoto(true);
					drawerHelper.setServiceEnded(false);
					if (drawerLayout != null) {
						if (drawerLayout
								.isDrawerOpen(Gravity.START))
							drawerLayout.closeDrawer(Gravity.START);
						else
							drawerLayout.openDrawer(
 Gravity.START);
					}
				}
			}
			break;
		case R.id.no_network_warn_layout:
			if (!isActivated) {
				ToastUtils.showToast(Main.this, ""
						+ getResources().getString(R.string.device_no_activate));
			} else {
				startActivity(new Intent("android.settings.SETTINGS"));
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// Repaints child views directly, taking child 1 as the icon and child 2 as the label. The
		// loop restyles every other cell as normal; when i reaches the number of tabs it switches
		// the fragment, sets the title and stores the index. For example, tapping 2 with four tabs
		// marks cell 2 selected, resets 0, 1 and 3, and shows the health fragment.
		if (this.selectedMenuIndex != position) {
			RelativeLayout cell = (RelativeLayout) this.menuGrid
					.getChildAt(position);
			ImageView icon = (ImageView) cell
					.getChildAt(1);
			icon.setImageResource(this.selectedIcons[position]);
			Resources resources = getBaseContext().getResources();

			TextView label = (TextView) cell
					.getChildAt(2);
			label.setTextColor(resources
					.getColorStateList(this.selectedTextColor));
			label.setText(this.menuNames[position]);
			for (int i = 0;; i++) {
				if (i >= this.normalIcons.length) {
					switchFragment(position, isNavigationHidden());
					this.titleText.setText(this.menuNames[position]);
					this.selectedMenuIndex = position;
					break;
				} else if (i != position) {
					RelativeLayout otherCell = (RelativeLayout) this.menuGrid
							.getChildAt(i);
					ImageView otherIcon = (ImageView) otherCell
							.getChildAt(1);
					otherIcon.setImageResource(this.normalIcons[i]);
					TextView otherLabel = (TextView) otherCell
							.getChildAt(2);
					otherLabel.setTextColor(resources
							.getColorStateList(this.normalTextColor));
					otherLabel.setText(this.menuNames[i]);
				}
			}
		}
	}

	/**
	 * Back sends the whole task to the background instead of finishing this screen; false is
	 * returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			moveTaskToBack(true);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an activated device tracks alarms, so inactive screens skip the badge refresh.
		if (isActivated) {
			resetAlarmState();
		}
	}

	/**
	 * Saves nothing, not even the framework's view and fragment state, since super is not called.
	 */
	@Override
	protected void onSaveInstanceState(
 Bundle paramBundle) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// For an activated device, a pending SIM change takes priority; otherwise data loads when
		// online, and offline shows the network error dialog.
		if (isActivated) {
			int simState = appPrefs.getSimState();
			if (simState != 0) {
				handleSimState(simState);
			} else {
				NetworkStatus status = new NetworkStatus(context);
				if (status.isMobileConnected()
						|| status.isWifiConnected()) {
					loadAppData(Main.this);
				} else {
					showErrorDialog(Main.this, HARDCFG_ERROR);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any permission rationale dialog still open when the screen leaves view.
		EasyPermissions.dismissDialog();
	}

}
