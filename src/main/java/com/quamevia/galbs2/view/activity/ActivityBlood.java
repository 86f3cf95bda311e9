/*
 * Hosts four blood-pressure fragments behind a tab strip labelled 24H, day, week and month. A
 * GridView with one column per label drives the choice. A tap restyles every cell, then
 * showFragment hides all four fragments and adds or shows the one for the tapped index. Each
 * fragment is created on first use and kept, so returning to a tab reuses it. The title bar's
 * operation text opens ActivityBloodAddData.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.view.adapter.TrackMenuAdapter;

public class ActivityBlood extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Tab index 0 maps to firstFragment, 1 to secondFragment, 2 to thirdFragment and 3 to
     * fourthFragment. Each stays null until its tab is first shown.
     */
    private BloodFragment firstFragment = null;
    private BloodChartFragment secondFragment = null;
    private BloodFragment3 thirdFragment = null;
    private BloodFragment2 fourthFragment = null;
    private Context context = null;
    private FragmentManager fragmentManager = null;
    private String[] menuLabels = null;
    
    /**
     * Index of the tab last shown. onItemClick ignores taps on it, and onStart shows it again.
     */
    private int currentIndex = 0;
    private int unselectedTextColor;
    private int selectedTextColor;
    private int leftFilletRes;
    private int rightFilletRes;
    private int titleBackgroundColor;
    private GridView menuGrid = null;
    
    /**
     * Hides, in the caller's transaction, every fragment created so far. After the commit, only
     * the fragment that showFragment adds or shows stays visible.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (null != firstFragment) {
            transaction.hide(firstFragment);
        }
        if (null != secondFragment) {
            transaction.hide(secondFragment);
        }
        if (null != thirdFragment) {
            transaction.hide(thirdFragment);
        }
        if (null != fourthFragment) {
            transaction.hide(fourthFragment);
        }
    }
    
    /**
     * Uses one transaction: hide all, then add the fragment to the container if it is new or show
     * it if it exists. An index outside 0–3 just hides everything. commitAllowingStateLoss allows
     * this to run even after the state is saved, but the change may be lost if the state is later
     * restored.
     */
    private void showFragment(int idx) {
        FragmentTransaction transaction= fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (idx) {
        case 0: {
            if (null == firstFragment) {
                firstFragment = new BloodFragment();
                transaction.add(R.id.pedometer_fragment, firstFragment);
            }
            else {
                transaction.show(firstFragment);
            }
            break;
        }
        case 1: {
            if (null == secondFragment) {
                secondFragment = new BloodChartFragment();
                transaction.add(R.id.pedometer_fragment, secondFragment);
            }
            else {
                transaction.show(secondFragment);
            }
            break;
        }
        case 2: {
            if (null == thirdFragment) {
                thirdFragment = new BloodFragment3();
                transaction.add(R.id.pedometer_fragment, thirdFragment);
            }
            else {
                transaction.show(thirdFragment);
            }
            break;
        }
        case 3: {
            if (null == fourthFragment) {
                fourthFragment = new BloodFragment2();
                transaction.add(R.id.pedometer_fragment, fourthFragment);
            }
            else {
                transaction.show(fourthFragment);
            }
            break;
        }
        default:
            break;
        }
        transaction.commitAllowingStateLoss();
    }
    
    private void applyExistTitle() {
        // The attribute order fixes the indices below: 0 is the left fillet, 1 the right fillet, 2
        // the title background and 3 the unselected text color. Each falls back to a bundled
        // resource when the theme lacks it.
        final TypedArray a = obtainStyledAttributes(new int[] {
                R.attr.track_left_transparent_fillet_color, R.attr.track_right_transparent_fillet_color,
                R.attr.activity_title_background_color, R.attr.setting_item_left_text_color
        });
        leftFilletRes = a.getResourceId(0, R.drawable.track_left_main_color_fillet);
        rightFilletRes = a.getResourceId(1, R.drawable.track_right_main_color_fillet);
        // This holds a resource id, not a color value, because it is later passed to
        // setBackgroundResource.
        titleBackgroundColor = a.getResourceId(2, R.color.app_main_color);
        // The selected text color is always white and does not come from the theme.
        selectedTextColor = getResources().getColor(R.color.white);
        unselectedTextColor = getResources().getColor(a.getResourceId(3, R.color.app_main_color));
        a.recycle();
    }
    
    private void initData() {
        
        // The number of labels sets the tab count and the grid's column count. Their order must
        // match the indices in showFragment.
        menuLabels = new String[] {
                "24H", getString(R.string.day), getString(R.string.week), getString(R.string.month)
        };
        
        fragmentManager = getSupportFragmentManager();
        
        initViews();
    }
    
    private void initViews() {
        // operationText comes from the base class. Its click reaches onClick below, which opens
        // the add screen.
        operationText.setText(R.string.add);
        operationText.setOnClickListener(this);
        
        menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);
        
        TrackMenuAdapter adapter = new TrackMenuAdapter(this, menuLabels);
        menuGrid.setAdapter(adapter);
        menuGrid.setNumColumns(menuLabels.length);
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);
        menuGrid.setSelection(0);
        // Only the first fragment is shown here; the cells are restyled only by onItemClick.
        showFragment(0);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.headBar_operation: {
            startActivity(new Intent(this, ActivityBloodAddData.class));
            break;
        }
        default: {
            break;
        }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pedometer);
        applyExistTitle();
        initData();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped cell gets white text and a fillet or flat background; every other cell gets
        // the unselected text color on a transparent background. Cells are fetched with
        // getChildAt, and child 1 of each cell is taken as its label.
        if (currentIndex != position) {
            for (int i = 0; i < menuLabels.length; i ++) {
                if (i == position) {
                    RelativeLayout selectedLayout = (RelativeLayout) menuGrid.getChildAt(position);
                    TextView selectedText = (TextView) selectedLayout.getChildAt(1);
                    selectedText.setTextColor(selectedTextColor);
                    // When AppUtils.isTargetLanguage is true, the fillets are mirrored. With four
                    // tabs, tapping index 3 gives leftFilletRes here and rightFilletRes in the
                    // other branch. Indices 1 and 2 get the flat title background in both
                    // branches.
                    if (AppUtils.isTargetLanguage(context)) {
                        if (i == menuLabels.length - 1) {
                            selectedLayout.setBackgroundResource(leftFilletRes);
                        }
                        else if (i == 0) {
                            selectedLayout.setBackgroundResource(rightFilletRes);
                        }
                        else {
                            selectedLayout.setBackgroundResource(titleBackgroundColor);
                        }
                    }
                    else {
                        if (i == 0) {
                            selectedLayout.setBackgroundResource(leftFilletRes);
                        }
                        else if (i == menuLabels.length - 1) {
                            selectedLayout.setBackgroundResource(rightFilletRes);
                        }
                        else {
                            selectedLayout.setBackgroundResource(titleBackgroundColor);
                        }
                    }
                }
                else {
                    RelativeLayout selectedLayout = (RelativeLayout) menuGrid.getChildAt(i);
                    TextView selectedText = (TextView) selectedLayout.getChildAt(1);
                    selectedText.setTextColor(unselectedTextColor);
                    selectedLayout.setBackgroundResource(R.color.transparent); 
                }
            }
            showFragment(position);
            // currentIndex is updated only after the fragment switch.
            currentIndex = position;
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs just after onCreate, so showFragment(0) runs twice on first launch.
        // The second pass finds firstFragment already created and only shows it.
        showFragment(currentIndex);
    }
}
