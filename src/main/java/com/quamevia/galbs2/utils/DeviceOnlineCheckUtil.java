package com.quamevia.galbs2.utils;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.OnlineResp;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Asks the server whether the watch of the logged-in account is online, before a command that
 * only an online watch can carry out.
 */
public class DeviceOnlineCheckUtil {

    public interface OnlineCheckCallback {
        void onOnline();

        /** Also called when the server cannot be reached or its answer cannot be read. */
        void onOffline();
    }

    /**
     * State 1 with online 1 counts as online; any other answer as offline.
     */
    public static void checkOnline(Context context, final OnlineCheckCallback callback) {
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER,
                ProtocolConstants.Command.ONLINE_STATE_QUERY);
        String account = SettingsStore.getInstance().getAccount();
        byte[] bytes = new ContentPacket(account, requestInfo).newWriter().toByteArray();
        HttpHelper.post(context, context.getString(R.string.url_user_manager),
                new ByteArrayEntity(bytes), null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String body) {
                        boolean online = false;
                        try {
                            OnlineResp result = GsonHelper.fromJson(body, OnlineResp.class);
                            online = result.getState() == 1 && result.getOnline() == 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (online) {
                            callback.onOnline();
                        } else {
                            callback.onOffline();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String body,
                            Throwable error) {
                        callback.onOffline();
                    }
                });
    }

    public static void check(Context context, OnlineCheckCallback callback) {
        checkOnline(context, callback);
    }
}
