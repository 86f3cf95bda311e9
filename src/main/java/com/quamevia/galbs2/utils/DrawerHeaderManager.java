/*
 * Drives a navigation drawer's header and menu. The constructor fills the header from
 * SettingsStore (phone number, battery level), hides the menu items at positions 1 and 2, and
 * shows the QR image only when GalbsAllData's hdConfig has txl equal to 1. Taps on the head image,
 * the QR image and menu entries all go through handleMenuAction. It refuses everything with a
 * toast until the current account's device is activated; otherwise it starts the matching screen
 * and closes the drawer. The owner pushes later changes through setBattery, setServiceEnded,
 * refreshQrCodeVisibility and setHeadImage.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.view.BatteryView;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.activity.AboutActivity;
import com.quamevia.galbs2.view.activity.Accounts;
import com.quamevia.galbs2.view.activity.MyQRCodeActivity;
import com.quamevia.galbs2.view.activity.UseHelpActivity;
import com.quamevia.galbs2.view.activity.WeChatPublicNumberActivity;

public  class DrawerHeaderManager implements NavigationView.OnNavigationItemSelectedListener {

    private Context context;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private View headerView;
    private Menu menu;
    private TextView appNumberView;
    private TextView batteryVolText;
    private RoundedImageView headImageView;
    private ImageView qrCodeView;
    private BatteryView batteryView;
    private SettingsStore deviceManager = SettingsStore.getInstance();
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private MenuItem hiddenMenuItem;
    /**
     * Forwarded to Accounts as the "service_is_end" extra; false until setServiceEnded is called.
     */
    private boolean serviceEnded = false;//服务是否到期

    /**
     * Start value only; initHeaderViews overwrites it from SettingsStore.
     */
    private int batteryLevel = 50;

    public  DrawerHeaderManager(Context context, DrawerLayout drawerLayout,NavigationView navigationView){
        this.context = context;
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;
        // A null tint list lets menu icons keep their own colours. The order below matters:
        // headerView and menu must be fetched before initHeaderViews, and updateQrCodeVisibility
        // needs the qrCodeView that initHeaderViews looks up.
        disableIconTint();
        // Only the first header view is used.
        headerView = navigationView.getHeaderView(0);
        menu = navigationView.getMenu();
        initHeaderViews();
        updateQrCodeVisibility();
    }

    private void disableIconTint() {
        navigationView.setItemIconTintList(null);
    }

    /**
     * A field initializer, so it already exists when the constructor body runs initHeaderViews and
     * attaches it to the two header images.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleMenuAction(v.getId());
        }
    };

    private void initHeaderViews() {
        headImageView = (RoundedImageView) headerView.findViewById(R.id.drawer_header_pupil_head_img);
        qrCodeView = (ImageView) headerView.findViewById(R.id.drawer_header_person_qr_code);
        batteryView = (BatteryView) headerView.findViewById(R.id.drawer_header_image_battery_vol);
        appNumberView = (TextView) headerView.findViewById(R.id.drawer_header_app_number);
        batteryVolText =  (TextView) headerView.findViewById(R.id.drawer_header_map_mark_battery_vol);
        // Items are hidden by position, so reordering the menu resource changes which entries
        // disappear.
        hiddenMenuItem = menu.getItem(1);
        hiddenMenuItem.setVisible(false);
        menu.getItem(2).setVisible(false);

        qrCodeView.setOnClickListener(clickListener);
        headImageView.setOnClickListener(clickListener);
        appNumberView.setText(getAppNumber());
        // Each loadBatteryLevel call rereads SettingsStore and stores the value in batteryLevel.
        batteryVolText.setText(loadBatteryLevel()+"%");
        batteryLevel = loadBatteryLevel();
        showBattery(loadBatteryLevel());
    }

    /**
     * 设置电池信息
     * @param level
     */
    private void showBattery(int level){
        batteryView.setLevel(level);
    }

    private String getAppNumber() {
        String phone = deviceManager.getMyPhone();
        if (phone == null){
            phone ="";
        }
        return phone;
    }

    private void updateQrCodeVisibility() {
        // A missing hdConfig hides the QR image just as txl other than 1 does.
        if (GalbsAllData.getHdConfig() !=null) {
            if (GalbsAllData.getHdConfig().txl==1){
                qrCodeView.setVisibility(View.VISIBLE);
            }else{
                qrCodeView.setVisibility(View.GONE);
            }
        }else {
            qrCodeView.setVisibility(View.GONE);
        }
    }

    private int loadBatteryLevel(){
        batteryLevel = deviceManager.getBatVol();
        return batteryLevel;
    }

    public NavigationView.OnNavigationItemSelectedListener getNavigationListener(){
        return this;
    }
    public void handleMenuAction(int id){
        //查看设备是否已激活
        if(!SettingsStore.getInstance().isDeviceActivated(SettingsStore.getInstance().getAccount())){
            ToastUtils.showToast(context, context.getResources().getString(R.string.device_no_activate)+"");
            return;
        }
        Intent intent = null;
        // An id with no matching case starts nothing, but the drawer is still closed.
        switch(id){
            case R.id.my_acount :
            // The account menu entry and the head image open the same Accounts screen.
            case R.id.drawer_header_pupil_head_img :
                intent = new Intent(context, Accounts.class);
                intent.putExtra("service_is_end", serviceEnded);
                context.startActivity(intent);
                break;
            case R.id.drawer_header_person_qr_code :
                intent = new Intent(context, MyQRCodeActivity.class);
                context.startActivity(intent);
                break;

            case R.id.user_feedback :
                intent = new Intent(context, WeChatPublicNumberActivity.class);
                context.startActivity(intent);
                break;

            case R.id.introduce_app_function :
                intent = new Intent(context, UseHelpActivity.class);
                context.startActivity(intent);
                break;

            case R.id.about_us :
                intent = new Intent(context, AboutActivity.class);
                context.startActivity(intent);
                break;
        }
        if(drawerLayout!=null)
            drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * 设置服务状态是否终止
     * @param ended
     */
    public  void setServiceEnded(boolean ended){
        this.serviceEnded = ended;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        handleMenuAction(item.getItemId());
        // Returning true shows the item as selected.
        return true;
    }
    public void refreshQrCodeVisibility(){
        updateQrCodeVisibility();
    }
    public void setBattery(int level){
        // Updates the views only; the batteryLevel field keeps the value loaded at construction.
        this.batteryVolText.setText(level+"%");
        showBattery(level);
    }
    public void setHeadImage(int net_img_defId){
        PupilInfo pupilInfo = pupilDao.getCurrPupil();
        if (pupilInfo == null){
            headImageView.setImageResource(net_img_defId);
        }else {
            if (pupilInfo == null){//默认头像
                headImageView.setImageResource(net_img_defId);
            }else {//设置头像
                String hdUrl = pupilInfo.getHdUrl();
                if (!TextUtils.isEmpty(hdUrl) && (hdUrl.startsWith("http://") || hdUrl.startsWith("https://"))) {
                    imageLoader.displayImage(hdUrl, headImageView, displayOptions);
                    AvatarDownloader.download(context.getApplicationContext(), hdUrl);
                } else {//默认头像
                    headImageView.setImageResource(net_img_defId);
                }
            }
        }
    }
}
