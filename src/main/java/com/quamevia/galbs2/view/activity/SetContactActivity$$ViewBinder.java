/*
 * Connects the contact screen's three input fields (phone, nickname, cornet) and their three clear
 * buttons to the activity's fields by resource id. Each required-view lookup is paired with a cast
 * to the field's type, and each field is followed by its clear button. unbind sets all six fields
 * back to null.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class SetContactActivity$$ViewBinder<T extends SetContactActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports the quoted field name when an id is absent from the source, so a
   * layout missing any of these six views stops binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_set_contact_edit, "field 'curMyPhone'");
    target.curMyPhone = finder.castView(view, R.id.activity_set_contact_edit, "field 'curMyPhone'");
    view = finder.findRequiredView(source, R.id.activity_set_contact_edit_clear, "field 'myPhoneEditClear'");
    target.myPhoneEditClear = finder.castView(view, R.id.activity_set_contact_edit_clear, "field 'myPhoneEditClear'");
    view = finder.findRequiredView(source, R.id.activity_set_nickname_edit, "field 'curNicknameEditText'");
    target.curNicknameEditText = finder.castView(view, R.id.activity_set_nickname_edit, "field 'curNicknameEditText'");
    view = finder.findRequiredView(source, R.id.activity_set_nickname_edit_clear, "field 'nicknameEditClear'");
    target.nicknameEditClear = finder.castView(view, R.id.activity_set_nickname_edit_clear, "field 'nicknameEditClear'");
    view = finder.findRequiredView(source, R.id.activity_set_cornet_edit, "field 'curCornetEditText'");
    target.curCornetEditText = finder.castView(view, R.id.activity_set_cornet_edit, "field 'curCornetEditText'");
    view = finder.findRequiredView(source, R.id.activity_set_cornet_edit_clear, "field 'cornetEditClear'");
    target.cornetEditClear = finder.castView(view, R.id.activity_set_cornet_edit_clear, "field 'cornetEditClear'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds these views.
   */
  @Override public void unbind(T target) {
    target.curMyPhone = null;
    target.myPhoneEditClear = null;
    target.curNicknameEditText = null;
    target.nicknameEditClear = null;
    target.curCornetEditText = null;
    target.cornetEditClear = null;
  }
}
