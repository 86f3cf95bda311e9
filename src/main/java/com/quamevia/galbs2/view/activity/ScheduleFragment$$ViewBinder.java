/*
 * Looks up the required view R.id.schedule_activity in the source and stores it in the fragment's
 * parent field on bind, then clears that field on unbind.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class ScheduleFragment$$ViewBinder<T extends com.quamevia.galbs2.view.activity.ScheduleFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.schedule_activity, "field 'parent'");
    target.parent = view;
  }

  @Override public void unbind(T target) {
    target.parent = null;
  }
}
