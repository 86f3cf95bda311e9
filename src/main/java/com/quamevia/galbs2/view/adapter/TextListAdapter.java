/*
 * Shows a fixed array of strings as dialog list rows, one TextView per item. The TextView found on
 * first inflation is stored as the row's tag and read back when the view is reused.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * 文本列表适配器
 */
public class TextListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    String[] items;

    public TextListAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The array must be non-null; the row count is its length.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemText = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_dialog_list_item, null);
            itemText = (TextView) convertView.findViewById(R.id.common_dialog_text);
        } else {
            itemText = (TextView) convertView.getTag();
        }

        itemText.setText(items[position]);
        // Setting the tag on every bind stores the TextView, so the else branch above can read it
        // back when this view is reused.
        convertView.setTag(itemText);

        return convertView;
    }

}
