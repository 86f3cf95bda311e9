/*
 * Binds GuardianEntity objects to rows that show an avatar, a nickname and a phone. Avatars are
 * loaded with Universal Image Loader using display options passed in by the caller, and each row's
 * child views are cached in a GuardianViewHolder kept in the view's tag. The phone of a guardian
 * whose main flag is 1 is colored with the theme's main color, and other phones are shown as plain
 * text.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.utils.Marker2;

import java.util.List;

/**
 * 监护人项列表适配器
 */
public class GuardianAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private List<GuardianEntity> guardians;
	private Marker2 callback;

	public GuardianAdapter(Context context, List<GuardianEntity> guardians, ImageLoader imageLoader,
			DisplayImageOptions displayOptions, Marker2 callback) {
		this.context = context;
		this.guardians = guardians;
		this.imageLoader = imageLoader;
		this.callback = callback;
		this.displayOptions = displayOptions;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, and getItem below returns null in the same case.
		return this.guardians == null ? 0 : this.guardians.size();
	}

	@Override
	public Object getItem(int position) {
		return this.guardians == null ? null : this.guardians.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardianViewHolder holder;

		// On first inflation the three child views are looked up once and stored in the tag; a
		// recycled view reads them back.
		if (convertView == null) {
			holder = new GuardianViewHolder();

			convertView = inflater.inflate(R.layout.activity_set_guardian_list_item, parent, false);

			holder.headView = (ImageView) convertView.findViewById(R.id.activity_set_guardian_headimg_item);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.activity_set_guardian_nickname_item);
			holder.phoneView = (TextView) convertView.findViewById(R.id.activity_set_guardian_phone_item);

			convertView.setTag(holder);
		} else {
			holder = (GuardianViewHolder) convertView.getTag();
		}

		GuardianEntity guardian = this.guardians.get(position);
		// Called on every bind, including for recycled rows, so the image view always receives the
		// current guardian's URL.
		this.imageLoader.displayImage(guardian.getHeadUrl(), holder.headView, this.displayOptions);
		holder.nicknameView.setText(guardian.getNickName());

		String phone = guardian.getPhone();

		// 突出显示主监护人
		if (guardian.getIsMain() == 1) {
			SpannableStringBuilder builder = new SpannableStringBuilder(phone);
			
			// The theme color is read on each bind of a main guardian row; the fallback is the
			// resolved app main color.
			TypedArray av = this.context.obtainStyledAttributes(new int[] { R.attr.theme_main_color });

			int themeColor = av.getColor(0, this.context.getResources().getColor(R.color.app_main_color));
			av.recycle();
			
			ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(themeColor);
			// The span covers the whole phone string, e.g. 0 to 11 for an 11-character number;
			// EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge uncolored.
			builder.setSpan(foreColorSpan, 0, phone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.phoneView.setText(builder);
		} else {
			// Setting plain text here replaces any colored span left in a recycled view by a
			// main-guardian row.
			holder.phoneView.setText(phone);
		}

		return convertView;
	}

	class GuardianViewHolder {
		ImageView headView;
		TextView nicknameView;
		TextView phoneView;
	}

}
