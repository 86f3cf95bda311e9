/*
 * Binds the fences list and the root layout to the two @Bind fields of FencesActivity, and sets
 * both to null on unbind.
 */
package com.quamevia.galbs2.view.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quamevia.galbs2.R;

public class FencesActivity$$ViewBinder<T extends com.quamevia.galbs2.view.activity.FencesActivity> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // findRequiredView throws if the id is missing, naming the field; only the list needs
        // castView.
        view = finder.findRequiredView(source, R.id.fences_list, "field 'listView'");
        target.listView = finder.castView(view, R.id.fences_list, "field 'listView'");
        view = finder.findRequiredView(source, R.id.fences_activity, "field 'parent'");
        target.parent = view;
    }

    @Override
    public void unbind(T target)
    {
        target.listView = null;
        target.parent = null;
    }
}
