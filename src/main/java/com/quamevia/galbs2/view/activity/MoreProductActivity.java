package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.m;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;

public class MoreProductActivity extends BaseSwipeBackActivity {

	private m fragmentManager = null;
	private ProductListFragment recommendFragment = null;
	private Context context;

	private void applyExistTitle() {
		context = this;
	}

	private void setupFragments() {
		fragmentManager = e();
		// Argument 1 picks this screen's product list variant; the tag is shared with
		// MyGalbsActivity.
		recommendFragment = (ProductListFragment) ProductListFragment.newInstance(1);
		fragmentManager.a().a(R.id.product_recommend_fragment, recommendFragment, "product_suoluo").c();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_product);
		applyExistTitle();
		setupFragments();
	}
}
