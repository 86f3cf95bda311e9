/*
 * Copies views from an inflated layout into the six bound fields of TrackTimeSetFragment, and
 * clears them again on unbind. bind looks up each view by its resource id as a required view and
 * casts it to the field's declared type. The quoted field name is passed along only for the
 * finder's messages.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.SeekBarPressure;

public class TrackTimeSetFragment$$ViewBinder<T extends TrackTimeSetFragment> implements ButterKnife.ViewBinder<T> {
	/**
	 * Each lookup and cast comes in a pair on the shared local view, so adding a field means
	 * adding both calls with the same id.
	 */
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.track_time_set_seekBar, "field 'seekBar'");
		target.seekBar = finder.castView(view, R.id.track_time_set_seekBar, "field 'seekBar'");
		view = finder.findRequiredView(source, R.id.editTexts_min, "field 'editTextStart'");
		target.editTextStart = finder.castView(view, R.id.editTexts_min, "field 'editTextStart'");
		view = finder.findRequiredView(source, R.id.editTexts_max, "field 'editTextEnd'");
		target.editTextEnd = finder.castView(view, R.id.editTexts_max, "field 'editTextEnd'");
		view = finder.findRequiredView(source, R.id.track_time_interval_tv, "field 'intervalTime'");
		target.intervalTime = finder.castView(view, R.id.track_time_interval_tv, "field 'intervalTime'");
		view = finder.findRequiredView(source, R.id.track_time_total_tv, "field 'totalTime'");
		target.totalTime = finder.castView(view, R.id.track_time_total_tv, "field 'totalTime'");
		view = finder.findRequiredView(source, R.id.track_time_set_save, "field 'save'");
		target.save = finder.castView(view, R.id.track_time_set_save, "field 'save'");
	}

	/**
	 * After this call every bound field is null, so fragment code that touches these views must
	 * not run until bind runs again.
	 */
	@Override public void unbind(T target) {
		target.seekBar = null;
		target.editTextStart = null;
		target.editTextEnd = null;
		target.intervalTime = null;
		target.totalTime = null;
		target.save = null;
	}
}
