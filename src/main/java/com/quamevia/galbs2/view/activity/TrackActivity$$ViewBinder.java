/*
 * Binds the required grid view with id track_menu_grid into TrackActivity's trackGridView, failing
 * if the layout lacks it, and clears that field again on unbind.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TrackActivity$$ViewBinder<T extends TrackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_menu_grid, "field 'trackGridView'");
    target.trackGridView = finder.castView(view, R.id.track_menu_grid, "field 'trackGridView'");
  }

  @Override public void unbind(T target) {
    target.trackGridView = null;
  }
}
