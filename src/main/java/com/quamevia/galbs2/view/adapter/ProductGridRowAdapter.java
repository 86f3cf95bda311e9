/*
 * Supplies one grid row of up to three products, taken from a ProductInfoList shared with other
 * rows; the row index picks the slice starting at row*3. ProductListAdapter creates one of these
 * per list row. When it reuses a row view it calls setRow, which changes the slice and triggers a
 * redraw. Cells bind the logo, name and URL as in the plain product grid, but the placeholder
 * image comes from the current theme.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.ProductInfoList;
import com.quamevia.galbs2.view.ScrollForeverTextView;

public class ProductGridRowAdapter extends ImageLoadAdapter {
	private ImageLoader imageLoader;
	private Context context;
	private LayoutInflater inflater;
	private ProductInfoList productInfoList ;
	private int row;
	private DisplayImageOptions imageOptions;
	public ProductGridRowAdapter(Context context,int row,ProductInfoList productInfoList){
		super(context);
		imageLoader =  ImageLoader.getInstance();
		this.context = context;
		this.productInfoList = productInfoList;
		inflater = LayoutInflater.from(context);
		this.row = row;
		// Resolves the theme's app_default_logo_picture attribute, falling back to the launcher
		// icon when the theme does not set it; the TypedArray is recycled once the ID is read.
		TypedArray typedArray = context.obtainStyledAttributes(new int[]{R.attr.app_default_logo_picture});
		int defaultLogoId = typedArray.getResourceId(0, R.drawable.ic_launcher);
		typedArray.recycle();
		
		// display options with the themed default logo as placeholder images
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(defaultLogoId)
		.showImageForEmptyUri(defaultLogoId)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
	}
	
	/**
	 * Called on reuse so the same grid and adapter show another slice; notifyDataSetChanged makes
	 * the grid ask again for its count and cells.
	 */
	public void setRow(int row)
	{
		this.row = row;
		super.notifyDataSetChanged();
	}
	// three products per row; the last row holds the remainder
	@Override
	public int getCount() {
		if (null==productInfoList||null==productInfoList.getProductItems()
				||0==productInfoList.getProductItems().size()) {
			return 0;
		}
		if (productInfoList.getProductItems().size()<3) {
			return productInfoList.getProductItems().size();
		}
		// Example with 7 items: the remainder is 1, so row 2 (7/3) gets 1 cell and rows 0 and 1
		// get 3. With 6 items the remainder is 0 and every row gets 3; with 2 items any row gets
		// 2.
		int reminder = productInfoList.getProductItems().size()%3;
		if (productInfoList.getProductItems().size()>=3&&0<reminder&&
					row==productInfoList.getProductItems().size()/3) {
			return productInfoList.getProductItems().size()%3;
		}
		
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Maps the cell to list index row*3+position, for example row 2, cell 0 to index 6; an
		// index at or past the list size yields null rather than an exception.
		return (null!=productInfoList&&null!=productInfoList.getProductItems())?
				((row*3+position)<productInfoList.getProductItems().size()?productInfoList.getProductItems().get(row*3+position):null)
				:null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductGridViewHolder viewHolder = new ProductGridViewHolder();
		if (convertView==null) {
			convertView = inflater.inflate(R.layout.product_xgridview_item, parent,false);
			viewHolder.image    =  (ImageView)convertView.findViewById(R.id.product_image);
			viewHolder.titleView = (ScrollForeverTextView)convertView.findViewById(R.id.product_title);
			viewHolder.h5UrlView = (ScrollForeverTextView)convertView.findViewById(R.id.product_h5url);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ProductGridViewHolder)convertView.getTag();
		}
		
		ProductInfoList.ProductInfo productItem =  (ProductInfoList.ProductInfo)getItem(position);
		if (null != productItem) {
			imageLoader.displayImage(productItem.getLogoUrl(),viewHolder.image,imageOptions);
			viewHolder.titleView.setText(productItem.getProductName());
			viewHolder.h5UrlView.setText(productItem.getProductUrl());
		}
		return convertView;
	}
	/**
	 * Public because ProductListAdapter's click handler casts a tapped cell's tag to this type to
	 * read the URL text.
	 */
	public class ProductGridViewHolder
	{
		 public ImageView image;
		 public ScrollForeverTextView titleView;
		 public ScrollForeverTextView h5UrlView;
	}
}
