/*
 * Persists app settings in the SharedPreferences that GalbsApplication supplies, through a lazily
 * created singleton. Getters read the preferences directly and fall back to fixed defaults; per
 * the SharedPreferences contract, a value staged on the editor is not visible to them until a
 * commit. Most setters that return void, and setOrderId, commit the shared editor themselves,
 * which also writes whatever the chaining setters staged before. Some keys are built per account
 * by joining an account name with a constant, and the last user info is packed into one
 * colon-joined string.
 */
package com.quamevia.galbs2.utils;

import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;
import com.quamevia.commons.AppConstants;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.Track;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared wrapper over the application SharedPreferences. Setters that return this only stage edits
 * on the one shared editor; they reach storage when commit or a self-committing setter runs.
 */
public class SettingsStore {
    /**
     * Created on the first getInstance call and never cleared here; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static SettingsStore instance;
    /**
     * Both fields are filled when the singleton is constructed; the one editor made here is shared
     * by every setter, so edits staged by different callers are committed together.
     */
    SharedPreferences preferences = GalbsApplication.getPreferences();
    SharedPreferences.Editor editor = preferences.edit();

    /**
     * setLastUserInfo writes and getLastUserInfo reads these fields by position in values(), so
     * reordering or inserting constants changes how saved strings are read back.
     */
    public static enum UserInfoField{
        Map_Type,
        User_Name,
        Pass_Word,
        User_Email,
        Has_Ret_Password,
        Is_Sale,
        My_Phone_Number,
        Group_Id,
        Is_LogIn
    }

    private static final String SPF_KEY_IS_GUIDE = "galbs.utils.SPF_KEY_IS_GUIDE";
    private static final String SPF_KEY_IS_REMIND_SEND_SMS = "galbs.utils.SPF_KEY_IS_REMIND_SEND_SMS";


    private static final String LAST_USER_INFO = "galbs.utils.LAST_USER_INFO";
    private static final String DEVICE_ACTIVATE_STATE = "galbs.utils.DEVICE_ACTIVATE_STATE";
    private static final String IS_FIRST_CLICK_USER_HEAD_PHOTO = "galbs.utils.IS_FIRST_CLICK_USER_HEAD_PHOTO";
    private static final String SEND_APP_ACTIVATE_MSG_MODE = "galbs.utils.SEND_APP_ACTIVATE_MSG_MODE";
    private static final String APP_ACTIVATE_STATE = "galbs.utils.APP_ACTIVATE_STATE"; 

    private static final String IS_ALREADY_SEND_SMS = "galbs.utils.IS_ALREADY_SEND_SMS";

    private static final String THE_NUMBER_OF_LAST_SEVER_SMS = "galbs.utils.THE_NUMBER_OF_LAST_SEVER_SMS";
    private static final String PHOTO_MONITOR_EXIT_TIME = "galbs.utils.PHOTO_MONITOR_EXIT_TIME";

    private static final String RECORDING_MONITOR_EXIT_TIME = "galbs.utils.RECORDING_MONITOR_EXIT_TIME";

    /**
     * 语言
     */
    private static final String APP_SETTING_LANGUAGE = "galbs.utils.APP_SETTING_LANGUAGE";

    /**
     * 主题模式
     */
    private static final String APP_SETTING_THEME_MODE = "galbs.utils.APP_SETTING_THEME_MODE";

    /**
     * IMSI状态序号
     */
    private static final String SPF_KEY_IMSI_STATE_INDEX = "galbs.utils.SPF_KEY_IMSI_STATE_INDEX";
    /**
     * SIM卡状态
     */
    private static final String SPF_KEY_SIM_STATE = "galbs.utils.SPF_KEY_SIM_STATE";

    /**
     * 是否发送短信
     */
    private static final String SPF_KEY_IS_SEND_SMS = "galbs.utils.SPF_KEY_IS_SEND_SMS";

    /**
     * 与SPF_KEY_IS_SEND_SMS同名，用作Intent的键
     */
    public static String SPF_KEY_SEND_SMS = "galbs.utils.SPF_KEY_IS_SEND_SMS";
    /**
     * 与SPF_KEY_IS_SEND_SMS分开的键，用于保存字符串
     */
    private static final String SPF_KEY_SEND_SMS_FLAG = "galbs.utils.SPF_KEY_SEND_SMS_FLAG";

    /**
     * 地图类型
     */
    private static final String SPF_KEY_MAP_TYPE = "galbs.utils.SPF_KEY_MAP_TYPE";


    private static final String SPF_KEY_IMSI = "galbs.utils.SPF_KEY_IMSI";
    /**
     * Built from the IMSI key constant plus a suffix, so these keys are distinct from SPF_KEY_IMSI
     * and do not depend on the stored IMSI value.
     */
    private static final String SPF_KEY_MY_PHONE = SPF_KEY_IMSI+".SPF_KEY_MY_PHONE";
    private static final String SPF_KEY_MY_NICK_NAME = SPF_KEY_IMSI+".SPF_KEY_MY_NICK_NAME";
    private static final String SPF_KEY_IS_MAIN_GUARDIAN = "galbs.utils.SPF_KEY_IS_MAIN_GUARDIAN";
    private static final String SPF_KEY_IS_SALE = "galbs.utils.SPF_KEY_IS_SALE";
    private static final String SPF_KEY_IS_TRACK_CHECKED = "galbs.utils.SPF_KEY_IS_TRACK_CHECKED";
    private static final String SPF_KEY_IS_LOGIN = "galbs.utils.SPF_KEY_IS_LOGIN";
    private static final String SPF_KEY_HAS_RESET_PWD = "galbs.utils.SPF_KEY_HAS_RESET_PWD";
    private static final String SPF_KEY_EMAIL = "galbs.utils.SPF_KEY_EMAIL";
    private static final String SPF_KEY_PASSWORD = "galbs.utils.SPF_KEY_PASSWORD";
    private static final String SPF_KEY_NOTICE_CHAT_TYPE = "galbs.utils.SPF_KEY_NOTICE_CHAT_TYPE";
    private static final String SPF_KEY_GROUP_CHAT_TYPE = "galbs.utils.SPF_KEY_GROUP_CHAT_TYPE";


    private static final String FENCE_LAST_CENTER_LAT = "galbs.utils.FENCE_LAST_CENTER_LAT";
    private static final String FENCE_LAST_CENTER_LON = "galbs.utils.FENCE_LAST_CENTER_LON";
    /**
     * 电量值
     */
    private static final String SPF_KEY_BAT_VOL_KEY = "galbs.view.activity.SPF_KEY_BAT_VOL_KEY";
    /**
     * 消息接收人
     */
    private static final String SPF_KEY_TO_SENDER_ID = "galbs.view.activity.SPF_KEY_TO_SENDER_ID";

    /**
     * 群组ID
     */
    private static final String SPF_KEY_GROUP_ID = "galbs.view.activity.SPF_KEY_GROUP_ID";

    /**
     * 轨迹开关是否打开
     */
    private static final String SPF_KEY_TRACK_SWITCH_KEY = "galbs.view.activity.SPF_KEY_TRACK_SWITCH_KEY";

    /**
     * 上次位置时间
     */
    private static final String SPF_KEY_LAST_POSITION_TIME = "galbs.view.activity.SPF_KEY_LAST_POSITION_TIME";
    /**
     * 上次位置坐标
     */
    private static final String SPF_KEY_LAST_POSITION_LAT = "galbs.view.activity.SPF_KEY_LAST_POSITION_LAT";
    /**
     * 上次位置坐标
     */
    private static final String SPF_KEY_LAST_POSITION_LNG = "galbs.view.activity.SPF_KEY_LAST_POSITION_LNG";
    /**
     * 上次位置地址
     */
    private static final String SPF_KEY_LAST_POSITION_ADDR = "galbs.view.activity.SPF_KEY_LAST_POSITION_ADDR";
    /**
     * 轨迹时间设置-开始
     */
    private static final String SPF_KEY_TRACK_TIME_SET_START = "galbs.view.activity.SPF_KEY_TRACK_TIME_SET_START";
    /**
     * 轨迹时间设置-结束
     */
    private static final String SPF_KEY_TRACK_TIME_SET_END = "galbs.view.activity.SPF_KEY_TRACK_TIME_SET_END";
    /**
     * 轨迹：时间间隔
     */
    private static final String SPF_KEY_TRACK_INTERVAL_TIME = "galbs.view.activity.SPF_KEY_TRACK_INTERVAL_TIME";
    /**
     * 轨迹：时间间隔序号
     */
    private static final String SPF_KEY_TRACK_INTERVAL_TIME_INDEX = "galbs.view.activity.SPF_KEY_TRACK_INTERVAL_TIME_INDEX";
    /**
     * 订单ID
     */
    private static final String SPF_KEY_ORDERID = "galbs.view.activity.SPF_KEY_ORDERID";

    private SettingsStore(){}

    /**
     * synchronized so two threads calling at once cannot create two instances, and with them two
     * separate editors.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance==null){
            instance = new SettingsStore();
        }
        return instance;
    }

    public boolean isGuide(){
        return preferences.getBoolean(SPF_KEY_IS_GUIDE, false);
    }

    public SettingsStore setGuide(boolean isFirstIn){
        editor.putBoolean(SPF_KEY_IS_GUIDE, isFirstIn);
        return this;
    }

    public boolean isRemindSendSms() {
        return preferences.getBoolean(SPF_KEY_IS_REMIND_SEND_SMS, true);
    }

    public SettingsStore setRemindSendSms(boolean remindSendSms) {
        editor.putBoolean(SPF_KEY_IS_REMIND_SEND_SMS, remindSendSms);
        return this;
    }

    public boolean isSendSms() {
        return preferences.getBoolean(SPF_KEY_IS_SEND_SMS, true);
    }

    public int getImsiStateIndex() {
        return preferences.getInt(SPF_KEY_IMSI_STATE_INDEX, 6);
    }

    public int getTrackTimeStart() {
        return preferences.getInt(SPF_KEY_TRACK_TIME_SET_START, 6);
    }

    public SettingsStore setTrackTimeStart(int hour) {
        editor.putInt(SPF_KEY_TRACK_TIME_SET_START, hour);
        return this;
    }

    public int getTrackTimeEnd() {
        return preferences.getInt(SPF_KEY_TRACK_TIME_SET_END, 22);
    }

    public SettingsStore setTrackTimeEnd(int hour) {
        editor.putInt(SPF_KEY_TRACK_TIME_SET_END, hour);
        return this;
    }

    public int getTrackIntervalTime() {
        return preferences.getInt(SPF_KEY_TRACK_INTERVAL_TIME, 15);
    }

    public SettingsStore setTrackIntervalTime(int minutes) {
        editor.putInt(SPF_KEY_TRACK_INTERVAL_TIME, minutes);
        return this;
    }

    public SettingsStore setTrackIntervalIndex(int index) {
        editor.putInt(SPF_KEY_TRACK_INTERVAL_TIME_INDEX, index);
        return this;
    }

    /**
     * Returns the editor instead of this, so a chain continues on the Editor API and the caller
     * can commit or apply on it directly.
     */
    public SharedPreferences.Editor setImsiStateIndex(int index){
        return editor.putInt(SPF_KEY_IMSI_STATE_INDEX, index);
    }

    public int getSimState(){
        return preferences.getInt(SPF_KEY_SIM_STATE, 0);
    }

    public SettingsStore setSimState(int simState){
        editor.putInt(SPF_KEY_SIM_STATE, simState);
        return this;
    }

    public int getMapType(){
        return preferences.getInt(SPF_KEY_MAP_TYPE, 0);
    }


    public SettingsStore setMapType(int mapType){
        editor.putInt(SPF_KEY_MAP_TYPE, mapType);
        return this;
    }

    public SettingsStore setSendSms(boolean isSendSms){
        editor.putBoolean(SPF_KEY_IS_SEND_SMS, isSendSms);
        return this;
    }

    /**
     * Like setImsiStateIndex, hands back the shared editor rather than this.
     */
    public SharedPreferences.Editor setImsi(String imsi){
        return editor.putString(SPF_KEY_IMSI, imsi);
    }

    public String getImsi(){
        return preferences.getString(SPF_KEY_IMSI, null);
    }

    public SettingsStore setMyPhone(String myPhone){
        editor.putString(SPF_KEY_MY_PHONE, myPhone);
        return this;
    }

    public String getMyPhone(){
        return preferences.getString(SPF_KEY_MY_PHONE, null);
    }

    public SettingsStore setMyNickName(String myNickName){
        editor.putString(SPF_KEY_MY_NICK_NAME, myNickName);
        return this;
    }

    public String getMyNickName(){
        return preferences.getString(SPF_KEY_MY_NICK_NAME, null);
    }

    public SettingsStore setMainGuardian(boolean isMainGuardian){
        editor.putBoolean(SPF_KEY_IS_MAIN_GUARDIAN, isMainGuardian);
        return this;
    }

    public boolean isMainGuardian(){
        return preferences.getBoolean(SPF_KEY_IS_MAIN_GUARDIAN, false);
    }

    public SettingsStore setSale(boolean isSale){
        editor.putBoolean(SPF_KEY_IS_SALE, isSale);
        return this;
    }

    public boolean isSale(){
        return preferences.getBoolean(SPF_KEY_IS_SALE, false);
    }

    public boolean isTrackChecked(){
        return preferences.getBoolean(SPF_KEY_IS_TRACK_CHECKED, false);
    }

    public SettingsStore setTrackChecked(boolean checked){
        editor.putBoolean(SPF_KEY_IS_TRACK_CHECKED, checked);
        return this;
    }

    public SettingsStore setTrackSwitch(boolean trackSwich){
        editor.putBoolean(SPF_KEY_TRACK_SWITCH_KEY, trackSwich);
        return this;
    }

    public boolean isTrackSwitchOn(){
        return preferences.getBoolean(SPF_KEY_TRACK_SWITCH_KEY, false);
    }

    public SettingsStore setAccount(String username){
        // Stored under AppConstants.userName, the same key getAccount reads and the per-account
        // monitor keys depend on.
        editor.putString(AppConstants.userName, username);
        return this;
    }

    public SettingsStore setLogin(boolean isLogin){
        editor.putBoolean(SPF_KEY_IS_LOGIN, isLogin);
        return this;
    }

    public SettingsStore setGroupId(String groupId){
        editor.putString(SPF_KEY_GROUP_ID, groupId);
        return this;
    }

    public SettingsStore setToSenderId(String senderId){
        editor.putString(SPF_KEY_TO_SENDER_ID, senderId);
        return this;
    }

    public SettingsStore setOrderId(String orderId){
        editor.putString(SPF_KEY_ORDERID, orderId);
        // Commits immediately, so this also writes every edit staged so far by the chaining
        // setters.
        commit();
        return this;
    }

    public void commit(){
        // Synchronous commit: it blocks the calling thread until the write finishes, and its
        // boolean success result is dropped.
        editor.commit();
    }

    public SettingsStore setSendSmsFlag(String emailSuffix){
        editor.putString(SPF_KEY_SEND_SMS_FLAG, emailSuffix);
        return this;
    }

    public SettingsStore setEmail(String email){
        editor.putString(SPF_KEY_EMAIL, email);
        return this;
    }

    public SettingsStore setPassword(String password){
        editor.putString(SPF_KEY_PASSWORD, password);
        return this;
    }

    public SettingsStore setHasResetPwd(boolean isReset){
        editor.putBoolean(SPF_KEY_HAS_RESET_PWD, isReset);
        return this;
    }

    public SettingsStore setGroupChatType(int groupChatType){
        editor.putInt(SPF_KEY_GROUP_CHAT_TYPE, groupChatType);
        return this;
    }

    public SettingsStore setNoticeChatType(int noticeChatType){
        editor.putInt(SPF_KEY_NOTICE_CHAT_TYPE, noticeChatType);
        return this;
    }

    public boolean isLogin(){
        return preferences.getBoolean(SPF_KEY_IS_LOGIN, false);
    }

    public boolean hasResetPwd(){
        return preferences.getBoolean(SPF_KEY_HAS_RESET_PWD, false);
    }

    public String getAccount(){
        return preferences.getString(AppConstants.userName, null);
    }

    public String getEmail(){
        return preferences.getString(SPF_KEY_EMAIL, null);
    }

    public String getPassword(){
        return preferences.getString(SPF_KEY_PASSWORD, null);
    }

    public int getGroupChatType(){
        return preferences.getInt(SPF_KEY_GROUP_CHAT_TYPE, -1);
    }

    public int getNoticeChatType(){
        return preferences.getInt(SPF_KEY_NOTICE_CHAT_TYPE, -1);
    }

    public String getGroupId(){
        // Missing values come back as "" here, whereas getAccount, getEmail and getPassword return
        // null.
        return preferences.getString(SPF_KEY_GROUP_ID, "");
    }

    public String getToSenderId(){
        return preferences.getString(SPF_KEY_TO_SENDER_ID, "");
    }

    public String getOrderId(){
        return preferences.getString(SPF_KEY_ORDERID, "");
    }


    public SettingsStore setFenceCenter(LatLng fenceCenter){
        // Coordinates are narrowed to float, keeping about seven significant digits, so e.g.
        // 116.3972301 reads back as roughly 116.39723.
        editor.putFloat(FENCE_LAST_CENTER_LON, (float) fenceCenter.longitude);
        editor.putFloat(FENCE_LAST_CENTER_LAT, (float) fenceCenter.latitude);
        return this;
    }

    /**
     * Writes the same two keys as the Baidu overload, so a center saved through either is read by
     * both getFenceCenter and getFenceCenterGms.
     */
    public SettingsStore setFenceCenter(com.google.android.gms.maps.model.LatLng fenceCenter){
        editor.putFloat(FENCE_LAST_CENTER_LON, (float) fenceCenter.longitude);
        editor.putFloat(FENCE_LAST_CENTER_LAT, (float) fenceCenter.latitude);
        return this;
    }

    public LatLng getFenceCenter(){
        // Each key falls back to its own built-in default, so when only one coordinate is stored
        // the other still uses its default.
        float lat = (float) preferences.getFloat(FENCE_LAST_CENTER_LAT, (float) 39.909603);
        float lon = (float) preferences.getFloat(FENCE_LAST_CENTER_LON, (float) 116.397230);
        LatLng ll = new LatLng(lat, lon);
        return ll;
    }

    public com.google.android.gms.maps.model.LatLng getFenceCenterGms(){
        float lat = (float) preferences.getFloat(FENCE_LAST_CENTER_LAT, (float) 39.909603);
        float lon = (float) preferences.getFloat(FENCE_LAST_CENTER_LON, (float) 116.397230);
        com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(lat, lon);
        return ll;
    }

    public SettingsStore setBatVol(int batVol) {
        editor.putInt(SPF_KEY_BAT_VOL_KEY, batVol);
        return this;
    }

    public int getBatVol(){
        return preferences.getInt(SPF_KEY_BAT_VOL_KEY, 50);
    }

    /**
     * A null track stages nothing yet still returns this; a track without a create time is saved
     * with time 0, which getLastPosition treats as no position.
     */
    public SettingsStore setLastPosition(Track track){

        if (track!=null){
            long time = 0;
            Date date = track.getCreateTime();
            if(date != null){
                time = date.getTime();
            }
            editor.putLong(SPF_KEY_LAST_POSITION_TIME, time);
            editor.putFloat(SPF_KEY_LAST_POSITION_LAT, (float) track.getLat());
            editor.putFloat(SPF_KEY_LAST_POSITION_LNG, (float) track.getLon());
            editor.putString(SPF_KEY_LAST_POSITION_ADDR, track.getLocation());
        }

        return this;
    }

    /**
     * Coordinates come back widened from the stored floats; the address may be null if none was
     * saved.
     */
    public Track getLastPosition(){
        long time = preferences.getLong(SPF_KEY_LAST_POSITION_TIME, 0);
        double lat = preferences.getFloat(SPF_KEY_LAST_POSITION_LAT, 0f);
        double lng = preferences.getFloat(SPF_KEY_LAST_POSITION_LNG, 0f);
        String addr = preferences.getString(SPF_KEY_LAST_POSITION_ADDR, null);
        Track track = null;
        // Time 0 means nothing saved (the getLong default and what setLastPosition writes for a
        // missing date), so stored coordinates alone do not produce a Track.
        if (time!=0)
            track = new Track(null, lat, lng, addr, new Date(time));
        return track;
    }

    public int getThemeMode(){
        return preferences.getInt(APP_SETTING_THEME_MODE, 2);
    }

    public void setThemeMode(int themeMode) {
        editor.putInt(APP_SETTING_THEME_MODE, themeMode).commit();
    }

    public AppEnums.Language getLanguage() {
        // The stored ordinal indexes values() directly, with SystemDefault's ordinal as the
        // default; a number outside 0..8 throws ArrayIndexOutOfBoundsException.
        return AppEnums.Language.values()[preferences.getInt(APP_SETTING_LANGUAGE,AppEnums.Language.SystemDefault.ordinal())];
    }

    public void setLanguage(AppEnums.Language language) {
        // Saves the ordinal, so reordering AppEnums.Language changes which language an already
        // saved number maps to.
        editor.putInt(APP_SETTING_LANGUAGE, language.ordinal()).commit();
    }

    public int getSendActivateMsgMode() {
        return preferences.getInt(SEND_APP_ACTIVATE_MSG_MODE, 0);
    }

    public void setSendActivateMsgMode(int mode) {
        // Only 0 and 1 are kept; any other value, e.g. 5 or -2, is saved as 0, which is also the
        // getter's default.
        int newMode = 0;
        if(mode >= 0 && (0 == mode || 1 == mode)){
            newMode = mode;
        }
        editor.putInt(SEND_APP_ACTIVATE_MSG_MODE, newMode).commit();
    }

    public void setAppActivateState(String account, boolean activate) {
        // The key is the account name followed by the constant, so each account keeps its own
        // flag; a null account writes and commits nothing.
        if(account != null){
            editor.putBoolean(account + APP_ACTIVATE_STATE, activate).commit();
        }
    }

    public boolean isAppActivated(String account) {
        // Uses the same key as setAppActivateState; a null account or one never set reads false.
        if(account != null) {
            return preferences.getBoolean(account + APP_ACTIVATE_STATE, false);
        }else{
            return false;
        }
    }

    public void setDeviceActivateState(String account, boolean activated) {
        // Per-account key built the same way, with DEVICE_ACTIVATE_STATE as its own suffix so it
        // is kept apart from the app flag.
        if(account != null) {
            editor.putBoolean(account + DEVICE_ACTIVATE_STATE, activated).commit();
        }
    }

    public boolean isDeviceActivated(String account) {
        if(account != null) {
            return preferences.getBoolean(account + DEVICE_ACTIVATE_STATE, false);
        }else{
            return false;
        }
    }

    public boolean isFirstClickUserHeadPhoto() {
        return preferences.getBoolean(IS_FIRST_CLICK_USER_HEAD_PHOTO, false);
    }

    public void setFirstClickUserHeadPhoto(boolean isFirst) {
        editor.putBoolean(IS_FIRST_CLICK_USER_HEAD_PHOTO, isFirst).commit();
    }

    public int getLastServerSmsCount() {
        return preferences.getInt(THE_NUMBER_OF_LAST_SEVER_SMS, -1);
    }

    public void setLastServerSmsCount(int lastSeverSmsCount) {
        // Counts 0 to 14 are stored as given; anything else, e.g. 15 or -3, is stored as -1, the
        // value the getter also returns when nothing is saved.
        int newCount = -1;
        if(lastSeverSmsCount >= 0 && (lastSeverSmsCount < 15)){
            newCount = lastSeverSmsCount;
        }
        editor.putInt(THE_NUMBER_OF_LAST_SEVER_SMS, newCount).commit();
    }

    public boolean isAlreadySendSms() {
        return preferences.getBoolean(IS_ALREADY_SEND_SMS, false);
    }

    public void setAlreadySendSms(boolean alreadySendSms) {
        editor.putBoolean(IS_ALREADY_SEND_SMS, alreadySendSms).commit();
    }

    /**
     * Values are assigned to fields by position; a password holding ":" gives more parts than
     * fields, and those extra parts are joined back into the password. A field stored as the text
     * "null" is left out of the map. split drops trailing empty parts, so empty last fields are
     * left out of the map. Returns null when nothing is stored.
     */
    public Map<UserInfoField,String> getLastUserInfo() {
        // Stays null unless a string is stored, so callers can tell nothing saved apart from a
        // saved string with no usable fields.
        Map<UserInfoField,String> userInfoFileMap = null;
        Map<SettingsStore.UserInfoField,String> userInfoDataMap = new HashMap<SettingsStore.UserInfoField,String>();
        String userInfoStr = preferences.getString(LAST_USER_INFO, null);

        if(userInfoStr != null){
            // A stored empty string splits into one empty part, giving a map with Map_Type mapped
            // to "".
            String[] arrays = userInfoStr.split(":");
            if(arrays != null && arrays.length >= 1){
                SettingsStore.UserInfoField[] fields = SettingsStore.UserInfoField.values();
                // Example: 9 fields and a string splitting into 10 parts give extra 1, so the part
                // after the password is appended to it and the later fields line up again.
                int extra = Math.max(0, arrays.length - fields.length);
                // i walks the parts and f the fields; i also advances inside the password loop, so
                // the two indexes differ after that field.
                for(int i = 0, f = 0, length = arrays.length; i < length && f < fields.length; ++i, ++f){
                    String value = arrays[i];
                    if(fields[f] == SettingsStore.UserInfoField.Pass_Word){
                        for(int k = 0; k < extra; ++k){
                            value += ":" + arrays[++i];
                        }
                    }
                    // setLastUserInfo writes a missing map entry as the text "null", so this check
                    // turns it back into an absent key.
                    if(!"null".equals(value)){
                        userInfoDataMap.put(fields[f], value);
                    }
                }
                userInfoFileMap = userInfoDataMap;
            }
        }
        return userInfoFileMap;
    }
    //按UserInfoField的顺序以冒号拼接各字段保存，最后的Is_LogIn后不加冒号
    public void setLastUserInfo(Map<SettingsStore.UserInfoField,String> userInfoData) {
        // Example: only User_Name "bob" and Is_LogIn "true" set gives
        // "null:bob:null:null:null:null:null:null:true". A null map throws NullPointerException at
        // the first get.
        String tempDataString = "";
        SettingsStore.UserInfoField[] values = SettingsStore.UserInfoField.values();

        for(SettingsStore.UserInfoField userInfoField : values){
            if(userInfoField != SettingsStore.UserInfoField.Is_LogIn){
                String userInfoStr = userInfoData.get(userInfoField);
                tempDataString += userInfoStr +":";
            }else{
                String userInfoStr = userInfoData.get(userInfoField);
                tempDataString += userInfoStr;
            }
        }

        editor.putString(LAST_USER_INFO, tempDataString).commit();
    }

    public long getPhotoMonitorExitTime() {
        // The key joins the constant with the current account; with no account stored the suffix
        // is the text "null", so all such cases share one key. -1 means no time saved.
        return preferences.getLong(PHOTO_MONITOR_EXIT_TIME + getAccount(), -1L);
    }

    public void setPhotoMonitorExitTime(long photoMonitorExitTime) {
        // Reads getAccount at call time, so the value belongs to the account committed then; an
        // account staged but not committed is not used.
        editor.putLong(PHOTO_MONITOR_EXIT_TIME + getAccount(), photoMonitorExitTime).commit();
    }

    public long getRecordingMonitorExitTime() {
        return preferences.getLong(RECORDING_MONITOR_EXIT_TIME + getAccount(), -1L);
    }

    public void setRecordingMonitorExitTime(long recordingMonitorExitTime) {
        // Keyed per account like setPhotoMonitorExitTime, under its own constant so the two exit
        // times do not overwrite each other.
        editor.putLong(RECORDING_MONITOR_EXIT_TIME + getAccount(), recordingMonitorExitTime).commit();
    }
}
