package com.quamevia.galbs2.view.activity;

import android.content.Context;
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

/**
 * Pedometer screen, opened from the health list: a three-tab menu, day, week and month, each tab
 * showing its own fragment in one container, like the blood pressure and temperature screens.
 */
public class ActivityPedometer extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {
    private PedometerDayFragment dayFragment = null;
    private PedometerFragment2 weekFragment = null;
    private PedometerFragment monthFragment = null;
    private Context context = null;
    private FragmentManager fragmentManager = null;
    private String[] menuLabels = null;

    private int currentIndex = 0;
    private int unselectedTextColor;
    private int selectedTextColor;
    private int leftFilletRes;
    private int rightFilletRes;
    private int titleBackgroundColor;
    private GridView menuGrid = null;

    private void hideAllFragments(FragmentTransaction transaction) {
        if (null != dayFragment) {
            transaction.hide(dayFragment);
        }
        if (null != weekFragment) {
            transaction.hide(weekFragment);
        }
        if (null != monthFragment) {
            transaction.hide(monthFragment);
        }
    }

    /**
     * Creates each tab's fragment on first use and shows the existing one afterwards.
     */
    private void showFragment(int idx) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (idx) {
        case 0:
            if (null == dayFragment) {
                dayFragment = new PedometerDayFragment();
                transaction.add(R.id.pedometer_fragment, dayFragment);
            } else {
                transaction.show(dayFragment);
            }
            break;
        case 1:
            if (null == weekFragment) {
                weekFragment = new PedometerFragment2();
                transaction.add(R.id.pedometer_fragment, weekFragment);
            } else {
                transaction.show(weekFragment);
            }
            break;
        case 2:
            if (null == monthFragment) {
                monthFragment = new PedometerFragment();
                transaction.add(R.id.pedometer_fragment, monthFragment);
            } else {
                transaction.show(monthFragment);
            }
            break;
        default:
            break;
        }
        transaction.commitAllowingStateLoss();
    }

    private void applyExistTitle() {
        final TypedArray a = obtainStyledAttributes(new int[] {
                R.attr.track_left_transparent_fillet_color, R.attr.track_right_transparent_fillet_color,
                R.attr.activity_title_background_color, R.attr.setting_item_left_text_color
        });
        leftFilletRes = a.getResourceId(0, R.drawable.track_left_main_color_fillet);
        rightFilletRes = a.getResourceId(1, R.drawable.track_right_main_color_fillet);
        titleBackgroundColor = a.getResourceId(2, R.color.app_main_color);
        selectedTextColor = getResources().getColor(R.color.white);
        unselectedTextColor = getResources().getColor(a.getResourceId(3, R.color.app_main_color));
        a.recycle();
    }

    private void initViews() {
        menuLabels = new String[] {
                getString(R.string.day), getString(R.string.week), getString(R.string.month)
        };
        fragmentManager = getSupportFragmentManager();

        menuGrid = (GridView) findViewById(R.id.pedometer_menu_grid);
        menuGrid.setAdapter(new TrackMenuAdapter(this, menuLabels));
        menuGrid.setNumColumns(menuLabels.length);
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);
        menuGrid.setSelection(0);
        showFragment(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_pedometer);
        setTitleResource(R.string.sport_pedemoter);
        applyExistTitle();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (currentIndex != position) {
            for (int i = 0; i < menuLabels.length; i++) {
                RelativeLayout cell = (RelativeLayout) menuGrid.getChildAt(i);
                TextView text = (TextView) cell.getChildAt(1);
                if (i == position) {
                    text.setTextColor(selectedTextColor);
                    // The rounded ends swap sides when the locale check holds.
                    int first = AppUtils.isTargetLanguage(context) ? rightFilletRes : leftFilletRes;
                    int last = AppUtils.isTargetLanguage(context) ? leftFilletRes : rightFilletRes;
                    if (i == 0) {
                        cell.setBackgroundResource(first);
                    } else if (i == menuLabels.length - 1) {
                        cell.setBackgroundResource(last);
                    } else {
                        cell.setBackgroundResource(titleBackgroundColor);
                    }
                } else {
                    text.setTextColor(unselectedTextColor);
                    cell.setBackgroundResource(R.color.transparent);
                }
            }
            showFragment(position);
            currentIndex = position;
        }
    }
}
