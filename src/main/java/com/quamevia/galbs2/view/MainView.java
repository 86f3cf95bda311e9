package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * The main screen's "more" menu: a popup under the more button with guardians, phone book, scan
 * to add a friend, find the watch, shut the watch down and the message list. Every item reports
 * to one click listener, which tells them apart by id; the message item carries a count of
 * unread alarms.
 */
public class MainView extends PopupWindow {

    private static final int[] ITEM_IDS = {R.id.ll_guardian, R.id.ll_contacts,
            R.id.ll_scan_add_friend, R.id.ll_find_device, R.id.ll_remote_close_device,
            R.id.ll_system_info};

    private final View menuView;
    private final TextView countText;

    public MainView(Context context) {
        super(context);
        menuView = LayoutInflater.from(context).inflate(R.layout.mainview_menu, null);
        countText = (TextView) menuView.findViewById(R.id.mainview_alarm_count);
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        for (int id : ITEM_IDS) {
            menuView.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Shows the number of unread alarms on the message item; 0 hides it.
     */
    public void setMenuVisibility(int count) {
        if (count > 0) {
            countText.setText(String.valueOf(count));
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
    }

    public void setScanButtonVisibility(int visibility) {
        menuView.findViewById(R.id.ll_scan_add_friend).setVisibility(visibility);
    }

    /**
     * Opens the menu below the anchor; offset (x, y) moves it, null keeps it at the anchor's
     * corner.
     */
    public void showMenu(View anchor, int[] offset) {
        if (offset == null) {
            showAsDropDown(anchor);
        } else {
            showAsDropDown(anchor, offset[0], offset[1]);
        }
    }
}
