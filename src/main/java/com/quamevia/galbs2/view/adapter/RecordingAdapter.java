/*
 * Binds recordings to rows of recording_list_item, each showing a recording's name, its formatted
 * time and a delete icon. The caller's click listener is shared by every delete icon and
 * identifies the row by the Integer position kept in the icon's tag. A holder on each row's tag
 * keeps the child views, so reused rows skip the lookups.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.commons.AppConstants;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.utils.DateTimeUtils;

import java.util.List;

public class RecordingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Recording> recordings;
	private View.OnClickListener clickListener;
	public RecordingAdapter(Context context,List<Recording> recordings,View.OnClickListener clickListener) {
		super();
		this.recordings = recordings;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns null when there is no list; otherwise the index must be in range, as List.get throws
	 * for positions outside it.
	 */
	public Recording getRecording(int position) {
		if (recordings != null) {
			return recordings.get(position);
		}
		return null;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return recordings != null ? recordings.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getRecording(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordingViewHolder holder = null;
		
		if (convertView == null) {
			holder = new RecordingViewHolder();
			convertView = inflater.inflate(R.layout.recording_list_item, parent,false);
			holder.titleView = (TextView)convertView.findViewById(R.id.recording_title_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.recording_time_tv);
			holder.deleteImage = (ImageView)convertView.findViewById(R.id.recording_del_img);
			// Set only at inflation, since one listener serves every row and stays attached when
			// the row is reused.
			holder.deleteImage.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else
			holder = (RecordingViewHolder)convertView.getTag();
		// The delete icon's tag holds the position the row now shows, also on a reused row.
		holder.deleteImage.setTag(position);
		
		// Only reached when getCount is positive, so recordings is non-null here.
		Recording entry = recordings.get(position);		
		holder.titleView.setTextSize(18);
		holder.titleView.setText(entry.getName());
		// Formats with the shared AppConstants pattern, then passes that text through
		// normalizeDateString.
		holder.timeView.setText(DateTimeUtils.normalizeDateString((AppConstants.dateTimeFormat.format(entry.getTime()))));
		return convertView;
	}
	
	private static final class RecordingViewHolder
	{
		TextView titleView;
		TextView timeView;
		ImageView deleteImage;
	}
}
