/*
 * Creates a ProgressDialog whose indeterminate drawable and message come from the fragment's
 * arguments, each applied only when given.
 */
package com.quamevia.galbs2.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

	int drawableRes;
	String message;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must not be null; a missing drawable key reads as 0 and leaves the default
		// indicator.
		drawableRes = getArguments().getInt("indeterminateDrawable");
		message = getArguments().getString("message");

		ProgressDialog dialog = new ProgressDialog(getActivity(),
				ProgressDialog.THEME_HOLO_LIGHT);
		if (drawableRes > 0) {
			dialog.setIndeterminateDrawable(getActivity().getResources()
					.getDrawable(drawableRes));
		}
		if (message != null) {
			dialog.setMessage(message);
		}

		return dialog;
	}
}
