package com.quamevia.galbs2.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quamevia.galbs2.R;

/**
 * The phone book's add menu: a popup with "add contact" (id add_contact) and "add friend" (id
 * add_friend), both reported to the listener given at creation.
 */
public class PopupMenuDialog extends PopupWindow {

    public PopupMenuDialog(Context context, View.OnClickListener listener) {
        super(context);
        View menuView = LayoutInflater.from(context).inflate(R.layout.popupmenudialog_menu, null);
        menuView.findViewById(R.id.add_contact).setOnClickListener(listener);
        menuView.findViewById(R.id.add_friend).setOnClickListener(listener);
        setContentView(menuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Opens the menu below the anchor; offset (x, y) moves it, null keeps it at the anchor's
     * corner.
     */
    public void showAt(View anchor, int[] offset) {
        if (offset == null) {
            showAsDropDown(anchor);
        } else {
            showAsDropDown(anchor, offset[0], offset[1]);
        }
    }
}
