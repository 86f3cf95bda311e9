/*
 * Builds an AlertDialog from arguments under the keys icon, title and message, plus an optional
 * content view and button listener held in static fields. Each part is added only when present,
 * and the sure and cancel buttons appear only when a listener is set.
 */
package com.quamevia.galbs2.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quamevia.galbs2.R;

public class AlertDialogFragment extends DialogFragment {

	public interface AlertDialogListener {
		void onPositive();

		void onNegative();
	}

	int iconRes;
	String title;
	String message;
	/**
	 * Static, so one view and one listener are shared by every instance of this fragment.
	 */
	static View contentView;
	static AlertDialogListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconRes = getArguments().getInt("icon");
		title = getArguments().getString("title");
		message = getArguments().getString("message");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);
		// getInt returns 0 for a missing key, so in that case no icon is set.
		if (iconRes > 0) {
			builder.setIcon(iconRes);
		}
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (contentView != null) {
			// A view can have only one parent, so it is detached from any earlier parent before
			// being set again; adding a view that still has a parent throws.
			if (contentView.getParent() instanceof ViewGroup)
				((ViewGroup) contentView.getParent()).removeView(contentView);
			builder.setView(contentView);
		}
		if (listener != null) {
			builder.setPositiveButton(getString(R.string.sure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onPositive();
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.onNegative();
							}
						}
					});
		}
		return builder.create();

	}
}
