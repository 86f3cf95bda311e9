/*
 * Builds a product page from up to three fragments: product attributes, a pay package section and
 * a recommendation list built with argument 2. Each one is looked up by tag first, so a restored
 * instance is reused rather than added twice.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;

public class MyGalbsActivity extends BaseSwipeBackActivity {

	private FragmentManager fragmentManager = null;
	private ProductAttributeFragment attributeFragment = null;
	private PayPackageFragment payFragment = null;
	private ProductListFragment recommendFragment = null;

	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	private Context context;

	private void applyExistTitle() {
		context = this;
	}

	private void setupFragments() {
		fragmentManager = getSupportFragmentManager();

		attributeFragment = (ProductAttributeFragment) fragmentManager.findFragmentByTag("product_attribute");
		if (attributeFragment == null) {
			attributeFragment = new ProductAttributeFragment();
			fragmentManager.beginTransaction().add(R.id.product_attribute_fragment, attributeFragment, "product_attribute").commitAllowingStateLoss();
		}

		PupilInfo info = pupilDao.getCurrPupil();
		// The pay section is added only when the current pupil's validity or authorization flag is
		// anything other than 1, for example validity 1 with authorization 0.
		if (info.getBIsValidity() != 1 || info.getAuthorization() != 1) {
			payFragment = (PayPackageFragment) fragmentManager.findFragmentByTag("product_pay");
			if (payFragment == null) {
				payFragment = new PayPackageFragment();
				fragmentManager.beginTransaction().add(R.id.product_pay_fragment, payFragment, "product_pay").commitAllowingStateLoss();
			}
		}

		// Uses the same tag as MoreProductActivity, but each activity has its own fragment
		// manager, so the two do not collide.
		recommendFragment = (ProductListFragment) fragmentManager.findFragmentByTag("product_suoluo");
		if (recommendFragment == null) {
			recommendFragment = (ProductListFragment) ProductListFragment.newInstance(2);
			fragmentManager.beginTransaction().add(R.id.product_recommend_fragment, recommendFragment, "product_suoluo").commitAllowingStateLoss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_galbs);
		applyExistTitle();
		setupFragments();
	}
}
