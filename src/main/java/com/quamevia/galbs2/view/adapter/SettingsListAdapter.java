/*
 * Shows a single-choice list of settings whose titles are string resource IDs, each row having an
 * icon that displays selected or unselected. Selection lives in checkedStates, indexed by
 * position. Tapping an icon clears every entry, marks the tapped one and calls
 * notifyDataSetChanged so every row redraws from that array. When showHint is set, the hint view
 * is made visible on the view inflated for position 0.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;

public class SettingsListAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	private int[] itemIds;
	private boolean showHint;
	/**
	 * Starts with every entry null, which getView treats as unchecked through Boolean.TRUE.equals.
	 */
	private Boolean[] checkedStates;
	private int selectedPosition;
	private ImageView selectedIcon;

	public SettingsListAdapter(Context context, int[] itemIds, boolean showHint) {
		this.inflater = LayoutInflater.from(context);
		this.itemIds = itemIds;
		this.showHint = showHint;
		this.checkedStates = new Boolean[itemIds.length];
	}
	
	@Override
	public int getCount() {
		return itemIds.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new SettingViewHolder();
			convertView = inflater.inflate(R.layout.set_list_item, parent,false);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.title);
 
			viewHolder.enterIcon = (ImageView)convertView.findViewById(R.id.enter);
			if (showHint && position == 0) {
				TextView hintView = (TextView)convertView.findViewById(R.id.hint);
				hintView.setVisibility(View.VISIBLE);
			}
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (SettingViewHolder)convertView.getTag();
		}
		
		// itemIds holds string resource IDs, so this uses the resource overload of setText.
		viewHolder.titleView.setText(itemIds[position]);
		// The icon carries its row's position, so onClick acts on the row tapped.
		viewHolder.enterIcon.setTag(position);
		viewHolder.enterIcon.setImageResource(Boolean.TRUE.equals(checkedStates[position])
				? R.drawable.selected : R.drawable.unselected);
		viewHolder.enterIcon.setOnClickListener(this);	
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer position that getView set on this icon.
		this.selectedPosition = (Integer) v.getTag();
		this.selectedIcon = (ImageView) v;
		for (int i = 0; i < checkedStates.length; i++) {
			checkedStates[i] = false;
		}
		// Every entry was just set false, so the negation always marks the tapped row selected,
		// and tapping it again keeps it selected.
		checkedStates[selectedPosition] = !checkedStates[selectedPosition];
		if (checkedStates[selectedPosition]) {
			selectedIcon.setImageResource(R.drawable.selected);
		}else {
			selectedIcon.setImageResource(R.drawable.unselected);
		}
		// Redraws the other rows, whose icons now show unselected.
		notifyDataSetChanged();
	}

	class SettingViewHolder
	{
		public TextView titleView;
		public ImageView enterIcon;
	}
}
