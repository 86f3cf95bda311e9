/*
 * Generated ButterKnife binder for TimeQuantumActivity. bind looks up four views by resource id in
 * the given source and casts each into the matching package-visible field of the target. unbind
 * sets the same fields back to null so the activity no longer holds its view references.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TimeQuantumActivity$$ViewBinder<T extends com.quamevia.galbs2.view.activity.TimeQuantumActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is not found, and puts the quoted field text in its
    // message, so a layout without any of these views fails as soon as binding runs.
    view = finder.findRequiredView(source, R.id.time_quantum_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.time_quantum_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.IV_time_quantum_week, "field 'mWeekModify'");
    target.mWeekModify = finder.castView(view, R.id.IV_time_quantum_week, "field 'mWeekModify'");
    view = finder.findRequiredView(source, R.id.TV_time_quantum_week_text, "field 'mWeektext'");
    target.mWeektext = finder.castView(view, R.id.TV_time_quantum_week_text, "field 'mWeektext'");
    view = finder.findRequiredView(source, R.id.set_time_quantum_time_add, "field 'mTimeQuantumAdd'");
    target.mTimeQuantumAdd = finder.castView(view, R.id.set_time_quantum_time_add, "field 'mTimeQuantumAdd'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.mWeekModify = null;
    target.mWeektext = null;
    target.mTimeQuantumAdd = null;
  }
}
