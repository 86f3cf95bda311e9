/*
 * Gathers static device and app helpers: APK install, network, service and package checks,
 * map-type state and the service-expiry dialog. Three instance methods are reached through the
 * lazily created singleton from getInstance: an asynchronous online-state query to the
 * user-manager server, a SIM identity refresh and a server config flag check. The online check
 * only sends when isNetworkConnected reports a connection, and its response may restart the local
 * push listener service. The map-type and identity helpers read and write the shared SettingsStore
 * singleton, so their results depend on what other code has saved there.
 */
package com.quamevia.galbs2.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quamevia.cloud.push.PushClient;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.SimInfo;
import com.quamevia.commons.util.StorageHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlineResp;
import com.quamevia.commons.util.PacketWriter;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.receive.AppReceiver;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.MyGalbsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 提供了一些应用工具方法
 */
public class AppUtils {

    public static List<String[]> dataList = null;

    /**
     * Lazily creates the single instance, and is synchronized so two threads calling at once
     * cannot each construct one. Only checkOnlineState, refreshChannelId and hasQlszFlag need the
     * instance; the other methods are static.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    private AppUtils() {
    }

    private static AppUtils instance;

    /**
     * <p>函数功能 : 安装APK文件</p>
     *
     * @param apkPath 要安装的APK文件路径
     */
    public static void installApk(String apkPath, Context context) {
        //修改APK文件的访问权限
        StorageHelper.getInstance().chmod("644", apkPath);

        // Blocks the calling thread for one second after the permission change, before the
        // installer is launched; an interrupt is only logged and the install goes on.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(apkPath);

        // The installer gets the Uri from FileUriUtils as its data, with the package-archive MIME
        // type set further down.
        Uri apkUri = FileUriUtils.toUri(context, apkFile);
        // 由于没有在Activity环境下启动Activity,设置下面这个属性
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 24) { // 适配Android 7.0文件权限, 允许读取该Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }
    
    /**
     * Returns true only when an active network exists, reports isConnected and is in state
     * CONNECTED. A missing ConnectivityManager, no active network or any exception gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean isConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if ((info != null) && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }


    /**
     * @param className the Service class name
     * @return true if the service is running
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        // Looks at no more than 40 running services, the limit passed to getRunningServices, so a
        // match beyond that count is missed. The comparison is exact on the fully qualified class
        // name, so a simple class name never matches.
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
            .getRunningServices(40);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().toString().equals(className)) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    /**
     * 判断/data/data/下是否存在该应用的数据目录
     */
    public static boolean hasAppDataDir(String dirUrl) {
        // Builds the path by plain concatenation, so dirUrl is a package name such as
        // com.example.app, giving /data/data/com.example.app. Only existence is checked.
        return new File("/data/data/" + dirUrl).exists();
    }

    /**
     * 判断地图类型是否为默认值
     */
    public static boolean isDefaultState() {
        return SettingsStore.getInstance().getMapType() == 0;
    }

    public static boolean hasGooglePlayStore(Context context) {
        // Requires both the com.google.android.gms and the com.android.vending process names among
        // installed applications. GET_UNINSTALLED_PACKAGES also includes apps that were
        // uninstalled but kept their data. The loop stops as soon as both are seen.
        List<ApplicationInfo> installedApplications = context.getApplicationContext().
                getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean hasGoogleGms = false;
        boolean hasGoogleMarket = false;
        for (ApplicationInfo appInfo : installedApplications) {
            if ("com.google.android.gms".equals( appInfo.processName )) {
                hasGoogleGms = true;
            }
            if ("com.android.vending".equals( appInfo.processName )) {
                hasGoogleMarket = true;
            }
            if (hasGoogleGms && hasGoogleMarket) break;
        }
        return hasGoogleGms && hasGoogleMarket;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // Lists every installed package with flags 0 and logs each name under the get_packeagename
        // tag, then checks for an exact match. A null package list yields false.
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        List<String> pkgNameList = new ArrayList<String>();
        if (installedPackages != null) {
            String pkgName;
            Log.d( "get_packeagename", "****************************************" );
            for (int i = 0; i < installedPackages.size(); i++) {
                pkgName = installedPackages.get( i ).packageName;
                Log.d( "get_packeagename", pkgName );
                pkgNameList.add( pkgName );
            }
            Log.d( "get_packeagename", "----------------------------------------" );
        }
        return pkgNameList.contains( packageName );
    }
    /**
     * 地图类型不是默认值
     */
    public static boolean isNotDefaultState() {
        return !isDefaultState();
    }

    public static String getLocaleTag() {
        return String.format("",
                Locale.getDefault().getLanguage(), Locale.getDefault().getCountry().toLowerCase());
    }

    public static boolean isTargetLanguage(Context context) {
        return Locale.getDefault().getLanguage().toLowerCase().equals("");
    }

    /**
     * 资费到期提示
     */
    public static void showServiceEndDialog(final Context context) {
        DialogHelper.showDialog(context, context.getString(R.string.service_end_payment_reminder),
            R.string.state_minus23, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dialog button opens MyGalbsActivity, then closes the dialog through
                // DialogHelper's static dismiss call.
                Intent intent = new Intent(context, MyGalbsActivity.class);
                context.startActivity(intent);
                DialogHelper.dismissDialog();
            }
        });
    }

    /**
     * 检查手机在线状态
     */
    public void checkOnlineState(final Context context) {
        // 检测用户是否在线
        if (isNetworkConnected(context)) {
            // Without a network the method returns with no request and no callback. The body is
            // the packet writer's bytes for ONLINE_STATE_QUERY under the user-manager module,
            // tagged with the saved phone number.
            String myPhone = SettingsStore.getInstance().getMyPhone();

            RequestInfo requestInfo = new RequestInfo(context, ModuleType.USER_MANAGER,
                    Command.ONLINE_STATE_QUERY);
            final ContentPacket contentPacket = new ContentPacket(myPhone, requestInfo);
            PacketWriter writer = contentPacket.newWriter();
            byte[] requestBytes = writer.toByteArray();

            ByteArrayEntity requestEntity = new ByteArrayEntity(requestBytes);
            
            com.loopj.android.http.TextHttpResponseHandler responseHandler = new com.loopj.android.http.TextHttpResponseHandler() {
                 @Override
            	 public void onSuccess(int statusCode,org.apache.http.Header[] headers,String content) {
                    try {
                    	OnlineResp onlineResp = GsonHelper.fromJson(content, OnlineResp.class);
                    	
                        // When the server reports online as 0, the push client is marked
                        // disconnected and the listener service is started on a background thread.
                        // Any other value changes nothing.
                        if (onlineResp.getOnline() == 0) {
                            new Thread() {
                                @Override
                                public void run() {
                                    PushClient.getInstance().setConnected(false);

                                    Intent intent = new Intent( // 启动本地推送监听服务
                                            "com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
                                    intent.setFlags(4097);
                                    // Restricting the intent to this app's own package makes the
                                    // service start for the custom action explicit.
                                    intent.setPackage(context.getPackageName());
                                    context.startService(intent);
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                    	// Any exception while parsing or reading the response shows the same -555
                    	// error toast as the HTTP failure path below.
                    	ErrorCodeHandler.showErrorToast(context, AppReceiver.ERROR_MESSAGE,
                            -555);
                    }
                }


                @Override
                public void onFailure(int statusCode,org.apache.http.Header[] headers, String content,Throwable error) {
                	ErrorCodeHandler.showErrorToast(context, AppReceiver.ERROR_MESSAGE,
                            -555);
                }
            };

            HttpHelper.post(context, context.getString(R.string.url_user_manager),
                requestEntity, null, responseHandler);
        }
    }

    /**
     * 刷新设备号码
     * @return 设备号码没有改变时返回false
     */
    public boolean refreshChannelId(Context context) {
        // Compares the current subscriber ID with the saved IMSI, or with the system IMSI when
        // none is saved. Example: saved A and current B gives true, stores B and refreshes the
        // IMEI; saved A and current A gives false; an empty current ID gives true without saving
        // anything.
        boolean result = false;

        String channelId = SettingsStore.getInstance().getImsi(); // 获取之前保存的IMSI号码
        if (TextUtils.isEmpty(channelId)) { // 保存的IMSI号码为空
            channelId = SimInfo.getImsi(context); // 获取系统的IMSI号码
        }

        String subscriberId2 = SimInfo.getSubscriberId2(context); // 获取当前的IMSI号码
        if (TextUtils.isEmpty(subscriberId2)) { // 设备号码为空
            result = true;
        } else if (!subscriberId2.equals(channelId)) { // 新的手机客户号码
            SimInfo.setImsi(subscriberId2); // 保存新的IMSI号码
            SettingsStore.getInstance().setImsi(subscriberId2).commit();
            SimInfo.setImei(SimInfo.readDeviceId(context)); // 获取SIM卡的IMEI号码
            result = true;
        }

        return result;
    }
    
    /**
     * 后台配置的qlsz标志是否开启
     */
    public boolean hasQlszFlag() {
        boolean hasQlszFlag = false;
        
        // A missing server config counts as qlsz 0, so the flag reads off. Any nonzero value,
        // negative included, turns it on.
        int qlsz = GalbsAllData.getHdConfig() == null?0:GalbsAllData.getHdConfig().qlsz;
        
        if( qlsz == 0 ){
            hasQlszFlag = false;
        }else{
            hasQlszFlag = true;
        }
        
        return hasQlszFlag;
    }
}
