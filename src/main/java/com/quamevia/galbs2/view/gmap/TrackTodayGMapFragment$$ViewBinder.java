/*
 * Binds the fragment's trackClosed field to the view with id track_off_tv, failing when that view
 * is absent, and sets the field back to null in unbind.
 */
package com.quamevia.galbs2.view.gmap;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TrackTodayGMapFragment$$ViewBinder<T extends TrackTodayGMapFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_off_tv, "field 'trackClosed'");
    target.trackClosed = finder.castView(view, R.id.track_off_tv, "field 'trackClosed'");
  }

  @Override public void unbind(T target) {
    target.trackClosed = null;
  }
}
