/*
 * Binds a ContactDetailActivity's views for ButterKnife. bind finds each required view by id,
 * casts it into the activity's fields, and attaches debounced click listeners that call the
 * activity's handlers. unbind clears the same four fields. The description strings given to the
 * finder name the field or method that needs each view.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamevia.galbs2.R;

public class ContactDetailActivity$$ViewBinder<T extends ContactDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The delete view is both stored in a field and given a click handler, so it is kept in the
    // local variable and reused for the listener.
    view = (View) finder.findRequiredView(source, R.id.BT_del, "field 'mBTDel' and method 'delContactOnClick'");
    target.mBTDel = (Button) finder.castView(view, R.id.BT_del, "field 'mBTDel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delContactOnClick();
      }
    });
    target.mTVNickName = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.nickname_hint, "field 'mTVNickName'"), R.id.nickname_hint, "field 'mTVNickName'");
    target.mTVPhone = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.number_hint, "field 'mTVPhone'"), R.id.number_hint, "field 'mTVPhone'");
    target.mTVCornet = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.short_number_hint, "field 'mTVCornet'"), R.id.short_number_hint, "field 'mTVCornet'");
    // The header operation view only gets a click handler and no field holds it, so unbind has
    // nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.headBar_operation, "method 'actionBarMenuOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.actionBarMenuOnClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mBTDel = null;
    target.mTVNickName = null;
    target.mTVPhone = null;
    target.mTVCornet = null;
  }
}
