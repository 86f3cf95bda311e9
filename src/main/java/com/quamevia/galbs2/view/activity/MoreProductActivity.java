/*
 * Shows a product recommendation list by placing a ProductListFragment, built with argument 1,
 * into its layout.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;

public class MoreProductActivity extends BaseSwipeBackActivity {

	private FragmentManager fragmentManager = null;
	private ProductListFragment recommendFragment = null;
	private Context context;

	private void applyExistTitle() {
		context = this;
	}

	private void setupFragments() {
		fragmentManager = getSupportFragmentManager();
		// Looking the fragment up by tag first reuses the one the fragment manager restored after
		// recreation, instead of adding a second copy.
		recommendFragment = (ProductListFragment) fragmentManager.findFragmentByTag("product_suoluo");
		if (recommendFragment == null) {
			recommendFragment = (ProductListFragment) ProductListFragment.newInstance(1);
			fragmentManager.beginTransaction().add(R.id.product_recommend_fragment, recommendFragment, "product_suoluo").commitAllowingStateLoss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_product);
		applyExistTitle();
		setupFragments();
	}
}
