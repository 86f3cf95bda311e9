/*
 * Binds a list of photo entries to rows of photo_list_item. Each row shows an image loaded
 * asynchronously from the entry's download URL, the entry's name and its formatted time. A holder
 * kept in each row's tag holds the child views, so the lookups run only when a row is first
 * inflated. Every row's delete icon shares the one click listener given by the caller and carries
 * the row's position as its tag, which the listener reads to learn which entry was tapped.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.AppConstants;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PhotoBean;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.utils.DateTimeUtils;

import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<PhotoBean> photos;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	/**
	 * Shared by all delete icons; rows are told apart only by the Integer position tag set in
	 * getView.
	 */
	private View.OnClickListener clickListener;
	
	public PhotoListAdapter(Context context,List<PhotoBean> photos,View.OnClickListener clickListener) {
		super();
		this.photos = photos;
		this.clickListener = clickListener;
		this.inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// display options with the launcher icon as placeholder images
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
	}

	public Recording getRecording(int position) {
		if (photos != null) {
			photos.get(position);
		}
		return null;
	}
	
	@Override
	public int getCount() {
		return photos != null ? photos.size() : 0;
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
		PhotoViewHolder holder = null;
		
		if (convertView == null) {
			holder = new PhotoViewHolder();
			convertView = inflater.inflate(R.layout.photo_list_item, parent,false);
			holder.image = (ImageView)convertView.findViewById(R.id.img);
			holder.titleView = (TextView)convertView.findViewById(R.id.photo_title_tv);
			holder.timeView = (TextView)convertView.findViewById(R.id.photo_time_tv);
			holder.deleteImage = (ImageView)convertView.findViewById(R.id.photo_del_img);
			holder.deleteImage.setTag(position);
			holder.deleteImage.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder)convertView.getTag();
			// A reused row may have been inflated for another position, so the tag is rewritten
			// here to match the entry now shown.
			holder.deleteImage.setTag(position);
			holder.deleteImage.setOnClickListener(clickListener);
		}
		
		// Reached only when getCount is above zero, so photos is non-null here, and the list view
		// keeps position below its size.
		PhotoBean photo = photos.get(position);	
		// The launcher icon shows while loading and for an empty URL; with both caches off, each
		// bind loads the image afresh.
		imageLoader.displayImage(photo.getDownUrl(), holder.image,imageOptions);
		holder.titleView.setTextSize(18);
		holder.titleView.setText(photo.getName());
		// The time is first formatted with the shared AppConstants pattern, and that string is
		// then passed through normalizeDateString for display.
		holder.timeView.setText(DateTimeUtils.normalizeDateString((AppConstants.dateTimeFormat.format(photo.getTime()))));
		return convertView;
	}
	
	private static final class PhotoViewHolder
	{
		TextView titleView;
		TextView timeView;
		ImageView deleteImage;
		ImageView image;
	}

}
