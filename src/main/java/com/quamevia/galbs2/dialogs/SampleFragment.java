/*
 * A DialogFragment whose content is whatever the view field holds, returned from onCreateView
 * without inflating anything.
 */
package com.quamevia.galbs2.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SampleFragment extends DialogFragment {

	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return view;
	}
	
	
}
