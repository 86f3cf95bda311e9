/*
 * Binds a list of TrackTarget conversations to list rows, one row per entry. The adapter keeps the
 * caller's list rather than a copy. getView reuses row views through a ViewHolder stored as the
 * view's tag. For each row it loads the avatar from the target's address with ImageLoader, then
 * sets an unread-count badge, a display name and a time hint. It tints the row whose index equals
 * selectedPosition.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.model.TrackTarget;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.view.activity.ContactListActivity;

import java.util.List;

/**
 * 对话列表
 */
public class TalkListAdapter extends BaseAdapter {
	
	private List<TrackTarget> talks;
	private Context context;
        private LayoutInflater inflater;
        private DisplayImageOptions defaultDisplayOptions;
        private DisplayImageOptions groupDisplayOptions;
        private ImageLoader imageLoader;
	
        /**
         * The starting value -1 matches no position, so while it holds no row is tinted.
         */
        private int selectedPosition = -1;// 选中的位置
	
	public TalkListAdapter(Context context, List<TrackTarget> talks, ImageLoader imageLoader, DisplayImageOptions defaultDisplayOptions, DisplayImageOptions groupDisplayOptions) {
            this.context = context;
            this.talks = talks;
            this.imageLoader = imageLoader;
            this.defaultDisplayOptions = defaultDisplayOptions;
            this.groupDisplayOptions = groupDisplayOptions;
            inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view never asks getView, which reads talks
		// without a null check, for a row.
		return talks == null ? 0 : talks.size();
	}

	@Override
	public Object getItem(int position) {
		return talks == null ? null : talks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows inflate the item layout once and cache their four views in a ViewHolder.
		// Recycled rows take that holder back from the tag, so each field below is set in both
		// branches of its condition to clear the previous row's values.
		if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.activity_talk_list_item, parent, false);
                    holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head_image);
                    holder.msgCountText = (TextView) convertView.findViewById(R.id.msg_count_text);
                    holder.nickNameText = (TextView) convertView.findViewById(R.id.tv_nick_name);
                    holder.timeHintText = (TextView) convertView.findViewById(R.id.tv_time_hint);
                    convertView.setTag(holder);
		} else {
                    holder = (ViewHolder) convertView.getTag();
		}
		TrackTarget target = talks.get(position);
                // Group targets are matched by comparing type codes. They use groupDisplayOptions
                // only when it was supplied; otherwise every target falls back to
                // defaultDisplayOptions.
                if(TrackTarget.TargetType.GROUNP.getCode() == target.getType().getCode() && groupDisplayOptions != null) {
                    imageLoader.displayImage(target.getAddress(), holder.headImage, groupDisplayOptions);
                }else{
                    imageLoader.displayImage(target.getAddress(), holder.headImage, defaultDisplayOptions);
                }
                
		int level = target.getLevel();
		// For example, level 3 shows "3", while 0 or a negative level hides the badge with GONE so
		// it takes no space.
		if (level > 0) {
                    holder.msgCountText.setVisibility(View.VISIBLE);
                    holder.msgCountText.setText(level + "");
		} else {
                    holder.msgCountText.setVisibility(View.GONE);
		}
                // Only an alias that is exactly empty triggers the nickname lookup by the target's
                // name. A null alias does not match and is passed to setText as it is.
                if("".equals(target.getAlias())) {
                    holder.nickNameText.setText(ContactListActivity.getFriendNickName(context,target.getName()));
		} else {
                    holder.nickNameText.setText(target.getAlias());
		}
                
                // TextUtils.isEmpty treats null and "" alike, so a missing sort key hides the time
                // hint instead of formatting it.
                if (!TextUtils.isEmpty(target.getSortKey())) {
                    holder.timeHintText.setText(DateTimeUtils.normalizeDateString(target.getSortKey()));
                    holder.timeHintText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeHintText.setVisibility(View.GONE);
                }
                // Both branches set the background so a recycled row that was highlighted goes
                // back to transparent.
                if(position == selectedPosition) {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.select_color));
                } else {
                    convertView.setBackgroundColor(Color.TRANSPARENT);
                }
		return convertView;
	}
	
	class ViewHolder {
            ImageView headImage ;
            TextView msgCountText;
            TextView nickNameText;
            TextView timeHintText;
	}

}
