/*
 * Shows a country/region calling-code list loaded from a string array resource chosen by language:
 * the Chinese array for Chinese, the English array for anything else. Entries containing ":" are
 * country rows split into a name and a code, and any other entry is drawn as a group header row.
 * The same list backs getCount, getItem, indexOfCountry and getCountryEntry, and getCountryEntry
 * returns null for headers, so callers can tell a selectable position from a header position.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 国家/地区码列表适配器
 */
public class CountryCodeAdapter extends BaseAdapter {

	public Context context;
	LayoutInflater inflater;
	List<String> countries;
	AppEnums.Language language;

	public CountryCodeAdapter(Context context, AppEnums.Language language) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.language = language;

		loadCountries();
	}

	/**
	 * 加载国家/地区码数据
	 */
	private void loadCountries() {
		// The empty ArrayList is replaced on both branches below; Arrays.asList gives a fixed-size
		// list backed by the resource array.
		this.countries = new ArrayList<String>();

		if (AppEnums.Language.Chinese == language) {
			this.countries = Arrays.asList(this.context.getResources().getStringArray(R.array.all_country_chinese));
		} else {
			this.countries = Arrays.asList(this.context.getResources().getStringArray(R.array.all_country_english));
		}
	}

	/**
	 * Returns true for a header entry and also for a null list, a null or blank entry or a
	 * position past the end; only a non-blank entry containing ":" counts as a country row, e.g.
	 * "X:12" is a country and "X" is a header.
	 */
	private boolean isGroupHeader(int pos) {
		boolean flag = true;
		if (this.countries != null && pos < this.countries.size()) {
			String country = this.countries.get(pos);
			if (country != null && country.trim().length() != 0) {
				flag = country.contains(":") ? false : true;
			}
		}

		return flag;
	}

	/**
	 * 根据国家/地区码名称查找在列表中的位置
	 * 
	 * @param name
	 * @return
	 */
	public int indexOfCountry(String name) {
		// Returns -1 for a null or blank name or one not in the list; the match is on the whole
		// entry, so a country must be given as its full "name:code" text.
		int idx = -1;
		if (name != null && name.trim().length() != 0) {
			if (this.countries.contains(name)) {
				idx = this.countries.indexOf(name);
			}
		}

		return idx;
	}

	public String getCountryEntry(int pos) {
		String country = null;
		// Negative or out-of-range positions and header entries all return null.
		if (this.countries != null && this.countries.size() != 0 && pos >= 0 && pos < this.countries.size()) {
			country = this.countries.get(pos);
			country = country.contains(":") ? country : null;
		}

		return country;
	}

	@Override
	public int getCount() {
		return this.countries.size();
	}

	@Override
	public Object getItem(int position) {
		return this.countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountryViewHolder holder;

		if (convertView == null) {
			holder = new CountryViewHolder();

			convertView = inflater.inflate(R.layout.global_phone_area_code_listview_item_layout, parent, false);

			holder.countryView = (TextView) convertView.findViewById(R.id.country);
			holder.areaCodeView = (TextView) convertView.findViewById(R.id.area_code);
			holder.groupView = (TextView) convertView.findViewById(R.id.group);

			convertView.setTag(holder);
		} else {
			holder = (CountryViewHolder) convertView.getTag();
		}

		// Visibility is set on both branches because a recycled view may last have shown the other
		// kind of row.
		if (isGroupHeader(position)) {
			holder.groupView.setVisibility(View.VISIBLE);
			holder.countryView.setVisibility(View.GONE);
			holder.areaCodeView.setVisibility(View.GONE);
			holder.groupView.setText(this.countries.get(position));
		} else {
			holder.groupView.setVisibility(View.GONE);
			holder.countryView.setVisibility(View.VISIBLE);
			holder.areaCodeView.setVisibility(View.VISIBLE);

			// The first two parts of the split become the name and the code, e.g. "X:12" shows "X"
			// and "12".
			String codeInfo = this.countries.get(position);
			String countryName = codeInfo.split(":")[0];
			String areaCode = codeInfo.split(":")[1];
			holder.countryView.setText(countryName);
			holder.areaCodeView.setText(areaCode);
		}

		return convertView;
	}

	/**
	 * 国家/地区码列表项缓存
	 */
	class CountryViewHolder {
		TextView countryView;
		TextView areaCodeView;
		TextView groupView;
	}

}
