/*
 * Feeds a grid with the products of a ProductInfoList, one cell per product, each showing its logo
 * loaded asynchronously, its name and its URL in two scrolling text views. getCount and getItem
 * both treat a null list or a null item list as empty. getView fetches each product through
 * getItem, so a missing list gives null and the cell is returned without binding. Views found at
 * inflation are kept in a holder on the cell's tag for reuse.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.ProductInfoList;
import com.quamevia.galbs2.view.ScrollForeverTextView;

public class ProductGridAdapter extends BaseAdapter {
	private ImageLoader imageLoader;
	private Context context;
	private LayoutInflater inflater;
	private ProductInfoList productInfoList ;
	private DisplayImageOptions imageOptions;
	public ProductGridAdapter(Context context,ProductInfoList productInfoList){
		imageLoader =  ImageLoader.getInstance();
		this.context = context;
		this.productInfoList = productInfoList;
		inflater = LayoutInflater.from(context);
		// display options with the launcher icon as placeholder images
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
	}
	@Override
	public int getCount() {
		// Example: a list with five items gives 5; a null list or a null item list gives 0.
		return (null==productInfoList||null==productInfoList.getProductItems())?0
				:productInfoList.getProductItems().size();
	}

	@Override
	public Object getItem(int position) {
		// The null guards cover only the list itself; the position must still be below getCount,
		// since the item list is indexed directly.
		return (null!=productInfoList&&null!=productInfoList.getProductItems())?
				productInfoList.getProductItems().get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder viewHolder = new ProductViewHolder();
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.product_xgridview_item, parent,false);
			viewHolder.image    =  (ImageView)convertView.findViewById(R.id.product_image);
			viewHolder.titleView = (ScrollForeverTextView)convertView.findViewById(R.id.product_title);
			viewHolder.h5UrlView = (ScrollForeverTextView)convertView.findViewById(R.id.product_h5url);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ProductViewHolder)convertView.getTag();
		}
		
		ProductInfoList.ProductInfo productItem =  (ProductInfoList.ProductInfo)getItem(position);
		if (null != productItem) {
			// The launcher icon appears while the logo loads and when the logo URL is empty;
			// neither memory nor disk cache is used.
			imageLoader.displayImage(productItem.getLogoUrl(),viewHolder.image,imageOptions);
			viewHolder.titleView.setText(productItem.getProductName());
			viewHolder.h5UrlView.setText(productItem.getProductUrl());
		}
		return convertView;
	}
	/**
	 * Public so code outside the adapter can read a cell's views from its tag.
	 */
	public class ProductViewHolder
	{
		 public ImageView image;
		 public ScrollForeverTextView titleView;
		 public ScrollForeverTextView h5UrlView;
	}
}
