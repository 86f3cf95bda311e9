/*
 * Logs in automatically with the account and device token saved in SettingsStore. performLogin
 * checks the network and posts an encrypted LOGIN request. When the asynchronous response arrives,
 * it updates activation flags, settings and the stored pupil record. It then opens the login,
 * password-change or main screen, or shows an error. The callbacks share the settings singleton,
 * the pupil DAO and the local handler for delayed tasks; the context must be an Activity, because
 * it is cast to one to finish it.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LoginResponseInfo;
import com.quamevia.galbs2.request.EncryptedRequest;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.ChatFragment;
import com.quamevia.galbs2.view.activity.ChatFragment2;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.TalkFragment;
import com.quamevia.galbs2.view.activity.activity_mod_pwd;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class LoginHelper
{
	Context context = null;
	/**
	 * Passed with unknown states to ErrorCodeHandler, using the login screen's class name as the
	 * tag.
	 */
	private static final String logTag = Activity_login.class.getSimpleName();
	
	String account = null;
	String deviceToken = null;
	
	boolean isLoggingIn = false;
	boolean isSyncing = false;
	
	SettingsStore settings;
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	
	private Runnable loadHdImageTask = null;
	/**
	 * Sends message 8 to each chat screen whose static handler is set and skips screens whose
	 * handler is null. It is posted one second after a successful login.
	 */
	private Runnable syncStateTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			if(ChatFragment.chatHandler != null)
			{
				Message msg = Message.obtain();
				msg.what = 8;
				ChatFragment.chatHandler.sendMessage(msg);
			}
			if(ChatFragment2.messageHandler != null)
			{
				Message msg = Message.obtain();
				msg.what = 8;
				ChatFragment2.messageHandler.sendMessage(msg);
			}
			if(TalkFragment.messageHandler != null)
			{
				Message msg = Message.obtain();
				msg.what = 8;
				TalkFragment.messageHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this helper. That
	 * thread must therefore have a looper, such as the main thread, and the delayed tasks run on
	 * it.
	 */
	private Handler handler = new Handler()
	{
		
	};
	public LoginHelper(Context context)
	{
		this.context = context;
		settings = SettingsStore.getInstance();
		// Read only once here, so later changes to the saved account or password are not seen by
		// this helper.
		this.account = settings.getAccount();
		this.deviceToken = settings.getPassword();
		
		// Built here so it can use the constructor's context. The current pupil is checked only
		// when the task runs, three seconds after login, because it may be unset at that point.
		loadHdImageTask = new Runnable()
		{
			
			@Override
			public void run()
			{
				if(pupilDao != null && pupilDao.getCurrPupil() != null)
				{
					AvatarDownloader.download(context.getApplicationContext(), pupilDao.getCurrPupil().getHdUrl());
				}
			}
		};
	}
	
	private void startActivityAndFinish(Class<?> cls)
	{
		// After starting the target, the current Activity is finished so that Back does not return
		// to it. NEW_TASK is added to CLEAR_TOP.
		Intent intent = new Intent(context, cls);
		//使用FLAG_ACTIVITY_CLEAR_TOP后，当A存在时会把它之上的所有Activity清除掉（也就是把A显示到最上层变成最后恢复的Activity）
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		((Activity)context).finish();
	}
	
	private void goToLogin()
	{
		// Unlike the other two routes, this one does not finish the current screen.
		Intent intent = new Intent(context, Activity_login.class);
		context.startActivity(intent);
	}
	
	private void goToModifyPassword()
	{
		Intent intent = new Intent(context, activity_mod_pwd.class);
		context.startActivity(intent);
		((Activity)context).finish();
	}
	
	private void performLogin()
	{
		NetworkStatus netStatus = new NetworkStatus(this.context);
		// Only mobile data or Wi-Fi counts as online. Otherwise a toast is shown and no request is
		// sent.
		if((!netStatus.isMobileConnected()) && (!netStatus.isWifiConnected()))
		{
			ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}
		RequestInfo gsonInfo = new RequestInfo(this.context, ProtocolConstants.ModuleType.USER_MANAGER, 
												ProtocolConstants.Command.LOGIN);
		// The request body is the RequestInfo wrapped with the saved account and device token and
		// serialized to bytes.
		EncryptedRequest loginRequest = new EncryptedRequest(account, this.deviceToken, 
																gsonInfo);
		byte [] gsonData = loginRequest.newWriter().toByteArray();
		ByteArrayEntity se = new ByteArrayEntity(gsonData);
		HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), 
					se, null, new com.loopj.android.http.AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				try 
				{
					// An empty body falls through with no toast and no screen change.
					String resStr = new String(responseBody, "UTF-8");
					if(!TextUtils.isEmpty(resStr))
					{
						LoginResponseInfo info = GsonHelper.fromJson(resStr, LoginResponseInfo.class);
						int state = info.getState();
						// State 1 means the device is activated. getExist then says whether the
						// app is activated too; a value of 0 sends the user back to login.
						if(state == 1)
		                {
		                	//设备已激活
		                	settings.setDeviceActivateState(account, true);
		                	int localization = info.getLocalization();
		                	if(info.getExist() == 0)
		                	{
		                		settings.setAppActivateState(account, false);
		                		ToastUtils.showToast(context, "" + context.getString(R.string.app_no_activate));
		                		goToLogin();
		                	}
		                	else
		                	{
		                		ToastUtils.showToast(context, "" + context.getString(R.string.device_and_app_activate));
		                		//app已激活
			                    settings.setAppActivateState(account, true);
			                    
		        				//启动长连接
		                        Intent connector = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
		                        connector.setFlags(4097);
		                        connector.setPackage(context.getPackageName());
		                        context.startService(connector);
		                        
		                        boolean hasGPlay = AppUtils.hasGooglePlayStore(context.getApplicationContext());
		                        // Localization 1 on a device without the Google Play Store stops
		                        // the login here: the login flag is cleared and KernelService is
		                        // sent message 1.
		                        if(localization == 1 && !hasGPlay)
		                        {
		                        	Toast.makeText(context, context.getString(R.string.outside_order_tip), Toast.LENGTH_LONG).show();
		                        	settings.setLogin(false).commit();
		                        	if(KernelService.handler != null)
		                    		{
		                    			Message msg = new Message();
		                    			msg.what = 1;
		                    			KernelService.handler.sendMessage(msg);
		                    		}
		                        }
		                        else
		                        {
		                        	settings.setMapType(localization).commit();
		                        	// Saves the credentials now that the server has accepted them.
		                        	// isEdit 1 marks the password as already reset, and exist 1
		                        	// sets the sale flag.
		                        	settings.setAccount(account).setPassword(deviceToken).setEmail(info.getEmail()).setHasResetPwd(info.getIsEdit() == 1).setSale(info.getExist() == 1)
			  	               			.setMyPhone(info.getgPhone()).commit();
			                		settings.setGroupId(info.getGroupId()).commit();
			                		settings.setToSenderId("").commit();
			                		
			                		handler.postDelayed(syncStateTask, 1000);
		                			
		                			boolean isLost = false;
		                			// An online value of 1 sets the isLost flag stored in the
		                			// pupil record.
		                			if(info.getOnline() == 1)
		                			{
		                				isLost = true;
		                			}
		                			PupilInfo currPupilInfo = new PupilInfo(info.getPhone(), info.getNickName(), info.getHdUrl(),
		                					info.getEmail(), true, isLost, deviceToken, false, info.getIsValidity(), (2), info.getEndValidTime(), "", 
		                					"", info.getLocalization(), info.getImsi(), info.getCountryCode());
		                			// If a record already exists for this phone, it keeps its id,
		                			// isTrack, authorization, logo URL and product name, and its
		                			// other fields are taken from the response. Otherwise a new
		                			// record is added with fixed values in those positions.
		                			PupilInfo tmpPupilInfo = pupilDao.findPupilByPhoneNum(info.getPhone());
		                			if(tmpPupilInfo != null)
		                			{
		                				PupilInfo finalPupilInfo = new PupilInfo(tmpPupilInfo.getId(), info.getPhone(), info.getNickName(),
		                						info.getHdUrl(), info.getEmail(), true, isLost, deviceToken, tmpPupilInfo.getIsTrack(), 
		                						info.getIsValidity(), tmpPupilInfo.getAuthorization(), info.getEndValidTime(), 
		                						tmpPupilInfo.getLogoUrl(), tmpPupilInfo.getProductName(), info.getLocalization(),
		                						info.getImsi(), info.getCountryCode());
		                				pupilDao.modifyPupil(finalPupilInfo);
		                				pupilDao.setCurrPupil(finalPupilInfo);
		                			}
		                			else
		                			{
		                				pupilDao.addPupil(currPupilInfo);
		                				pupilDao.setCurrPupil(currPupilInfo);
		                			}
		                			// The avatar download is delayed three seconds.
		                			handler.postDelayed(loadHdImageTask, 3000);
		                			// Clears GalbsAllData's cached configs before this account's
		                			// config is requested below.
		                			GalbsAllData.setHdConfigNull();
		                			GalbsAllData.setAppConfigNull();
		                			GalbsAllData.setNoOperationCfgNull();
		                			// isEdit 0 means the password has not been reset yet. The app
		                			// config is fetched and the user is sent to the
		                			// password-change screen instead of the main screen.
		                			if(info.getIsEdit() == 0)
			                		{
			                			GalbsAllData.getAppConfig(context, new GalbsAllData.GetGalbsAllDataCallBack()
			    	    				{
			    	    					
			    	    					@Override
			    	    					public void onSuccess(boolean isGetConfig)
			    	    					{
			    	    						if(isGetConfig)
			    	    						{
			    	    							AppConfigration config = GalbsAllData.getAppConfig();
			    	    							// Zero is treated as unset. With track_Start 8 and
			    	    							// both other values 0, the settings saved are
			    	    							// interval 15, start 8 and end 24.
			    	    							if(config.track_Interval == 0)
			    	    							{
			    	    								config.track_Interval = 15;
			    	    							}
			    	    							if(config.track_End == 0)
			    	    							{
			    	    								config.track_End = 24;
			    	    							}
			    	    							settings.setTrackIntervalTime(config.track_Interval).setTrackTimeStart(config.track_Start)
			    	    								.setTrackTimeEnd(config.track_End).setTrackSwitch(config.track == 0 ? false : true).commit();
			    	    							Activity_login.checkMainGuardian(config.guardianItems);
			    	    							goToModifyPassword();
			    	    						}
			    	    						else
			    	    						{
			    	    							Toast.makeText(context, context.getString(R.string.data_error_and_contact_customer_service), 
			    	    									Toast.LENGTH_LONG).show();
			    	    						}
			    	    					}
			    	    					
			    	    					// On failure a message is shown; the user stays where
			    	    					// he is.
			    	    					@Override
			    	    					public void onFailue(int errType, Throwable error)
			    	    					{
			    	    						ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
			    	    					}
			    	    				});
			                		}
			                		else
			                		{
			                			// This is the only branch that sets the login flag to
			                			// true, and it does so before KernelService is sent
			                			// message 1.
			                			settings.setLogin(true).commit();
			                			if(KernelService.handler != null)
			                    		{
			                    			Message msg = new Message();
			                    			msg.what = 1;
			                    			KernelService.handler.sendMessage(msg);
			                    		}
		                    			startActivityAndFinish(Main.class);
			                		}
		                        }
		                	}
		                }
		                else if(state == -1010106)
		                {
		                	//设备单激活未激活
		                	settings.setDeviceActivateState(account, false);
		                	// State -1010106 is saved as the device not being activated, and the
		                	// user returns to login.
		                	ToastUtils.showToast(context, "" + context.getString(R.string.device_no_activate));
		                	goToLogin();
		                }
		                else
		                {
		                	// Any other state is shown through ErrorCodeHandler and the user
		                	// returns to login.
		                	ErrorCodeHandler.showErrorToast(context, logTag, state);
		                	goToLogin();
		                }
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// Parse or handling errors go to onFailure, which shows a message.
					onFailure(statusCode, headers, responseBody, e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Network errors, non-2xx HTTP statuses and exceptions passed on from onSuccess
				// all end here with the same network toast.
				ToastUtils.showToastWithDuration(context, context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
			}
		});
	}
	
	public void startLogin()
	{
		// Each call sends a new request.
		performLogin();
	}
}
