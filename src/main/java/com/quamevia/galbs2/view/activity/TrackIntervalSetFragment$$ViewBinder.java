/*
 * Connects the twelve view fields of TrackIntervalSetFragment to views found in a source: five
 * interval images, five interval labels, the selected-time text and the save control. Each field
 * is looked up as a required view by its id and then cast to the field's type, with the quoted
 * field name passed as the description to both calls. unbind clears the same twelve fields.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class TrackIntervalSetFragment$$ViewBinder<T extends TrackIntervalSetFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The five interval images are bound in the order 5, 15, 30, 45 and 60 minutes, the same order
    // as the fragment's intervalMinutes array.
    view = finder.findRequiredView(source, R.id.track_interval_5m_iv, "field 'tImg5m'");
    target.tImg5m = finder.castView(view, R.id.track_interval_5m_iv, "field 'tImg5m'");
    view = finder.findRequiredView(source, R.id.track_interval_15m_iv, "field 'tImg15m'");
    target.tImg15m = finder.castView(view, R.id.track_interval_15m_iv, "field 'tImg15m'");
    view = finder.findRequiredView(source, R.id.track_interval_30m_iv, "field 'tImg30m'");
    target.tImg30m = finder.castView(view, R.id.track_interval_30m_iv, "field 'tImg30m'");
    view = finder.findRequiredView(source, R.id.track_interval_45m_iv, "field 'tImg45m'");
    target.tImg45m = finder.castView(view, R.id.track_interval_45m_iv, "field 'tImg45m'");
    view = finder.findRequiredView(source, R.id.track_interval_60m_iv, "field 'tImg60m'");
    target.tImg60m = finder.castView(view, R.id.track_interval_60m_iv, "field 'tImg60m'");
    // The five labels follow the same interval order as the images.
    view = finder.findRequiredView(source, R.id.track_interval_5m_tv, "field 'tv5m'");
    target.tv5m = finder.castView(view, R.id.track_interval_5m_tv, "field 'tv5m'");
    view = finder.findRequiredView(source, R.id.track_interval_15m_tv, "field 'tv15m'");
    target.tv15m = finder.castView(view, R.id.track_interval_15m_tv, "field 'tv15m'");
    view = finder.findRequiredView(source, R.id.track_interval_30m_tv, "field 'tv30m'");
    target.tv30m = finder.castView(view, R.id.track_interval_30m_tv, "field 'tv30m'");
    view = finder.findRequiredView(source, R.id.track_interval_45m_tv, "field 'tv45m'");
    target.tv45m = finder.castView(view, R.id.track_interval_45m_tv, "field 'tv45m'");
    view = finder.findRequiredView(source, R.id.track_interval_60m_tv, "field 'tv60m'");
    target.tv60m = finder.castView(view, R.id.track_interval_60m_tv, "field 'tv60m'");
    // The text showing the chosen interval and the save control are bound last.
    view = finder.findRequiredView(source, R.id.track_interval_set_time, "field 'selectedTime'");
    target.selectedTime = finder.castView(view, R.id.track_interval_set_time, "field 'selectedTime'");
    view = finder.findRequiredView(source, R.id.track_interval_set_save, "field 'save'");
    target.save = finder.castView(view, R.id.track_interval_set_save, "field 'save'");
  }

  /**
   * Nulls every bound field so the fragment keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.tImg5m = null;
    target.tImg15m = null;
    target.tImg30m = null;
    target.tImg45m = null;
    target.tImg60m = null;
    target.tv5m = null;
    target.tv15m = null;
    target.tv30m = null;
    target.tv45m = null;
    target.tv60m = null;
    target.selectedTime = null;
    target.save = null;
  }
}
