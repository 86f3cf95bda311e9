/*
 * Shows the about screen. onCreate inflates the layout, looks up the four views, fills in the
 * version line, styles the two address lines as underlined blue text and wires the guide button.
 * The steps must run in this order because setupTextViews and setUserGuideListener use the fields
 * that initViews assigns.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;

/**
 * 关于设置界面
 */
public class AboutActivity extends BaseSwipeBackActivity {
    
    private Button userGuideButton = null;
    private TextView versionInfoView = null;
    private TextView websiteView = null;
    private TextView mallWebsiteView = null;
    
    private void initViews() {
        userGuideButton = (Button) findViewById(R.id.userguide_button);
        versionInfoView = (TextView) findViewById(R.id.version_info);
        websiteView = (TextView) findViewById(R.id.website);
        mallWebsiteView = (TextView) findViewById(R.id.mall_website);
    }
    
    private void setupTextViews() {
        // applyExistTitle gives the package's versionName, or its fixed fallback string if the
        // lookup throws.
        String version = applyExistTitle();
        versionInfoView.setText(version);
        
        websiteView.setText(R.string.website_address);
        CharSequence websiteSpan = websiteView.getText();
        // setFlags replaces all of the paint's flags with just the underline flag rather than
        // adding it to them. Setting the same text again afterwards makes the view lay out and
        // draw with the changed paint.
        websiteView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        websiteView.setText(websiteSpan);
        // This one color list is reused for the mall address below. Each view is tinted only when
        // the lookup returned a non-null list.
        ColorStateList blueColor = this.getBaseContext().getResources().getColorStateList(R.color.blue);
        if (null != blueColor) {
            websiteView.setTextColor(blueColor);
        }
        
        mallWebsiteView.setText(R.string.mall_address);
        CharSequence mallWebsiteSpan = mallWebsiteView.getText();
        mallWebsiteView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mallWebsiteView.setText(mallWebsiteSpan);
        if (null != blueColor) {
            mallWebsiteView.setTextColor(blueColor);
        }
    }
    
    private void setUserGuideListener() {
        userGuideButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opening the guide also finishes this screen, so going back from the guide does
                // not return here.
                Intent intent2 = new Intent();
                intent2.setClass(AboutActivity.this, UserGuideActivity.class);
                AboutActivity.this.startActivity(intent2);
                AboutActivity.this.finish();
            }
        });
    }
    
    /**
     * Asks the package manager for this package's info with flags 0 and returns its versionName.
     * Any exception is printed and the initial fallback string is returned. setupTextViews is its
     * only caller in this file, and it puts the result in the version view.
     */
    public String applyExistTitle() {
        PackageInfo packageInfo = null;
        String versionName = "无";
        try {
            packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        setupTextViews();
        setUserGuideListener();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
