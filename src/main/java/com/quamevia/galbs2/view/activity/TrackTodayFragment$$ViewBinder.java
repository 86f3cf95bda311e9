/*
 * Binds the one required view, the text shown when tracking is off, into the trackClosed field by
 * id with a cast; unbind sets it back to null.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TrackTodayFragment$$ViewBinder<T extends TrackTodayFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.track_off_tv, "field 'trackClosed'");
		target.trackClosed = finder.castView(view, R.id.track_off_tv, "field 'trackClosed'");
	}

	@Override public void unbind(T target) {
		target.trackClosed = null;
	}
}
