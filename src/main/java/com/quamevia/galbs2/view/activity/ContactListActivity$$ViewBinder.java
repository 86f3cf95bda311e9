/*
 * Generated ButterKnife binder for ContactListActivity. bind finds the required views by id, puts
 * the list view into the target's listView field and sends clicks on the head-bar operation view
 * to popMenu; unbind only clears listView.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quamevia.galbs2.R;

public class ContactListActivity$$ViewBinder<T extends ContactListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_contact_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.activity_contact_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.headBar_operation, "method 'popMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.popMenu();
      }
    });
  }

  /**
   * The click listener set in bind stays attached to its view; only the field reference is
   * dropped.
   */
  @Override public void unbind(T target) {
    target.listView = null;
  }
}
