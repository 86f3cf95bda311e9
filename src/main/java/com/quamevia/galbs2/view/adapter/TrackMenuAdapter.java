/*
 * Fills a row of track menu cells from a label array and styles the end cells with rounded
 * backgrounds. The themed backgrounds for the highlighted end are read once from theme attributes
 * in the constructor. getView then uses AppUtils.isTargetLanguage to choose whether the first cell
 * gets the left or the right themed fill.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppUtils;

/**
 * 类说明 :轨迹菜单列表adapter
 */
public class TrackMenuAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private String[] labels = null;
	Context context = null;
	private int leftBgRes;
	private int rightBgRes;
	
	public TrackMenuAdapter(Context context, String[] labels) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.labels = labels;
		
		//读取动态配置的属性
		readStyleAttrs(context);
	}

	/**
	 * Falls back to the main-color fillet drawables when the theme leaves the attributes unset,
	 * and recycles the TypedArray after reading as the API requires.
	 */
	private void readStyleAttrs(Context context){
		TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.track_left_transparent_fillet_color, R.attr.track_right_transparent_fillet_color});
		leftBgRes = a.getResourceId(0, R.drawable.track_left_main_color_fillet);
		rightBgRes = a.getResourceId(1, R.drawable.track_right_main_color_fillet);
		a.recycle();
	}
	
	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		// Cells are identified only by position into labels, so no item object is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItemHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.track_grid_menu, parent, false);
			holder = new MenuItemHolder();
			holder.labelView = (TextView) convertView.findViewById(R.id.track_menu_text);
			holder.dividerView = (ImageView) convertView.findViewById(R.id.track_grid_div_line);
			convertView.setTag(holder);
		}else{
			holder = (MenuItemHolder) convertView.getTag();
		}
		// When isTargetLanguage is true, the first cell takes the right-side background and the last
		// cell goes transparent, which mirrors the other branch.
		if(AppUtils.isTargetLanguage(context)){
			// With a single label, position 0 is both ends: it is first set transparent and then
			// given rightBgRes, which wins.
			if(position == labels.length - 1){
				convertView.setBackgroundResource(R.color.transparent);
				holder.dividerView.setVisibility(View.INVISIBLE);
			}else{
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// Position 0 gets the right themed fill and white text.
			if(position == 0){
				convertView.setBackgroundResource(rightBgRes);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.white));
			}
			holder.labelView.setText(labels[position]);
		}else{
			// Position 0 takes the left themed fill, white text and no divider, and the last cell
			// takes the transparent right fillet. With a single label the fillet check runs
			// second, so that one cell ends up transparent.
			if (position == 0) {
				convertView.setBackgroundResource(leftBgRes);
				holder.labelView.setTextColor(context.getResources().getColor(R.color.white));
				holder.dividerView.setVisibility(View.INVISIBLE);
			}else{
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			if(position == labels.length - 1){
				convertView.setBackgroundResource(R.drawable.track_right_transparent_fillet);
			}
			holder.labelView.setText(labels[position]);
		}

		return convertView;
	}

	private final class MenuItemHolder {
		public TextView labelView;
		public ImageView dividerView;
	}

}
