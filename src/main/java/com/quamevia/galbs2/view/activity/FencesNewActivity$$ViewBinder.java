/*
 * Looks up the address field, the city field and the root layout by id and stores them on the
 * screen. If a view is missing or has the wrong type, the finder fails. unbind sets the same three
 * fields back to null.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class FencesNewActivity$$ViewBinder<T extends FencesNewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // The quoted field name is only the label the finder uses when it reports a missing or
        // mistyped view.
        view = (View) finder.findRequiredView(source, R.id.position_search_addr, "field 'addrEt'");
        target.addrEt = (EditText) finder.castView(view, R.id.position_search_addr, "field 'addrEt'");
        view = (View) finder.findRequiredView(source, R.id.position_search_city, "field 'cityEt'");
        target.cityEt = (EditText) finder.castView(view, R.id.position_search_city, "field 'cityEt'");
        view = (View) finder.findRequiredView(source, R.id.fences_new_ll, "field 'root'");
        target.root = view;
    }

    /**
     * Nulling the fields drops the screen's references to the views once binding ends.
     */
    @Override
    public void unbind(T target) {
        target.addrEt = null;
        target.cityEt = null;
        target.root = null;
    }
}
