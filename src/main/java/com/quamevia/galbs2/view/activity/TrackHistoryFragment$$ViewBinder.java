/*
 * Looks up the required track history list in the given source and stores it, cast, in the
 * fragment's listView field; unbind sets that field back to null.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TrackHistoryFragment$$ViewBinder<T extends TrackHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_history_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.track_history_list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
