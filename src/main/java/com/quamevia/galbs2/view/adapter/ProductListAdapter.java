/*
 * Lays out products as a list whose rows each hold an XGridView. Every row's grid is driven by a
 * ProductGridRowAdapter that shares the same product list and differs only in its row index. A
 * recycled row keeps its grid and adapter, which setRow points at the new row. This adapter is
 * also the item click listener of every grid: a tap opens ProductVebViewAcitivity with the tapped
 * product's URL.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.ProductInfoList;
import com.quamevia.galbs2.view.XGridView;
import com.quamevia.galbs2.view.activity.ProductVebViewAcitivity;

public class ProductListAdapter extends ImageLoadAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater inflater;
	private ProductInfoList productInfoList ;
	public ProductListAdapter(Context context,ProductInfoList productInfoList){
		super(context);
		this.context = context;
		this.productInfoList = productInfoList;
		inflater = LayoutInflater.from(context);
	}
	// one row per three products
	@Override
	public int getCount() {
		if (null == productInfoList||null==productInfoList.getProductItems()
				||0==productInfoList.getProductItems().size()) {
			return 0;
		}else {
			// Rounds up: 6 items give 2 rows, while 7 items give 3 rows, the last holding one
			// product.
			if (0==productInfoList.getProductItems().size()%3) {
				return productInfoList.getProductItems().size()/3;
			}
			else {
				return productInfoList.getProductItems().size()/3+1;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		// Rows have no single backing object; the products are reached through each row's inner
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.product_xlistview_item, parent,false);
			XGridView gridView = (XGridView)convertView.findViewById(R.id.product_xlistview_item_xgridview);
			gridView.setAdapter(new ProductGridRowAdapter(context,position,productInfoList));
			gridView.setOnItemClickListener(this);
			// The grid is kept as the row's tag so a reused row can reach its adapter without
			// another lookup.
			convertView.setTag(gridView);
		}else {
			XGridView gridView = (XGridView)convertView.getTag();
			((ProductGridRowAdapter)gridView.getAdapter()).setRow(position);
		}
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this.context, ProductVebViewAcitivity.class);
		// The URL is read back from the text shown in the tapped cell, through the holder that
		// ProductGridRowAdapter put on its tag, and passed under the key "h5url".
		intent.putExtra("h5url", ((ProductGridRowAdapter.ProductGridViewHolder)view.getTag()).h5UrlView.getText().toString());
		context.startActivity(intent);
	}
}
