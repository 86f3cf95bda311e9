/*
 * Lists map search suggestions, each row showing the suggestion's key text and a city.district
 * address line. updateSuggestions swaps in a new list and keyword, then strips entries that have
 * no point, removing them from the passed list itself. It does not notify the view, so the caller
 * must trigger the redraw. When the key text contains the keyword, its first occurrence is colored
 * with the app's main color.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.quamevia.galbs2.R;

import java.util.List;

public class SuggestionAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	Context context;
	List<SuggestionInfo> suggestions ;
	String keyword;
	/**
	 * The constructor neither filters the list nor sets a keyword, so highlighting starts only
	 * after updateSuggestions.
	 */
	public SuggestionAdapter(Context context,List<SuggestionInfo> suggestions){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.suggestions = suggestions;
	}
	// drops suggestions that have no location
	private void removeEmptySuggestions() {
		if (null == suggestions || suggestions.size() < 1) {
			return;
		}
		for (int i = 0; i < suggestions.size(); i++) {
			SuggestionInfo info = suggestions.get(i);
			// Null entries are kept; only non-null entries without a point are removed.
			if (null != info && null == info.pt) {
				suggestions.remove(i);
				// Stepping back rechecks the slot that the removal shifted down: for [a, b, c]
				// with b lacking a point, b is removed at index 1 and c, now at index 1, is
				// checked next.
				i--;
			}
		}
	}
	public void updateSuggestions(List<SuggestionInfo> suggestions,String keyword){
		this.suggestions = suggestions;
		this.keyword = keyword;
		removeEmptySuggestions();
	}
	@Override
	public int getCount() {
		// Requires a non-null list, unlike the null check in removeEmptySuggestions.
		return suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestionViewHolder  holder = null;
		if (null == convertView) {
			holder = new SuggestionViewHolder();
			convertView = inflater.inflate(R.layout.fence_search_address_result_item, parent,false);
			holder.descriptionView = (TextView)convertView.findViewById(R.id.search_result_discrition);
			holder.addressView = (TextView)convertView.findViewById(R.id.search_result_address);
			convertView.setTag(holder);
		}else {
			holder = (SuggestionViewHolder)convertView.getTag();
		}
		holder.addressView.setText(suggestions.get(position).city+"."+suggestions.get(position).district);
		String keyInfosString = suggestions.get(position).key;
		if (null != keyInfosString && null != keyword && keyInfosString.contains(keyword)) {
			// Example: in the key "Central Park", the keyword "Park" starts at 8 and ends at 12,
			// so characters 8 to 11 are colored; indexOf marks only the first match.
			int indexStartKeyword = keyInfosString.indexOf(keyword);
			int indexEndKeyword = indexStartKeyword + keyword.length();
			SpannableString spannable = new SpannableString(keyInfosString);
			spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.app_main_color)),
					indexStartKeyword,indexEndKeyword,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.descriptionView.setText(spannable);
		}else {
			holder.descriptionView.setText(keyInfosString);
		}
		return convertView;
	}
	
	class SuggestionViewHolder
	{
		TextView descriptionView;
		TextView addressView;
	}
}
