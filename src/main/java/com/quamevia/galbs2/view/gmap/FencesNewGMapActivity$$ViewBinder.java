/*
 * Binds the views of FencesNewGMapActivity's layout to its fields by id: bind looks up the city
 * and address edit texts and the root layout, casting the two edit texts to EditText, and unbind
 * sets all three fields back to null. findRequiredView fails with the given field description when
 * an id is not found in the layout.
 */
package com.quamevia.galbs2.view.gmap;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class FencesNewGMapActivity$$ViewBinder<T extends FencesNewGMapActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
      View view;
      view = finder.findRequiredView(source, R.id.position_search_city, "field 'cityEt'");
      target.cityEt = finder.castView(view, R.id.position_search_city, "field 'cityEt'");
      view = finder.findRequiredView(source, R.id.position_search_addr, "field 'addrEt'");
      target.addrEt = finder.castView(view, R.id.position_search_addr, "field 'addrEt'");
      view = finder.findRequiredView(source, R.id.fences_new_ll, "field 'root'");
      target.root = view;
    }

    @Override public void unbind(T target) {
      target.cityEt = null;
      target.addrEt = null;
      target.root = null;
    }
  }
