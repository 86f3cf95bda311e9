/*
 * Binds a list of ContactEntity objects to ListView rows, one inflated row per contact, and reuses
 * recycled row views through a ContactViewHolder kept in each view's tag. Each row shows the
 * phone, a nickname that falls back to a default string when it is blank, and a label chosen from
 * the contact's numeric type.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.ContactEntity;
import com.quamevia.galbs2.utils.Marker2;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ContactEntity> contacts;
	private Marker2 callback;

	public ContactAdapter(Context context, List<ContactEntity> contacts, Marker2 callback) {
		this.context = context;
		this.contacts = contacts;
		this.callback = callback;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception; getItem below returns null in the
		// same case.
		return this.contacts == null ? 0 : this.contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contacts == null ? null : this.contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes whenever items before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder;

		// On first inflation the three child lookups are cached in the holder and stored as the
		// tag; a recycled view reads them back, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ContactViewHolder();

			convertView = inflater.inflate(R.layout.activity_set_contact_list_item, parent, false);

			holder.nicknameView = (TextView) convertView.findViewById(R.id.activity_set_contact_nickname_item);
			holder.phoneView = (TextView) convertView.findViewById(R.id.activity_set_contact_phone_item);
			holder.typeView = (TextView) convertView.findViewById(R.id.activity_set_contact_type_item);

			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		ContactEntity contact = this.contacts.get(position);

		String phone = contact.getPhone();
		String nickName = contact.getNickName();

		holder.phoneView.setText(phone);
		// A null, empty or whitespace-only nickname, e.g. "  ", is shown as default_friend_name.
		nickName = nickName == null || nickName.trim().length() == 0 ? context.getString(R.string.default_friend_name)
				: nickName;
		holder.nicknameView.setText(nickName);

		// Types 0, 1 and 2 map to type0, type1 and type2; any other value, e.g. 5, keeps the type0
		// text set on this line.
		String type = context.getString(R.string.type0);
		type = contact.getType() == 0 ? context.getString(R.string.type0) : contact.getType() == 1 ? context
				.getString(R.string.type1) : contact.getType() == 2 ? context.getString(R.string.type2) : type;

		holder.typeView.setText(type);

		return convertView;
	}

	class ContactViewHolder {
		TextView nicknameView;
		TextView phoneView;
		TextView typeView;
	}

}
