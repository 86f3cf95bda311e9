/*
 * Bottom popup that offers camera, photo library, cancel and an optional delete-current-user
 * action. Each button dismisses the popup and reports back through the Handler: what 1 with arg1 1
 * for camera or 2 for library, and what 7 for delete. Cancel sends nothing. The Handler
 * constructors inflate the layout and bind the buttons, while the View constructor only wraps a
 * caller-supplied view with the same window settings and binds no buttons or handler.
 */
package com.quamevia.galbs2.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevia.galbs2.R;

public class ImageSourcePopup extends PopupWindow implements OnClickListener {
	private Context context;

	private Handler handler;

	private Button cameraButton;
	private Button libraryButton;
	private Button cancelButton;
	private Button deleteUserButton;
	private TextView deleteDivider;

	private boolean showDeleteUser = false;

	public ImageSourcePopup(Context context, Handler handler) {
		this(context, handler, false);
	}

	public ImageSourcePopup(Context context, Handler handler,
			boolean showDeleteUser) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.showDeleteUser = showDeleteUser;

		// The context is cast to Activity, so these constructors need an Activity.
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.image_source_pop_window, null);
		this.setContentView(view);
		this.setContentView(view);

		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.animation);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		cameraButton = (Button) view.findViewById(R.id.image_source_camera);
		cameraButton.setOnClickListener(this);

		libraryButton = (Button) view.findViewById(R.id.image_source_lib);
		libraryButton.setOnClickListener(this);

		cancelButton = (Button) view.findViewById(R.id.image_source_cancel);
		cancelButton.setOnClickListener(this);

		deleteUserButton = (Button) view
				.findViewById(R.id.image_delete_current_user);
		deleteUserButton.setOnClickListener(this);
		deleteDivider = (TextView) view.findViewById(R.id.delete_user_divide);

		// The divider and the delete button are shown or hidden together.
		setDeleteUserVisible(showDeleteUser);
	}

	public ImageSourcePopup(Context context, View view) {
		super(context);
		this.context = context;
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setAnimationStyle(R.style.animation);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public void showAtBottomRight(View view, View parent) {
		// The y offset is the parent height minus the popup height. With WRAP_CONTENT, getHeight()
		// returns the negative LayoutParams constant, so the content view is measured instead.
		int popupHeight = this.getHeight();
		if (popupHeight < 0) {
			View content = this.getContentView();
			content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			popupHeight = content.getMeasuredHeight();
		}
		// The popup is drawn at Gravity.END with x 0. For example, a 1200 px parent and a popup
		// measured at 300 px give a y offset of 900.
		this.showAtLocation(parent, Gravity.END, 0, parent.getHeight()
				- popupHeight);
	}

	public void setDeleteUserVisible(boolean showDeleteUser) {
		if (showDeleteUser) {
			deleteDivider.setVisibility(View.VISIBLE);
			deleteUserButton.setVisibility(View.VISIBLE);
		} else {
			deleteDivider.setVisibility(View.GONE);
			deleteUserButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means every button, including cancel, closes the popup.
		if (this.isShowing()) {
			this.dismiss();
		}
		Message msg = new Message();
		switch (v.getId()) {
		case R.id.image_source_camera:
			msg.what = 1;
			msg.arg1 = 1;
			handler.sendMessage(msg);
			break;
		case R.id.image_source_lib:
			msg.what = 1;
			msg.arg1 = 2;
			handler.sendMessage(msg);
			break;
		case R.id.image_source_cancel:
			break;
		case R.id.image_delete_current_user:
			// The delete message leaves arg1 at 0, so the receiver tells it apart by what alone.
			msg.what = 7;
			handler.sendMessage(msg);
			break;
		default:
			break;
		}
	}
}
