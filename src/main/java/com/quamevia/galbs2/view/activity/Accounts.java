/*
 * Runs the account settings screen: it shows the current pupil's nickname, phone, product logo and
 * validity, and a horizontally scrolling gallery of every stored pupil plus a trailing "add"
 * entry. Tapping another pupil logs in again with that pupil's stored phone and password, rewrites
 * the local pupil rows and settings, and then either refreshes the screen or restarts Main when
 * the map type changed. Tapping the current pupil starts the avatar flow: storage permission and
 * file preparation, then camera or gallery, crop, a request for an upload ticket, and a multipart
 * upload of the cropped file. Cross-component updates travel as Message "what" codes through
 * static handlers (this class's messageHandler, Main.weakHandler, KernelService.handler and
 * several fragment handlers). Most screen refreshes also fire a fresh pupil-info query.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonUploadResponseInfo;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LoginResponseInfo;
import com.quamevia.galbs2.entity.PupilInfoCfg;
import com.quamevia.galbs2.entity.UploadHeadImgResponse;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.EmptyRequest;
import com.quamevia.galbs2.request.EncryptedRequest;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.AvatarDownloader;
import com.quamevia.galbs2.utils.DensityUtils;
import com.quamevia.galbs2.utils.DialogUtils;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.FileUriUtils;
import com.quamevia.galbs2.utils.MenuActionHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.CircleImageView;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.adapter.ImageSourcePopup;
import com.quamevia.galbs2.view.gmap.PositionMapFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设置
 */
public class Accounts extends BaseSwipeBackActivity {
    
    private static final String TAG = "Accounts";
    /**
     * One shared settings store, held in a static field so the static startLogin can write the
     * login flag without an instance.
     */
    private static SettingsStore settings = SettingsStore.getInstance();
    /**
     * Posts the delayed broadcast and avatar-refresh runnables on the main thread; it is static
     * and replaced by a fresh Handler in each onCreate.
     */
    private static Handler delayHandler;
    /** 获得硬件配置回调 */
    private GalbsAllData.GetGalbsAllDataCallBack hardwareConfigCallback = new GalbsAllData.GetGalbsAllDataCallBack() {

        @Override
        public void onSuccess(boolean isReturn) {
            // Only a true result asks the screen to react, by sending what=6 to this activity's
            // handler; a failed fetch is ignored.
            if (isReturn) {
                messageHandler.sendEmptyMessage(6);
            }
        }

        @Override
        public void onFailue(int requestState, Throwable error) {

        }

    };
    // ==================控件===============
    /** "我的产品"區域 */
    private RelativeLayout myGalbsLayout;
    /** "更多产品"區域 */
    private RelativeLayout moreProductLayout;
    /** "重置密码"區域 */
    private RelativeLayout resetPasswordLayout;
    /** "初始化"區域 */
    private RelativeLayout resetLayout;
    /** 产品logo框 */
    private ImageView productLogo;
    /** 产品名称框 */
    private TextView productNameText;
    /** 有效时间框 */
    private TextView endValidTimeText;
    /** 充值 */
    private TextView rechargeText;
    /** 預覽組件操作 */
    private Gallery headImageGallery;
    /** 退出登录 */
    private Button exitLoginButton;
    /** 頭像選中項對象 */
    private PupilInfo selectedPupil;
    /** 移动图表Adapter */
    private PupilGalleryAdapter galleryAdapter;
    /** 數據庫操作 */
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    // ===============全局變量===============
    /** 头像文件名 */
    private String userId = "";
    /** 用户列表，用来动态生成 */
    private List<PupilInfo> pupils;
    /** 图片加载 */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /** 图片显示设置 */
    private DisplayImageOptions displayOptions;
    /** 头像源 */
    private int pickSource = -1;
    /** 头像源弹出框 */
    private ImageSourcePopup popupWindow;
    /** 昵称布局 */
    private RelativeLayout nicknameLayout;
    /** 昵称 */
    private TextView nicknameText;
    /** 手机号 */
    private TextView phoneText;
    /** 拍照后的Uri */
    private Uri imageUri;
    // camera
    /** 用来标记拍照原图的uri */
    private Uri photoFileUri;
    /** 用于提供文件的uri */
    private Uri tempFileUri;
    /** 用于提供临时文件的uri */
    private Uri tempImageUri;
    /** 拍照后的Uri转String */
    private String photoUriString;
    /** 选图后生成的文件路径 */
    private String photoFilePath;
    
    /**
     * Created in initMessageHandler and handed to ImageSourcePopup, so the popup's picks and the
     * upload callbacks reach MessageHandler; onDestroy clears its pending messages.
     */
    public static Handler messageHandler;
    
    /**
     * 退出登录
     */
    public static void startLogin(Context context, int i) {
        // Main is told what=8 before the login screen opens; this dereference assumes Main has
        // already created its handler.
        Main.weakHandler.sendEmptyMessage(8);
        Intent intent = new Intent(context, Activity_login.class);
        // Mode 2 (logout, deleting the last pupil, or a map type the device cannot show) clears
        // the stored login flag and tells the kernel service what=1. Mode 1 (the "add" gallery
        // entry or a rejected login) leaves the flag as it is.
        if (i == 2) {
            settings.setLogin(false).commit();
            if (KernelService.handler != null) {
                Message message = new Message();
                message.what = 1;
                KernelService.handler.sendMessage(message);
            }
        }
        // The login activity receives the mode as "from_flag" so it can tell a logout from an
        // added account.
        intent.putExtra("from_flag", i);
        context.startActivity(intent);
    }
    
    /** 广播发送状态 */
    private Runnable broadcastRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Runs 500 ms after a successful account switch and tells each live chat fragment
            // what=8; handlers that are null, because their fragment was never created, are
            // skipped.
            if (ChatFragment.chatHandler != null) {
                Message message = Message.obtain();
                message.what = 8;
                ChatFragment.chatHandler.sendMessage(message);
            }
            if (ChatFragment2.messageHandler != null) {
                Message message = Message.obtain();
                message.what = 8;
                ChatFragment2.messageHandler.sendMessage(message);
            }
            if (TalkFragment.messageHandler != null) {
                Message message = Message.obtain();
                message.what = 8;
                TalkFragment.messageHandler.sendMessage(message);
            }
            // The position map fragment is only told what=5 when AppUtils reports a non-default
            // state, which is the same condition updateRunnable uses to pick between the two
            // position fragments.
            if (AppUtils.isNotDefaultState()) {
                if (PositionMapFragment.messageHandler != null) {
                    Message message = Message.obtain();
                    message.what = 5;
                    PositionMapFragment.messageHandler.sendMessage(message);
                }
            }
        }
    };
    
    /** 更新圖片的操作 */
    private Runnable updateRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Runs 3000 ms after a successful avatar upload: it downloads the new avatar URL
            // already saved on the current pupil, then tells Main what=4.
            AvatarDownloader.downloadAvatar(getApplicationContext(), pupilDao.getCurrPupil().getHdUrl());
            if (Main.weakHandler != null) {
                Message message = Message.obtain();
                message.what = 4;
                Main.weakHandler.sendMessage(message);
            }
            // The map fragment and PositionFragment2 are alternatives: what=3 goes to
            // PositionMapFragment in non-default state when its handler exists, otherwise to
            // PositionFragment2 if that handler exists.
            if (AppUtils.isNotDefaultState() && PositionMapFragment.messageHandler != null) {
                Message message = Message.obtain();
                message.what = 3;
                PositionMapFragment.messageHandler.sendMessage(message);
            } else {
                if (PositionFragment2.handler != null) {
                    Message message = Message.obtain();
                    message.what = 3;
                    PositionFragment2.handler.sendMessage(message);
                }
            }
        }
    };
    
    private void updatePupilInfo(PupilInfoCfg pupilInfoCfg) {
        if (pupilInfoCfg != null && pupilInfoCfg.getItems() != null) {
            // For each item from the server, the stored pupil is looked up by phone and seven
            // fields are copied over: authorization, validity flag, end time, logo, product name,
            // IMSI and country code. Then the row is saved. Items are matched only by phone
            // number.
            for (int i = 0; i < pupilInfoCfg.getItems().size(); i++) {
                PupilInfo info = pupilDao.findPupilByPhoneNum(pupilInfoCfg.getItems().get(i).getPhone());
                info.setAuthorization(pupilInfoCfg.getItems().get(i).getAuthorization());
                info.setBIsValidity(pupilInfoCfg.getItems().get(i).getBIsValidity());
                info.setEndValidTime(pupilInfoCfg.getItems().get(i).getEndValidTime());
                info.setLogoUrl(pupilInfoCfg.getItems().get(i).getLogoUrl());
                info.setProductName(pupilInfoCfg.getItems().get(i).getProductName());
                info.setImsi(pupilInfoCfg.getItems().get(i).getDeviceIMSI());
                info.setCountryCode(pupilInfoCfg.getItems().get(i).getDeviceCountryCode());
                pupilDao.modifyPupil(info);
            }
        }
    }
    
    /**
     * 发送登录请求
     * 
     * @param loginName
     * @param password
     */
    private void switchAccount(final String loginName, final String password, final boolean isCurrent) {
        // Without mobile or Wi-Fi connectivity, a toast is shown and no dialog or request is
        // started, so nothing needs dismissing.
        NetworkStatus networkStatus = new NetworkStatus(context);
        if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            return;
        }
        RequestInfo requestInfo = new RequestInfo(this, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.LOGIN);
        
        // 封装参数
        EncryptedRequest request = new EncryptedRequest(loginName, password, requestInfo);
        
        // The login packet carries the module USER_MANAGER and command LOGIN plus the credentials,
        // serialized to raw bytes and posted as the body to the user-manager URL.
        byte[] data = request.newWriter().toByteArray();
        // The loading dialog is closed in the finally block of onSuccess and again in onFailure,
        // so every response path hides it.
        DialogHelper.showLoadingDialog(context, context.getString(R.string.switching));
        // 请求
        ByteArrayEntity entity = new ByteArrayEntity(data);
        HttpHelper.post(Accounts.this, getResources().getString(R.string.url_user_manager), entity, null, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseContent = new String(responseBody, "UTF-8");
                    // An empty body returns silently. The finally block still dismisses the
                    // dialog, but no settings or pupil rows are changed.
                    if (TextUtils.isEmpty(responseContent)) {
                        return;
                    }
                    LoginResponseInfo responseInfo = GsonHelper.fromJson(responseContent, LoginResponseInfo.class);
                    
                    int state = responseInfo.getState();
                    // State 1 is the only success value; any other state is treated as an invalid
                    // account below.
                    if (state == 1) {
                        // 设置登录状态
                        settings.setLogin(true).commit();
                        if (KernelService.handler != null) {
                            Message message = new Message();
                            message.what = 1;
                            KernelService.handler.sendMessage(message);
                        }
                        // Localization 1 needs Google Play: on a device without the Play Store,
                        // the user is sent back to login in mode 2. This happens after the login
                        // flag was set true, but before the map type or any pupil row is written.
                        int newMapType = responseInfo.getLocalization();
                        boolean hasGooglePlayStore = AppUtils.hasGooglePlayStore(getApplicationContext());
                        if (newMapType == 1 && !hasGooglePlayStore) {
                            Toast.makeText(context, context.getString(R.string.outside_order_tip), Toast.LENGTH_LONG).show();
                            startLogin(context, 2);
                            return;
                        }
                        // 登录成功后设置地图类型
                        settings.setMapType(newMapType).commit();
                        // The group id is taken from the new login, and the stored recipient id is
                        // reset to an empty string, so no chat target carries over from the
                        // previous account.
                        settings.setGroupId(responseInfo.getGroupId()).commit();
                        settings.setToSenderId("").commit();
                        // The 500 ms delay lets the settings and pupil rows below be written
                        // before the chat and map fragments react to what=8 or what=5.
                        delayHandler.postDelayed(broadcastRunnable, 500);
                        // 切换用户后，更新设置
                        settings.setAccount(loginName).setPassword(password)
                                .setEmail(responseInfo.getEmail()).setHasResetPwd(responseInfo.getIsEdit() == 1).setSale(responseInfo.getExist() == 1).setMyPhone(responseInfo.getgPhone())
                                .commit();
                        // Read before setCurrPupil runs, so currPupil and oldMapType below still
                        // describe the account being switched away from.
                        PupilInfo currPupil = pupilDao.getCurrPupil();
                        PupilInfo pupilInfo = new PupilInfo(responseInfo.getPhone(), // 儿童手机号码
                                responseInfo.getNickName(), // 昵称
                                responseInfo.getHdUrl(), // 头像地址
                                responseInfo.getEmail(),
                                true, // 是否最新登录过
                                responseInfo.getOnline() == 1, // 是否在线
                                password, // 密码
                                false, // 是否轨迹测试
                                responseInfo.getIsValidity(), // 是否有效
                                2, // Authorization
                                responseInfo.getEndValidTime(), "",
                                "",
                                responseInfo.getLocalization(),
                                responseInfo.getImsi(),
                                responseInfo.getCountryCode());
                        // 已添加了的页面拥有，则只更新状态即可
                        PupilInfo itemInfo = pupilDao.findPupilByPhoneNum(responseInfo.getPhone());
                        // A pupil already stored under this phone keeps its row id, track-test
                        // flag, authorization, logo URL and product name; everything else comes
                        // from the response. A new pupil is created with authorization 2 and empty
                        // logo and product name until queryPupilInfo fills them.
                        if (itemInfo != null) {
                            pupilInfo = new PupilInfo(itemInfo.getId(),
                                    responseInfo.getPhone(), // 儿童手机号码
                                    responseInfo.getNickName(), // 昵称
                                    responseInfo.getHdUrl(), // 头像地址
                                    responseInfo.getEmail(),
                                    true, // 是否最新登录过
                                    responseInfo.getOnline() == 1, // 是否在线
                                    password, // 密码
                                    itemInfo.getIsTrack(), // 是否轨迹测试
                                    responseInfo.getIsValidity(), // 是否有效
                                    itemInfo.getAuthorization(), // Authorization
                                    responseInfo.getEndValidTime(),
                                    itemInfo.getLogoUrl(),
                                    itemInfo.getProductName(),
                                    responseInfo.getLocalization(),
                                    responseInfo.getImsi(),
                                    responseInfo.getCountryCode());
                            pupilDao.modifyPupil(pupilInfo);
                            pupilDao.setCurrPupil(pupilInfo);
                        } else {
                            // 添加出数据库
                            pupilDao.addPupil(pupilInfo);
                            pupilDao.setCurrPupil(pupilInfo);
                        }
                        // Captured before the optional delete, so the map-type comparison further
                        // down still works when the old row is removed.
                        int oldMapType = currPupil.getLocalization();
                        // isCurrent is true only on the delete-user path: after switching to a
                        // neighbouring pupil, the old current row is removed. Gallery clicks pass
                        // false and keep it.
                        if (isCurrent) {
                            pupilDao.deletePupil(currPupil);
                        }
                        // Rebuilds the gallery list from the database and starts a pupil-info
                        // query for the new current pupil.
                        refreshPupilViews();
                        
                        AvatarDownloader.downloadAvatar(getApplicationContext(), responseInfo.getHdUrl());
                        
                        // The three cached configs belong to the old account, so they are cleared
                        // before the menu is rebuilt and the hardware config is fetched again.
                        GalbsAllData.setHdConfigNull();
                        GalbsAllData.setAppConfigNull();
                        GalbsAllData.setNoOperationCfgNull();
                        new MenuActionHandler(Accounts.this).initMenu();
                        // Same map type: the screen stays, the hardware config is re-fetched (its
                        // callback sends what=6 here) and Main is told what=5. Different map type:
                        // Main is relaunched instead.
                        if (oldMapType == pupilDao.getCurrPupil().getLocalization()) {
                            GalbsAllData.getHardwardConfig(context, hardwareConfigCallback);
                            if (Main.weakHandler != null) {
                                Message message = Message.obtain();
                                message.what = 5;
                                Main.weakHandler.sendMessage(message);
                            }
                        } else {
                            // CLEAR_TOP with NEW_TASK removes the activities above an existing
                            // Main, including this one, so the map view is rebuilt for the new
                            // type.
                            Intent intent = new Intent(context, Main.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        // A rejected login removes the stored pupil under the phone that was
                        // tried. The user then goes to the login screen in mode 1, with the login
                        // flag kept.
                        ErrorCodeHandler.showErrorToast(context, TAG, state);
                        // 无效用户，删除提示
                        pupilDao.deleteByPhoneNum(loginName);
                        startLogin(context, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse or database errors are passed to onFailure, which shows the generic
                    // -555 error toast; the finally block still dismisses the dialog.
                    onFailure(statusCode, headers, responseBody, e);
                } finally {
                    DialogHelper.dismissLoadingDialog();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network failures and errors passed on from onSuccess both end here with the same
                // -555 toast.
                DialogHelper.dismissLoadingDialog();
                ErrorCodeHandler.showErrorToast(context, TAG, -555);
            }
        });
    }
    
    /**
     * Asks the server for the current product and validity data of the pupil with this phone.
     * Called from initMessageHandler and refreshPupilViews, so onResume and each list refresh
     * trigger one request.
     */
    private void queryPupilInfo(String loginName) {
        NetworkStatus networkStatus = new NetworkStatus(context);
        if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            return;
        }
        
        RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.PUPIL_INFO_QUERY);
        
        ContentPacket request = new ContentPacket(loginName, requestInfo);
        
        byte[] data = request.newWriter().toByteArray();
        // 请求
        ByteArrayEntity entity = new ByteArrayEntity(data);
        // The text handler hands the body over as a String, so no byte decoding is needed here,
        // unlike the login call.
        HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new com.loopj.android.http.TextHttpResponseHandler() {
            // 请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseContent) {
                if (!TextUtils.isEmpty(responseContent)) {
                    try {
                        PupilInfoCfg pupilInfoCfg = GsonHelper.fromJson(responseContent, PupilInfoCfg.class);
                        int state = pupilInfoCfg.getState();
                        // On state 1 the matching stored rows are rewritten first and then the
                        // validity area is redrawn, because updateValidity reads the current pupil
                        // back from the database.
                        if (state == 1) {
                            // 更新数据库
                            updatePupilInfo(pupilInfoCfg);
                            updateValidity();
                        } else {
                            ErrorCodeHandler.showErrorToast(context, TAG, state);
                            
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseContent, Throwable error) {
                ErrorCodeHandler.showErrorToast(context, TAG, -555);
            }
            
        });
    }
    
    /**
     * msg.arg1 from the image-source popup: 1 leads to the camera and 2 to the gallery once
     * preparePhotoFiles has the permission and the file URIs; other values only prepare the files.
     */
    private void setPickSource(int pickSource) {
        this.pickSource = pickSource;
        preparePhotoFiles();
    }
    
    /**
     * The default logo comes from the theme attribute, falling back to ic_launcher when the theme
     * does not define it. It is shown while loading and for an empty URL. Memory and disk caching
     * are off, so each display loads the image again.
     */
    private void initImageOptions() {
        TypedArray typedArray = obtainStyledAttributes(new int[] { R.attr.app_default_logo_picture });
        int headImageId = typedArray.getResourceId(0, R.drawable.ic_launcher);
        typedArray.recycle();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(headImageId)
                .showImageForEmptyUri(headImageId)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
    }
    
    /**
     * Needs the views from findViews and must run on the main thread, since it sets text and
     * notifies the adapter.
     */
    private void refreshPupilViews() {
        nicknameText.setText(pupilDao.getCurrPupil().getNickName());
        phoneText.setText(pupilDao.getCurrPupil().getPhone());
        // The adapter holds this same list object, so it is cleared and refilled in place rather
        // than replaced; assigning a new list would leave the gallery showing the old one.
        pupils.clear();
        pupils.addAll(pupilDao.getAllPupils());
        galleryAdapter.notifyDataSetChanged();
        queryPupilInfo(pupilDao.getCurrPupil().getPhone());
    }
    
    /**
     * Holds the activity only weakly, so pending messages do not keep a destroyed screen alive.
     */
    public static class MessageHandler extends Handler {
        
        WeakReference<Accounts> activityRef;
        
        public MessageHandler(Accounts accounts) {
            this.activityRef = new WeakReference<Accounts>(accounts);
        }
        
        @Override
        public void dispatchMessage(Message msg) {
            try {
                Accounts self = activityRef.get();
                // Messages arriving after the activity is collected or while it is finishing are
                // dropped.
                if (self == null || self.isFinishing()) {
                    return;
                }
                
                switch (msg.what) {
                // what=1 comes from the image-source popup, with the chosen source in arg1.
                case 1:
                    self.setPickSource(msg.arg1);
                    break;
                case 4:
                    self.refreshPupilViews();
                    break;
                // what=5 makes the gallery's last tapped pupil current, if it has a phone, before
                // the views are refreshed.
                case 5:
                    if (self.selectedPupil != null && !TextUtils.isEmpty(self.selectedPupil.getPhone())) {
                        self.pupilDao.setCurrPupil(self.selectedPupil);
                    }
                    self.refreshPupilViews();
                    break;
                
                // what=7 opens the delete-current-user confirmation dialog.
                case 7:
                    self.showDeleteUserDialog();
                    break;
                
                default:
                    break;
                }
            } catch (Exception e) {}
        }
    }
    
    /**
     * Runs last in onCreate because the popup needs messageHandler, created in initMessageHandler,
     * and updateValidity needs displayOptions from initImageOptions.
     */
    private void initCurrentPupil() {
        nicknameText.setText(pupilDao.getCurrPupil().getNickName());
        phoneText.setText(pupilDao.getCurrPupil().getPhone());
        updateValidity();
        popupWindow = new ImageSourcePopup(context, messageHandler, true);
    }
    
    /**
     * The handler is assigned before the query, so responses and popup events always find it.
     */
    private void initMessageHandler() {
        messageHandler = new MessageHandler(this);
        queryPupilInfo(pupilDao.getCurrPupil().getPhone());
        // When the activity was started with "service_is_end" set to true, the product screen
        // opens straight away on top of this one.
        if (this.getIntent().getBooleanExtra("service_is_end", false)) {
            Intent intent = new Intent(this, MyGalbsActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * The validity line always starts with the period_of_validity label. Its suffix, colour and
     * the recharge link depend on the validity flag and, for a valid product, on the authorization
     * value.
     */
    private void updateValidity() {
        PupilInfo pupilInfo = pupilDao.getCurrPupil();
        imageLoader.displayImage(pupilInfo.getLogoUrl(), productLogo, displayOptions);
        productNameText.setText(pupilInfo.getProductName());
        String str = getString(R.string.period_of_validity);
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        // Flag 0 (expired): the recharge link is shown and the label, end time and end-of-time
        // suffix are painted red over the whole string.
        if (pupilInfo.getBIsValidity() == 0) {//过期
            rechargeText.setVisibility(View.VISIBLE);
            str = getString(R.string.period_of_validity) + pupilInfo.getEndValidTime() + getString(R.string.end_of_time);
            style = new SpannableStringBuilder(str);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (pupilInfo.getBIsValidity() == 1) {//未过期
            // Flag 1 with authorization 1: no recharge link and a grey "free forever" suffix.
            // Authorization 2: the recharge link is shown with a grey end time. Any other
            // authorization leaves the bare label and the recharge link's current visibility
            // unchanged.
            if (pupilInfo.getAuthorization() == 1) {//已被授权的或是0元领取的
                rechargeText.setVisibility(View.INVISIBLE);
                str = getString(R.string.period_of_validity) + getString(R.string.free_forever);
                style = new SpannableStringBuilder(str);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (pupilInfo.getAuthorization() == 2) {//测试期，待注册
                rechargeText.setVisibility(View.VISIBLE);
                str = getString(R.string.period_of_validity) + pupilInfo.getEndValidTime();
                style = new SpannableStringBuilder(str);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            // Any flag other than 0 or 1 shows only the grey label, without the recharge link.
            rechargeText.setVisibility(View.INVISIBLE);
            style = new SpannableStringBuilder(str);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_grey)), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        endValidTimeText.setText(style);
    }
    
    /**
     * Each row just opens its own screen with no extras; it must run after findViews, which
     * assigns every layout used here.
     */
    private void setClickListeners() {
        /** 我的产品 */
        myGalbsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MyGalbsActivity.class);
                startActivity(intent);
            }
        });
        /** 更多产品 */
        moreProductLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MoreProductActivity.class);
                startActivity(intent);
            }
        });
        
        /** 重置密码 */
        resetPasswordLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityResetPassword.class);
                startActivity(intent);
            }
        });
        /** 重置 **/
        resetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ResetActivity.class);
                startActivity(intent);
            }
        });
        nicknameLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SetNicknameActivity.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Also builds the gallery adapter over the shared pupils list, so onCreate must fill that list
     * before calling this.
     */
    private void findViews() {
        
        headImageGallery = (Gallery) findViewById(R.id.GY_headimg_list);
        // The adapter shares the pupils list object with the activity; refreshPupilViews relies on
        // this shared reference.
        galleryAdapter = new PupilGalleryAdapter(this, pupils);
        rechargeText = (TextView) findViewById(R.id.recharge_app);
        
        headImageGallery.setAdapter(galleryAdapter);
        if (pupils != null) {
            // Starts on the middle pupil; for example, 5 pupils select index 2 and 4 pupils select
            // index 2.
            headImageGallery.setSelection(pupils.size() / 2);
        }
        headImageGallery.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the extra "add" entry; it tells Main what=8, then
                // startLogin sends it what=8 again before opening login in mode 1.
                if (position == galleryAdapter.getCount() - 1) {
                    Main.weakHandler.sendEmptyMessage(8);
                    // 用户列表最后一项，跳到切换用户页面
                    startLogin(context, 1);
                } else {
                    selectedPupil = galleryAdapter.getPupil(position);
                    // Another pupil is switched to with its stored credentials and keeps its row.
                    // For the current pupil, the device and then the app must be activated for the
                    // current account before the avatar source popup is shown.
                    if (!selectedPupil.getIsCurrent()) {
                        // 非当前用户，则进行切换
                        switchAccount(selectedPupil.getPhone(), selectedPupil.getPassword(), false);
                    } else if (!settings.isDeviceActivated(settings.getAccount())) {
                        ToastUtils.showToast(Accounts.this, R.string.device_no_activate);
                    } else if (!settings.isAppActivated(settings.getAccount())) {
                        ToastUtils.showToast(Accounts.this, R.string.app_no_activate);
                    } else {
                        // The popup posts its choice to messageHandler as what=1, which starts
                        // preparePhotoFiles through setPickSource.
                        popupWindow.showAtBottomRight(null, getWindow().getDecorView());
                    }
                }
            }
        });
        
        exitLoginButton = (Button) findViewById(R.id.BT_exit_login);
        exitLoginButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Logging out deletes the current pupil's local row, clears the login flag through
                // mode 2, and closes this screen.
                pupilDao.deletePupil(pupilDao.getCurrPupil());// 删除数据库中的用户信息
                startLogin(context, 2);
                finish();
            }
        });
        nicknameLayout = (RelativeLayout) findViewById(R.id.activity_set_nickname);
        
        nicknameText = (TextView) findViewById(R.id.nickname_txt);
        phoneText = (TextView) findViewById(R.id.phone_txt);
        myGalbsLayout = (RelativeLayout) findViewById(R.id.activity_my_galbs);
        moreProductLayout = (RelativeLayout) findViewById(R.id.activity_more_product);
        productLogo = (ImageView) findViewById(R.id.product_logo_imageview);
        productNameText = (TextView) findViewById(R.id.product_name_textview);
        endValidTimeText = (TextView) findViewById(R.id.end_valid_time_textview);
        resetPasswordLayout = (RelativeLayout) findViewById(R.id.activity_reset_password_layout);
        // The reset-password row is shown only when a hardware config is cached, its czmm field is
        // non-zero, and this user is the main guardian; otherwise it is hidden.
        if (GalbsAllData.getHdConfig() != null) {
            if (GalbsAllData.getHdConfig().czmm == 0) {// 字段值为0不显示
                resetPasswordLayout.setVisibility(View.GONE);
            } else if (!SettingsStore.getInstance().isMainGuardian()) {
                resetPasswordLayout.setVisibility(View.GONE);
            } else {
                resetPasswordLayout.setVisibility(View.VISIBLE);
            }
        } else {// 獲取不到硬件參數也不顯示重置功能
            resetPasswordLayout.setVisibility(View.GONE);
        }
        resetLayout = (RelativeLayout) findViewById(R.id.activity_reset);
    }
    
    /**
     * Shown when external storage is not mounted; confirming does nothing beyond closing the
     * dialog.
     */
    private void showStorageRationale() {
        DialogUtils.showSureDialog(context, context.getString(R.string.get_photo), context.getString(R.string.no_sdcard), (Activity) context,
                new DialogUtils.ConfirmListener() {
                    
                    @Override
                    public void onConfirm() {
                        
                    }
                });
    }
    
    /**
     * 从相册获取头像
     */
    @AfterPermissionGranted(128)
    private void pickFromGallery() {
        // EasyPermissions calls this again when request code 128 is granted, so after the user
        // allows storage the gallery opens with no extra step.
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(this, perms)) {
            AvatarDownloader.openGallery((Activity) context, (Fragment) null);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    128, perms);
        }
    }
    
    /**
     * Request code 130 re-runs this method once storage access is granted, so the files are
     * prepared and the chosen source opens automatically.
     */
    @AfterPermissionGranted(130)
    private void preparePhotoFiles() {
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), 130,
                    perms);
        } else {
            // Have permission, do the thing!
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // All avatar files live in a "galbs" folder at the root of external storage.
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Log.i(TAG, dirPath);
                File dirFile = new File(dirPath + "/galbs/");
                if (!dirFile.exists()) {
                    if (!dirFile.mkdirs()) {
                        Log.i(TAG, context.getString(R.string.create_path_failure));
                        return;
                    }
                } else {
                    // An existing folder is emptied of plain files so earlier photos and crops are
                    // not reused; subfolders are left alone.
                    for (File iFile : dirFile.listFiles()) {
                        if (iFile != null && iFile.isFile()) {
                            iFile.delete();
                        }
                    }
                }
                // File names come from userId, read from settings.getImsi() in onCreate: the final
                // crop is "<userId>.jpg" and the camera or gallery source is "temp_<userId>.jpg".
                String imageFile = userId + ".jpg";
                Log.i(TAG, "imageFile:" + imageFile);
                photoFileUri = Uri.fromFile(new File(dirFile.getAbsolutePath() + "/" + imageFile));
                imageUri = FileUriUtils.toUri(this, new File(dirFile.getAbsolutePath() + "/" + imageFile));
                tempFileUri = Uri.fromFile(new File(dirFile.getAbsolutePath() + "/temp_" + imageFile));
                tempImageUri = FileUriUtils.toUri(this, new File(dirFile.getAbsolutePath() + "/temp_" + imageFile));
                Log.i(TAG, "imageUri:" + imageUri.toString() + "\n imageUriTemp:" + tempImageUri);
                // Source 1 opens the camera and source 2 the gallery, each behind its own
                // permission check.
                if (pickSource == 1) {
                    applyExistTitle();
                } else if (pickSource == 2) {
                    pickFromGallery();
                }
            } else {
                showStorageRationale();
            }
        }
    }
    
    /**
     * Called only after a successful crop, request code 3. It uploads the file behind
     * photoUriString in two steps: a USER_MANAGER request that returns a ticket, then a multipart
     * post of the file.
     */
    private void uploadHeadImage() {
        NetworkStatus networkStatus = new NetworkStatus(context);
        if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
            ToastUtils.showToastWithDuration(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            return;
        }
        if (photoUriString != null && !"".equals(photoUriString)) {
            photoFilePath = photoUriString.substring(7, photoUriString.length());
        } else {
            photoFilePath = null;
        }
        
        if (!TextUtils.isEmpty(photoUriString)) {
            
            // progress while uploading the head image
            DialogUtils.showProgress(context, 5);
            
            // The first request has no payload beyond its header; a successful answer returns the
            // sn and MsgId that authorise the file post.
            RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.AVATORICO);
            
            // Package parameters
            EmptyRequest request = new EmptyRequest(requestInfo);
            
            byte[] data = request.newWriter().toByteArray();
            // Request
            ByteArrayEntity entity = new ByteArrayEntity(data);
            HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null,
                    new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtils.dismissProgress();
                    try {
                        String responseContent = new String(responseBody, "UTF-8");
                        Log.i(TAG, responseContent);
                        if (TextUtils.isEmpty(responseContent)) {
                            return;
                        }
                        UploadHeadImgResponse responseInfo = GsonHelper.fromJson(responseContent, UploadHeadImgResponse.class);
                        int state = responseInfo.getState();
                        if (state == 1) {
                            Log.i(TAG, photoFilePath);
                            String sn = responseInfo.getSn();
                            String msgId = responseInfo.getMsgId();
                            // The upload URL is the photo-upload base with RequestType 10601 and
                            // the returned sn and MsgId as query parameters.
                            String url = String.format("%s?RequestType=10601&sn=%s&MsgId=%s",
                                    getString(R.string.url_photo_upload),
                                    sn, msgId);
                            
                            // Cleared before the file post, so a second upload needs a new crop
                            // result.
                            photoUriString = null;
                            File file = new File(photoFilePath);
                            // The file goes as a multipart part named "sn", and the JSON reply is
                            // parsed on the network thread by parseNetworkResponse.
                            OkHttpUtils.post()
                                    .addFile("sn", file.getName(), file).url(url)
                                    .build()
                                    .execute(new Callback<CommonUploadResponseInfo>() {
                                        
                                        @Override
                                        public CommonUploadResponseInfo parseNetworkResponse(Response response, int id) throws IOException {
                                            return GsonHelper.fromJson(response.body().string(), CommonUploadResponseInfo.class);
                                        }
                                        
                                        @Override
                                        public void onError(Call call, Exception exception, int id) {
                                            ErrorCodeHandler.showErrorToast(context, TAG, -1006);
                                        }
                                        
                                        @Override
                                        public void onResponse(CommonUploadResponseInfo response, int id) {
                                            int state = response.getState();
                                            if (state == 1) {
                                                // The new avatar URL is saved on the current pupil
                                                // row; what=4 refreshes this screen at once, and
                                                // updateRunnable downloads the image and tells other
                                                // screens after 3 seconds.
                                                pupilDao.getCurrPupil().setHdUrl(response.getAvatorUrl());
                                                pupilDao.modifyPupil(pupilDao.getCurrPupil());
                                                delayHandler.postDelayed(updateRunnable, 3000);
                                                if (messageHandler != null) {
                                                    Message message = new Message();
                                                    message.what = 4;
                                                    messageHandler.sendMessage(message);
                                                }
                                            } else {
                                                ErrorCodeHandler.showErrorToast(context, TAG, state);
                                            }
                                        }
                                        
                                    });
                        } else {
                            ErrorCodeHandler.showErrorToast(context, TAG, state);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtils.dismissProgress();
                }
            });
        }
    }
    
    /**
     * Confirming with more than one stored pupil switches to a neighbouring pupil and deletes the
     * old row on success. With exactly one, it logs out and closes. With no current pupil, the
     * dialog stays open.
     */
    private void showDeleteUserDialog() {
        DialogHelper.showConfirmDialog(this, getString(R.string.delete_current_user_dialog_title), R.string.delete_current_user_dialog_content,
                new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        PupilInfo currPupil = pupilDao.getCurrPupil();
                        List<PupilInfo> allPupils = pupilDao.getAllPupils();
                        int pupilCount = allPupils.size();
                        if (currPupil != null) {
                            if (pupilCount > 1) {
                                // The neighbour is the entry before the current one in the
                                // displayed list, wrapping to the end: with 3 pupils and current
                                // at index 0, -1 becomes 2.
                                int selectedIndex = pupils.indexOf(currPupil) - 1;
                                if (selectedIndex < 0) {
                                    selectedIndex = pupilCount - 1;
                                }
                                PupilInfo pupilInfo = pupils.get(selectedIndex);
                                switchAccount(pupilInfo.getPhone(), pupilInfo.getPassword(), true);
                            } else if (1 == pupilCount) {
                                // Deleting the only stored pupil leaves nothing to switch to, so
                                // the login screen opens in mode 2.
                                pupilDao.deletePupil(currPupil);
                                startLogin(context, 2);
                                finish();
                            }
                            DialogHelper.dismissDialog();
                        }
                    }
                }, new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog();
                    }
                });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: pupils is filled before findViews wraps it in the adapter,
        // userId is read before any photo files are named, and the handler exists before
        // initCurrentPupil hands it to the popup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        delayHandler = new Handler();
        context = this;
        // A fresh list object is created here; the adapter built in findViews shares this
        // reference.
        pupils = new ArrayList<PupilInfo>();
        pupils.addAll(pupilDao.getAllPupils());
        userId = settings.getImsi();
        findViews();
        initImageOptions();
        setClickListeners();
        initMessageHandler();
        initCurrentPupil();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages and callbacks on the static handler so nothing queued reaches
        // this activity after it is gone.
        messageHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, redrawing nickname, phone and gallery and querying
        // pupil info again.
        refreshPupilViews();
    }
    
    /**
     * 拍照获取头像
     */
    @AfterPermissionGranted(125)
    public void applyExistTitle() {
        // Request code 125 re-runs this method once the camera is allowed. The camera writes to
        // tempImageUri, which preparePhotoFiles must have set first.
        String[] perms = { Manifest.permission.CAMERA };
        // Have permission, do the thing!
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            AvatarDownloader.openCamera((Activity) context, null, tempImageUri);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    125, perms);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.print("resultCode:" + resultCode + " data:" + data);
        switch (requestCode) {
        // Code 1 is the camera result: on success the photo in tempImageUri is cropped into
        // photoFileUri, and a cancel clears photoUriString.
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, context.getString(R.string.photographs_success));
                // The crop target is 60 dp converted to pixels, so the avatar keeps the same
                // physical size on every screen density.
                int imgSize = DensityUtils.dpToPx(context, 60.0F);
                photoUriString = photoFileUri.toString();
                AvatarDownloader.cropImage((Activity) context, null, tempImageUri, photoFileUri, imgSize, imgSize);
                
            } else {
                photoUriString = null;
                Log.i(TAG, context.getString(R.string.photographs_failure));
            }
            break;
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The picked content URI is resolved to a file path through the MediaStore
                    // DATA column. A null cursor or an empty result leaves the flow without
                    // cropping.
                    Uri uri = data.getData();
                    String[] filePathColumn = new String[] { MediaColumns.DATA };
                    Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (null != cursor) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);
                            cursor.close();
                            // tempImageUri is repointed at the picked file, so the crop reads from
                            // it instead of the temp file prepared earlier.
                            tempImageUri = FileUriUtils.toUri(this, new File(picturePath));
                            photoUriString = photoFileUri.toString();
                            int maxImgsize = DensityUtils.dpToPx(context, 60.0F);
                            AvatarDownloader.cropImage((Activity) context, null, tempImageUri, photoFileUri, maxImgsize, maxImgsize);
                        } else {
                            cursor.close();
                        }
                    }
                }
            } else {
                photoUriString = null;
                Log.i(TAG, context.getString(R.string.get_photo_from_gallery_failure));
            }
            break;
        case 3:
            if (resultCode == Activity.RESULT_OK) {
                // Code 3 is the crop result: the cropped file at photoFileUri is uploaded.
                uploadHeadImage();
            }
            break;
        }
    }
    
    /**
     * Shows one avatar for each pupil in the shared list, plus a final "add" icon read from the
     * theme, falling back to add_btn.
     */
    private class PupilGalleryAdapter extends BaseAdapter {
        
        private LayoutInflater inflater = null;
        /** 青少年列表 */
        List<PupilInfo> pupilList;
        /** 添加用户按钮资源id */
        private int addButtonResId;
        
        public PupilGalleryAdapter(Context context, List<PupilInfo> pupils) {
            inflater = LayoutInflater.from(context);
            pupilList = pupils;
            TypedArray typedArray = context.obtainStyledAttributes(new int[] { R.attr.add_user_picture_in_acount_setting });
            addButtonResId = typedArray.getResourceId(0, R.drawable.add_btn);
            typedArray.recycle();
        }
        
        public PupilInfo getPupil(int pos) {
            return pupilList.get(pos);
        }
        
        @Override
        public int getCount() {
            // One extra position for the "add" entry, so an empty list still shows one item.
            return pupilList.size() + 1;// 多一个添加项
        }
        
        @Override
        public Object getItem(int position) {
            return getPupil(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.head_image_item, parent, false);
                holder = new ViewHolder();
                holder.headImage = (CircleImageView) convertView.findViewById(R.id.head_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last position shows the add icon. Others show the pupil's avatar URL, and
            // non-current pupils are shrunk to 75 by 75 px through layout params so the current
            // one stands out.
            if (position == getCount() - 1) {// 最后一项显示添加图标
                holder.headImage.setImageResource(addButtonResId);
            } else if (pupilList.size() > 0) {
                if (!pupilList.get(position).getIsCurrent()) {// 当前用户不缩小
                    LayoutParams actualParams = holder.headImage.getLayoutParams();
                    actualParams.height = 75;
                    actualParams.width = 75;
                    holder.headImage.setLayoutParams(actualParams);
                }
                imageLoader.displayImage(pupilList.get(position).getHdUrl(), holder.headImage, displayOptions);
                
            }
            return convertView;
        }
        
        /**
         * Caches the avatar view in the row's tag so recycled rows skip findViewById.
         */
        private final class ViewHolder {
            public CircleImageView headImage;
        }
        
    }
}
