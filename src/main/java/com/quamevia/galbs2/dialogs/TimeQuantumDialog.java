/*
 * Shows a start and end time picker, each made of an hour wheel and a minute wheel, in a plain
 * Dialog built once in the constructor. showAt loads the four wheel positions and an extra value,
 * then shows the dialog; the confirm button passes the four positions and extra back to the
 * listener. The listener's return value decides whether a button press leaves the dialog open:
 * true keeps it, false closes it, and without a listener both buttons close it.
 */
package com.quamevia.galbs2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.WheelStyle;
import com.quamevia.galbs2.view.WheelView;

public class TimeQuantumDialog extends BaseDialog{

	private View rootView;
	
	private View startTimeView;
	private WheelView startHourWheel;
	private WheelView startMinuteWheel;
	
	private View endTimeView;
	private WheelView endHourWheel;
	private WheelView endMinuteWheel;

	private TimeQuantumListener listener;
	/**
	 * Passed unchanged from the latest showAt call to onConfirm.
	 */
	private int extra = 0;
	/**
	 * Read only while the dialog is built in the constructor, so changing it afterwards has no
	 * effect.
	 */
	boolean cancelable = true;
	
	public TimeQuantumDialog(Context context, TimeQuantumListener listener) {
		this.context = context;
		this.listener = listener;
		createDialog();
	}

	private void createDialog() {
		if(this.dialog == null){
			rootView = LayoutInflater.from(context).inflate(R.layout.linearlayout_set_time_quantum, null);
			startTimeView = rootView.findViewById(R.id.left_set_start_time);
			// Both halves use the same child IDs, so each lookup is scoped to its own half rather
			// than to rootView.
			startHourWheel = (WheelView)startTimeView.findViewById(R.id.select_time_wheel_left);
			startMinuteWheel = (WheelView)startTimeView.findViewById(R.id.select_time_wheel_right);
			startHourWheel.setWheelStyle(WheelStyle.LEFT);
			startMinuteWheel.setWheelStyle(WheelStyle.RIGHT);
			
			endTimeView = rootView.findViewById(R.id.right_set_end_time);
			endHourWheel = (WheelView)endTimeView.findViewById(R.id.select_time_wheel_left);
			endMinuteWheel = (WheelView)endTimeView.findViewById(R.id.select_time_wheel_right);
			endHourWheel.setWheelStyle(WheelStyle.LEFT);
			endMinuteWheel.setWheelStyle(WheelStyle.RIGHT);
			
			dialog = new Dialog(context, R.style.turn_on_or_off_dialog);
			dialog.setContentView(rootView);
			dialog.setCancelable(cancelable);
			// 取消
			Button cancelButton = (Button) rootView
					.findViewById(R.id.select_time_cancel_btn);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						if (listener.onCancel()) {
						} else {
							dialog.dismiss();
						}
					}else{
						dialog.dismiss();
					}
				}
			});
			// 确定
			Button sureButton = (Button) rootView
					.findViewById(R.id.select_time_sure_btn);
			sureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						if (listener.onConfirm(startHourWheel.getCurrentItem(),startMinuteWheel.getCurrentItem(),
								endHourWheel.getCurrentItem(),endMinuteWheel.getCurrentItem(),extra)) {
						} else {
							dialog.dismiss();
						}
					}else{
						dialog.dismiss();
					}
				}
			});
		}
	}
	
	public void showAt(int startHour,int startMinute,int endHour, int endMinute, int extra){
		// Ignored while the dialog is already showing, so the wheels and extra keep their current
		// values; positions are wheel item indexes.
		if(dialog != null && !dialog.isShowing()){
			this.extra = extra;
			startHourWheel.setCurrentItem(startHour);
			startMinuteWheel.setCurrentItem(startMinute);
			
			endHourWheel.setCurrentItem(endHour);
			endMinuteWheel.setCurrentItem(endMinute);
			
			dialog.show();
		}
	}
	
	public interface TimeQuantumListener {
		boolean onCancel();
		boolean onConfirm(int startHour,int startMinute,int endHour,int endMinute,int extra);
	}
}
