/*
 * Sets up the app's shared services once per process and keeps several of them in static fields.
 * onCreate opens the private preferences file, takes the SettingsStore singleton, starts the Baidu
 * map SDK, opens the galbs.db database and its DAO session, configures the image loader, registers
 * the application context, applies the saved language and installs an HTTP client with 60-second
 * timeouts. It then registers receivers for the per-minute time tick and for screen on and off.
 * getPreferences and getDaoSession return null until onCreate has run. applyTheme reads the
 * settings field, so it depends on onCreate having run first.
 */
package com.quamevia.galbs2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quamevia.cloud.context.ContextRegistry;
import com.quamevia.galbs2.dao.DaoMaster;
import com.quamevia.galbs2.dao.DaoSession;
import com.quamevia.galbs2.receive.LockScreenReceiver;
import com.quamevia.galbs2.receive.TimeTickReceivr;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.LocaleManager;
import com.quamevia.galbs2.utils.SettingsStore;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GalbsApplication extends Application {

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static SQLiteDatabase database;
    private String account = "";
    Context context;
    private static SharedPreferences preferences;
    private SettingsStore settings = null;

    /**
     * 按保存的设置应用语言
     */
    public static void initCloud(Context context) {
        LocaleManager localeManager = LocaleManager.getInstance(context);
        localeManager.setLanguage(SettingsStore.getInstance().getLanguage());
    }

    /**
     * Null until onCreate assigns it.
     */
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * 初始化图片加载器
     */
    private synchronized void initImageLoader(Context context) {
        // The isInited check makes repeated calls do nothing. LIFO processing makes the most
        // recently queued image load first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }


    /**
     * 返回会话
     */
    public static synchronized DaoSession getDaoSession() {
        // Returns null before initDatabase has run in onCreate.
        return daoSession;
    }

    /**
     * 初始化数据库
     */
    private void initDatabase() {
        // The open helper creates or opens galbs.db. The single writable database backs the
        // DaoMaster and the session built from it.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "galbs.db", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    private void initHttpClient() {
        // Both timeouts are 60000 ms, which is 60 seconds. The client is handed to OkHttpUtils for
        // the app's later requests.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    public void onSetup() {

    }


    /**
     * Picks a style from the saved theme mode: 1 gives default, 2 gives elder, 3 gives second, and
     * any other value, for example 0, also gives elder. NoTitle uses the main-activity variants
     * and ExistTitle the plain ones. settings is null until onCreate, so an earlier call throws a
     * NullPointerException.
     */
    public void applyTheme(AppEnums.TitleMode titleMode, Activity activity) {
        int themeIndex = settings.getThemeMode();
        switch (titleMode) {
            case NoTitle: {
                if (1 == themeIndex) {
                    activity.setTheme(R.style.app_main_activity_default_theme);

                } else if (2 == themeIndex) {
                    activity.setTheme(R.style.app_main_activity_elder_theme);
                } else if (3 == themeIndex) {
                    activity.setTheme(R.style.app_main_activity_second_theme);
                } else {
                    activity.setTheme(R.style.app_main_activity_elder_theme);
                }
                break;
            }
            case ExistTitle: {
                if (1 == themeIndex) {
                    activity.setTheme(R.style.app_default_theme);
                } else if (2 == themeIndex) {
                    activity.setTheme(R.style.app_elder_theme);
                } else if (3 == themeIndex) {
                    activity.setTheme(R.style.app_second_theme);
                } else {
                    activity.setTheme(R.style.app_elder_theme);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置帐号
     */
    public synchronized void setAccount(String account) {
        this.account = account;
        SettingsStore.getInstance().setOrderId(account);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files here, before onCreate runs, so classes outside the main
        // dex can be found.
        MultiDex.install(this);
    }

    public String getAccount() {
        // Rereads the order id from SettingsStore on each call and overwrites the cached field, so
        // the stored value wins over the field.
        this.account = SettingsStore.getInstance().getOrderId();
        return this.account;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Kept in a static field so getPreferences can return it without an instance.
        preferences = context.getSharedPreferences("com.android.tcd.galbs.GALBS_SPF_FILE_NAME",
                Context.MODE_PRIVATE);
        settings = SettingsStore.getInstance();
        // 在使用 SDK 各组件之前初始化 context 信息
        SDKInitializer.initialize(this);
        initDatabase();
        initImageLoader(context);
        ContextRegistry.init(context);
        initCloud(getApplicationContext());
        initHttpClient();
        // the system sends the minute tick and the screen's state to registered receivers only
        registerReceiver(new TimeTickReceivr(), new IntentFilter(Intent.ACTION_TIME_TICK));
        // One filter carries both ACTION_SCREEN_OFF and ACTION_SCREEN_ON, so a single
        // LockScreenReceiver hears both events.
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(new LockScreenReceiver(), screen);
    }
}
