/*
 * Shows PayPackage entries as rows with a discounted price per period, a struck-through original
 * price and two optional labels. getView reuses the PackageHolder kept in the row's tag and reads
 * the package at the given position from the list passed in.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.PayPackageInfo.PayPackage;

import java.util.List;

/**
 * 类说明 :class for bind data
 */
public class PayPackageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PayPackage> payPackages;
	private Context context;
	
	public PayPackageAdapter(Context context, List<PayPackage> payAccountEntities){
		this.context = context;
		this.payPackages = payAccountEntities;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Returns null for a null list or a position past the end, for example 3 in a list of 3;
	 * callers must pass a non-negative position.
	 */
	public PayPackage getPayPackage(int position){
		if(payPackages == null || position >= payPackages.size()){
			return null;
		}
		return payPackages.get(position);
	}

	@Override
	public int getCount() {
		// Unlike getPayPackage, this needs a non-null list.
		return payPackages.size();
	}

	@Override
	public Object getItem(int pos) {
		return getPayPackage(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		PackageHolder holder = null;
		if(view == null){
			holder = new PackageHolder();
			view = inflater.inflate(R.layout.pay_list_item, parent, false);
			holder.discountPriceView = (TextView) view.findViewById(R.id.TV_discount_price);
			holder.originPriceView = (TextView)view.findViewById(R.id.TV_Price);
			holder.featureView = (TextView)view.findViewById(R.id.TV_feature);
			holder.describeView = (TextView)view.findViewById(R.id.TV_describe);
			holder.goIcon = (ImageView)view.findViewById(R.id.IV_GO);
			view.setTag(holder);
			
		}else{
			holder = (PackageHolder) view.getTag();
		}
		
		PayPackage payPackage = payPackages.get(pos);
		// cusType 1 adds the year label and 2 the month label, and any other value leaves the unit
		// empty. For example, actPrice 30, cusCount 1 and type 2 read as 30, the money label, /1,
		// then the month label.
		String countUnit = "";
		if(payPackage.getCusType() == 1){
			countUnit = context.getString(R.string.year);
		}
		
		if(payPackage.getCusType() == 2){
			countUnit = context.getString(R.string.month);
		}
		
		holder.discountPriceView.setText(payPackage.getActPrice() + context.getString(R.string.momeny_unit) + "/"+ payPackage.getCusCount() + countUnit);
		holder.originPriceView.setText(payPackage.getOriPrice() + context.getString(R.string.momeny_unit));
		// setFlags replaces the paint's whole flag set with strike-through alone.
		holder.originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		// packageIcon and feature must be non-null; an empty one hides its view but keeps its
		// space in the layout.
		if(payPackage.getPackageIcon().equals("")){
			holder.featureView.setVisibility(View.INVISIBLE);
		}else{
			holder.featureView.setText(payPackage.getPackageIcon());
		}
		
		if(payPackage.getFeature().equals("")){
			holder.describeView.setVisibility(View.INVISIBLE);
		}else{
			holder.describeView.setText(payPackage.getFeature());
		}
		
		return view;
	}
	
	/**
	 * Views looked up once per inflated row and kept in its tag.
	 */
	private static final class PackageHolder{
		TextView discountPriceView;
		TextView originPriceView;
		TextView featureView;
		TextView describeView;
		ImageView goIcon;
	}

	
}
