/*
 * Shows a row of menu tabs built from the care_menu_names string array, with one child fragment
 * per tab shown below it in the R.id.care container. switchTab hides every child already created,
 * then adds the chosen one on first use or shows it again, so each child is built once and keeps
 * its state between switches. onItemClick restyles every grid cell and then switches tabs. The
 * selected cell gets white text and a themed background; the others get themed text and a
 * transparent background. Those background ids come from loadStyleAttributes, which runs before
 * the adapter builds any cell. Hiding or showing this whole fragment stops or starts the time sync
 * child's clock.
 */
package com.quamevia.galbs2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppUtils;

public class CareFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView menuGrid = null;
    private String[] menuNames;
    private ScheduleFragment scheduleFragment = null;
    private TimeSyncFragment timeSyncFragment = null;
    private WeatherFragment careInfoFragment = null;
    private FragmentManager fragmentManager = null;
    /**
     * Last clicked grid position; it starts at 0 to match the switchTab(0) call in onCreateView
     * and the selected look the adapter gives cell 0.
     */
    private int selectedIndex = 0;
    private Activity activity;

    @SuppressWarnings("unused")
    private int openSwitchIconRes;
    @SuppressWarnings("unused")
    private int closeSwitchIconRes;
    @SuppressWarnings("unused")
    private int refreshIconRes;
    /**
     * Resource id used as the background of a selected cell that is neither first nor last.
     */
    private int titleBackgroundColorRes;

    /**
     * Drawable ids for the rounded end caps of the selected cell, read from the theme in
     * loadStyleAttributes.
     */
    private int leftFilletRes;
    private int rightFilletRes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getFragmentManager returns the manager this fragment belongs to, so the tab fragments
        // are added through it rather than through a child manager.
        fragmentManager = getFragmentManager();
        menuNames = getResources().getStringArray(R.array.care_menu_names);
        View contentView = inflater.inflate(R.layout.fragment_care, container, false);
        menuGrid = (GridView) contentView.findViewById(R.id.care_menu_grid);
        activity = getActivity();
        // Needs activity to be set on the line above, and must fill the fillet and color ids
        // before the adapter's getView reads them.
        loadStyleAttributes();
        MenuAdapter adapter = new MenuAdapter(activity);
        menuGrid.setAdapter(adapter);
        // One column per name, so every tab sits in a single row.
        menuGrid.setNumColumns(menuNames.length);
        // A fully transparent selector, so no press highlight is drawn over the cells' own
        // backgrounds.
        menuGrid.setSelector(new ColorDrawable(0));
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);
        // Opens the first tab at start.
        switchTab(0);
        return contentView;
    }

    private void switchTab(int index) {
        // Each switch uses one transaction: hide all, then add or show one, then commit.
        FragmentTransaction t = fragmentManager.beginTransaction();
        hideFragments(t);
        // Only indexes 0 to 2 are handled; any other index builds the hide steps but never commits
        // them, so the screen does not change.
        switch (index) {
            case 0: {
                // Created lazily and added once; later visits only show it again.
                if (careInfoFragment == null) {
                    careInfoFragment = new WeatherFragment();
                    t.add(R.id.care, careInfoFragment);
                } else {
                    t.show(careInfoFragment);
                }
                t.commit();
                break;
            }
            case 1: {
                if (timeSyncFragment == null) {
                    timeSyncFragment = new TimeSyncFragment();
                    t.add(R.id.care, timeSyncFragment);
                } else {
                    t.show(timeSyncFragment);
                }
                t.commit();
                break;
            }
            case 2: {
                if (scheduleFragment == null) {
                    scheduleFragment = new ScheduleFragment();
                    t.add(R.id.care, scheduleFragment);
                } else {
                    t.show(scheduleFragment);
                }
                t.commit();
                break;
            }
        }
    }

    /**
     * Fragments still null have never been added, so they are skipped.
     */
    private void hideFragments(FragmentTransaction t) {
        if (scheduleFragment != null)
            t.hide(scheduleFragment);
        if (timeSyncFragment != null)
            t.hide(timeSyncFragment);
        if (careInfoFragment != null)
            t.hide(careInfoFragment);
    }

    @SuppressLint("HandlerLeak")
    private void initData() {
    }

    private void initListeners() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListeners();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 读取主题属性，从而分配显示风格
     */
    private void loadStyleAttributes() {
        int[] attrsArray = new int[]{
                R.attr.common_open_switch_icon,
                R.attr.common_close_switch_icon,
                R.attr.trace_history_fresh_picture,
                R.attr.activity_title_background_color,
                R.attr.track_left_transparent_fillet_color,
                R.attr.track_right_transparent_fillet_color
        };

        // Reads the six attributes from the activity's theme in array order, so index n of ta
        // matches attrsArray[n]. The second argument of each getResourceId is used when the theme
        // does not define that attribute.
        TypedArray ta = activity.obtainStyledAttributes(attrsArray);
        openSwitchIconRes = ta.getResourceId(0, R.drawable.switch_on);
        closeSwitchIconRes = ta.getResourceId(1, R.drawable.switch_off);
        refreshIconRes = ta.getResourceId(2, R.drawable.theme2_refresh_history_trace_selector);
        titleBackgroundColorRes = ta.getResourceId(3, R.color.app_main_color);
        leftFilletRes = ta.getResourceId(4, R.drawable.track_left_main_color_fillet);
        rightFilletRes = ta.getResourceId(5, R.drawable.track_right_main_color_fillet);
        // The TypedArray must be recycled once every value has been read.
        ta.recycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Starts or stops the time sync child's clock whichever tab is showing, but only once that
        // child has been created.
        if (!hidden) {
            if (timeSyncFragment != null)
                timeSyncFragment.startClock();
        } else {
            if (timeSyncFragment != null)
                timeSyncFragment.stopClock();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedIndex == position) {
        }
        getResources();

        // Restyles every cell, not only the clicked one. getChildAt takes an index among the views
        // on screen; with one row holding menuNames.length columns, that index equals the adapter
        // position.
        for (int i = 0; i < menuNames.length; i++) {
            if (i == position) {
                RelativeLayout textLayout = (RelativeLayout) menuGrid.getChildAt(position);
                // Takes the cell's second child as its TextView, so this relies on the child order
                // of the cell layout.
                TextView text = (TextView) textLayout.getChildAt(1);
                text.setTextColor(getResources().getColor(R.color.white));

                // When isTargetLanguage is true, the row is mirrored: the last tab takes the left
                // corner shape and the first takes the right one.
                if (AppUtils.isTargetLanguage(activity)) {
                    if (i == menuNames.length - 1)
                        textLayout.setBackgroundResource(leftFilletRes);
                    else if (i == 0)
                        textLayout.setBackgroundResource(rightFilletRes);
                    else
                        textLayout.setBackgroundResource(titleBackgroundColorRes);
                } else {
                    // With three tabs: position 0 gets leftFilletRes, position 2 gets
                    // rightFilletRes, and position 1 gets the plain title color.
                    if (i == 0)
                        textLayout.setBackgroundResource(leftFilletRes);
                    else if (i == menuNames.length - 1)
                        textLayout.setBackgroundResource(rightFilletRes);
                    else
                        textLayout.setBackgroundResource(titleBackgroundColorRes);
                }

            } else {
                RelativeLayout textLayout = (RelativeLayout) menuGrid.getChildAt(i);
                TextView text = (TextView) textLayout.getChildAt(1);

                // The themed text color for unselected cells falls back to app_main_color; each
                // pass gets a fresh TypedArray and recycles it after reading.
                TypedArray ta = activity.obtainStyledAttributes(new int[]{R.attr.setting_item_left_text_color});
                int green = ta.getColor(0, getResources().getColor(R.color.app_main_color));
                text.setTextColor(green);
                ta.recycle();
                textLayout.setBackgroundResource(R.color.transparent);
            }
        }
        // The tab content switches only after the cells have been restyled, and the new position
        // is recorded last.
        switchTab(position);
        selectedIndex = position;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds one cell per menu name. getItem returns null because callers use only the position.
     */
    private class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context = null;

        public MenuAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated and its views are cached in a ViewHolder tag; a recycled cell
            // reuses the cached views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.track_grid_menu, parent, false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.track_menu_text);
                holder.divLine = (ImageView) convertView.findViewById(R.id.track_grid_div_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Draws the starting state, with position 0 looking selected. In mirrored order its
            // right end cap is placed on the first cell and the last cell gets a transparent
            // background.
            if (AppUtils.isTargetLanguage(getActivity())) {
                if (position == menuNames.length - 1) {
                    convertView.setBackgroundResource(R.color.transparent);
                    holder.divLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.divLine.setVisibility(View.VISIBLE);
                }
                // With a single menu name, position 0 is also the last. Its transparent background
                // is then replaced here by rightFilletRes, because this check runs second.
                if (position == 0) {
                    convertView.setBackgroundResource(rightFilletRes);
                    holder.text.setTextColor(getResources().getColor(R.color.white));
                }
                holder.text.setText(menuNames[position]);

            } else {
                // Non-mirrored: the first cell gets the left cap, white text and no divider.
                if (position == 0) {
                    convertView.setBackgroundResource(leftFilletRes);
                    holder.text.setTextColor(getResources().getColor(R.color.white));
                    holder.divLine.setVisibility(View.INVISIBLE);
                } else {
                    holder.divLine.setVisibility(View.VISIBLE);
                }
                // The last cell gets a fixed transparent right-cap drawable rather than a theme
                // value.
                if (position == menuNames.length - 1)
                    convertView.setBackgroundResource(R.drawable.track_right_transparent_fillet);
                holder.text.setText(menuNames[position]);
            }

            return convertView;
        }

        private final class ViewHolder {
            public TextView text;
            public ImageView divLine;
        }
    }
}
