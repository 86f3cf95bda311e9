/*
 * Fetches three device configurations from the system-manager URL and caches each parsed reply in
 * a static field that any caller can read. Each fetch builds a RequestInfo for the SYSTEM_MANAGER
 * module with its own Command, writes a packet to bytes and POSTs them through HttpHelper, and the
 * reply text is parsed with GsonHelper into the matching class. Callers must wait for the callback
 * before reading a cached value, since the static getters return null before the first parse or
 * after the matching setXNull call. The three fetches are independent, and each writes only its
 * own field.
 */
package com.quamevia.galbs2.entity;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.request.EmptyPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.StatusPacket;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class GalbsAllData {
	private static AppConfigration appConfig;
	private static HardwardConfig hdConfig;
	private static NoOperationCfg noOperationCfg;

	/**
	 * Error code passed to onFailue when the reply body cannot be parsed or read; HTTP failures
	 * pass their own status code instead.
	 */
	public static final int DATA_ERROR =1;
	
	/**
	 * Asks for DEVICES_SOFTWARE_ENABLE_MODULE with an empty packet and caches the reply as
	 * hdConfig. The field is replaced before state is checked, so a reply with state 0 still
	 * overwrites the cache and yields onSuccess(false). If fromJson itself throws, the assignment
	 * never happens and the old value stays.
	 */
	public static void getHardwardConfig(Context context,final GetGalbsAllDataCallBack allcb) {
			RequestInfo requestInfo = new RequestInfo(context,	ModuleType.SYSTEM_MANAGER,Command.DEVICES_SOFTWARE_ENABLE_MODULE);
			EmptyPacket packet = new EmptyPacket(requestInfo);			
			byte[] content = packet.newWriter().toByteArray();
			ByteArrayEntity requestEntity = new ByteArrayEntity(content);
			
			HttpHelper.post(context,
					context.getResources().getString(R.string.url_sys_manager),
					requestEntity, null, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {	
							allcb.onFailue(statusCode, error);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							try {
								hdConfig = GsonHelper.fromJson(
										responseBody,
										HardwardConfig.class);
								if (hdConfig.getState() == 1) {
									allcb.onSuccess(true);
								}else {
									allcb.onSuccess(false);
								}
							} catch (Exception e) {
								allcb.onFailue(DATA_ERROR, e);
							}
						}

					});
	}

	/**
	 * Same flow for GET_NOOPERATION_LIST, caching the result in noOperationCfg.
	 */
	public static void getNoOperationCfg(Context context,final GetGalbsAllDataCallBack allcb) {
			RequestInfo requestInfo = new RequestInfo(context,	ModuleType.SYSTEM_MANAGER,Command.GET_NOOPERATION_LIST);
			EmptyPacket packet = new EmptyPacket(requestInfo);
			
			byte[] content = packet.newWriter().toByteArray();
			ByteArrayEntity requestEntity = new ByteArrayEntity(content);

			HttpHelper.post(context,
					context.getResources().getString(R.string.url_sys_manager),
					requestEntity, null, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							allcb.onFailue(statusCode, error);
		
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							try {
								  noOperationCfg = GsonHelper.fromJson(responseBody,NoOperationCfg.class);
									if (noOperationCfg.getState() == 1) {
										allcb.onSuccess(true);
									}else {
										allcb.onSuccess(false);
									}
							} catch (Exception e) {
								allcb.onFailue(DATA_ERROR, e);
							}
						}

					});
	}
	
	/**
	 * Same flow for DEVICES_SOFTWARE_ALL_SETTING, but the request is a StatusPacket built with 0
	 * instead of an EmptyPacket, and the parsed AppConfigration lands in appConfig.
	 */
	public static void getAppConfig(Context context,final GetGalbsAllDataCallBack allcb) {
			RequestInfo requestInfo = new RequestInfo(context,	ModuleType.SYSTEM_MANAGER,Command.DEVICES_SOFTWARE_ALL_SETTING);
			StatusPacket packet = new StatusPacket(0, requestInfo);

			byte[] content = packet.newWriter().toByteArray();
			ByteArrayEntity requestEntity = new ByteArrayEntity(content);

			HttpHelper.post(context,
					context.getResources().getString(R.string.url_sys_manager),
					requestEntity, null, new TextHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
							allcb.onFailue(statusCode, error);
		
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							try {
									appConfig = GsonHelper.fromJson(
										responseBody,
										AppConfigration.class);
									if (appConfig.getState() == 1) {
										allcb.onSuccess(true);
									}else {
										allcb.onSuccess(false);
									}
							} catch (Exception e) {
								allcb.onFailue(DATA_ERROR, e);
							}
						}

					});
	}
	
	

	/**
	 * Eager singleton; the class has no instance fields, so the instance carries no state and all
	 * data lives in the statics.
	 */
	private static final GalbsAllData instance = new GalbsAllData();


	private GalbsAllData() {
	}


	public static AppConfigration getAppConfig() {
		return appConfig;
	}


	public static HardwardConfig getHdConfig() {
		return hdConfig;
	}


	public static GalbsAllData getInstance() {
		return instance;
	}


	public static NoOperationCfg getNoOperationCfg() {
		return noOperationCfg;
	}


	/**
	 * Clears the cache so getAppConfig() returns null until the next fetch parses a reply.
	 */
	public static void setAppConfigNull() {
		appConfig = null;
	}


	public static void setHdConfigNull() {
		hdConfig = null;
	}


	public static void setNoOperationCfgNull() {
		noOperationCfg = null;
	}
	
	/**
	 * errorCode is either the HTTP status from the failed request or DATA_ERROR when handling the
	 * body threw.
	 */
	public interface GetGalbsAllDataCallBack{
		/**
		 * @param isTrue 如果payload中返回state=1,则为true；否则为false
		 */
		void onSuccess(boolean isTrue);
		/**
		 * @param errorCode 服务器或请求相关错误
		 */
		void onFailue(int errorCode ,Throwable e);
	}
}
