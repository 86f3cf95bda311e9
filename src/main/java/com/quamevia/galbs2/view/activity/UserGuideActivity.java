/*
 * Shows five intro pages in a ViewPager and closes the activity when the user starts dragging on
 * the last page. onCreate applies the no-title theme before setContentView. It then builds the
 * pages, finds the pager, and attaches the adapter and listener in that order, because each step
 * uses the previous step's result. currentPage is written by onPageSelected and read by
 * onPageScrollStateChanged.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.view.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Desc: 用户引导页。 <br>
 * 
 */
public class UserGuideActivity extends Activity {
	private static final String TAG = GuideActivity.class.getSimpleName();
	// 初始页
	private final int initialPage = 1;
	// 当前页
	private int currentPage = 0;
	private List<View> pages = new ArrayList<View>();
	private ViewPager viewPager;
	private LayoutInflater inflater;

	private void initPages() {
		inflater = LayoutInflater.from(this);
		// Pages are inflated with no parent, and the adapter hands them to the pager in this
		// order.
		pages.add(inflater.inflate(R.layout.pager01, null));
		pages.add(inflater.inflate(R.layout.pager02, null));
		pages.add(inflater.inflate(R.layout.pager03, null));
		pages.add(inflater.inflate(R.layout.pager04, null));
		pages.add(inflater.inflate(R.layout.pager05, null));
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	private void initAdapter() {
		ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(initialPage - 1);
		viewPager.setVisibility(View.VISIBLE);
	}

	private void setTitleStyle() {
		((GalbsApplication) getApplication()).applyTheme(AppEnums.TitleMode.NoTitle, this);
	}

	private void setPageListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is ViewPager's dragging state. On the last page, index 4 of 5, any drag
				// closes the activity, including a drag back toward page 4.
				if (state == 1) {
					// 滑到最后一页时
					if (currentPage == pages.size() - 1) {
						finish();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Tracks the settled page so the drag check knows whether the user is on the last
				// one.
				currentPage = position;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleStyle();
		setContentView(R.layout.activity_guide);
		initPages();
		initViewPager();
		initAdapter();
		setPageListener();
	}
}
