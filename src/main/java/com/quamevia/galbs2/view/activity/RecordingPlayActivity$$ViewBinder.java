/*
 * Looks up the energy view and the play/pause image in the bound source by resource id and stores
 * them in the activity's fields; each lookup is paired with a cast to the field's type, and unbind
 * sets both fields back to null.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.MusicEnergy;

public class RecordingPlayActivity$$ViewBinder<T extends RecordingPlayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports the quoted field name when an id is absent from the source, so a
   * layout without either view stops binding here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recording_play_music_energy, "field 'musicEnergy'");
    target.musicEnergy = finder.castView(view, R.id.recording_play_music_energy, "field 'musicEnergy'");
    view = finder.findRequiredView(source, R.id.recoding_play_control_img, "field 'playControl'");
    target.playControl = finder.castView(view, R.id.recoding_play_control_img, "field 'playControl'");
  }

  @Override public void unbind(T target) {
    target.musicEnergy = null;
    target.playControl = null;
  }
}
