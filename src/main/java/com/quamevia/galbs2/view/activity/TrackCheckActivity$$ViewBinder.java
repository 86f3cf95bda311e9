/*
 * Binds TrackCheckActivity's start button and password field from track_chekc_fbt and
 * track_check_fet; each view is required and cast to its field's type, and unbind nulls both
 * fields so the activity no longer holds them.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TrackCheckActivity$$ViewBinder<T extends TrackCheckActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.track_chekc_fbt, "field 'startTrack'");
    target.startTrack = finder.castView(view, R.id.track_chekc_fbt, "field 'startTrack'");
    view = finder.findRequiredView(source, R.id.track_check_fet, "field 'pwdFet'");
    target.pwdFet = finder.castView(view, R.id.track_check_fet, "field 'pwdFet'");
  }

  @Override public void unbind(T target) {
    target.startTrack = null;
    target.pwdFet = null;
  }
}
