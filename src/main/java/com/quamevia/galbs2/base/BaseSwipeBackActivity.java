/*
 * Extends BaseActivity with a custom action bar holding back, title and operation views, and a
 * swipe-back layout run by SwipeBackHelper. onCreate switches to the title mode, builds the bar
 * and creates the helper, onPostCreate attaches it, and view lookups that miss fall back to the
 * helper.
 */
package com.quamevia.galbs2.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.swipeback.SwipeBackHelper;
import com.quamevia.galbs2.swipeback.SwipeBackLayout;
import com.quamevia.galbs2.utils.AppEnums;

public abstract class BaseSwipeBackActivity extends BaseActivity  {

	private SwipeBackHelper swipeBackPage;

	protected TextView operationText;
	protected TextView titleView;

	protected ActionBar actionBar;


	protected void setTitleText(String str) {
		// titleView stays null when initActionBar found no action bar, so this then does nothing.
		if(null!=titleView){
			titleView.setText(str);
		}

	}

	public void setGestureEnabled(boolean gestureEnabled){
		this.getSwipeBackLayout().setEnableGesture(gestureEnabled);
	}

	protected void setTitleResource(int resId) {
		if(null!=titleView){
			titleView.setText(resId);
		}
	}

	/**
	 * Requires onCreate to have created swipeBackPage; setGestureEnabled depends on this too.
	 */
	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackPage.getSwipeBackLayout();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// swipeBackPage is null until onCreate creates it, so earlier lookups search only the
		// regular hierarchy.
		if (v == null && swipeBackPage != null)
			return swipeBackPage.findSwipeViewById(id);
		return v;
	}

	private void applyExistTitle() {
		((GalbsApplication)getApplication()).applyTheme(AppEnums.TitleMode.ExistTitle, this);
	}

	protected boolean initActionBar() {
		actionBar=this.getActionBar();
		// With no action bar in the current theme, the title and operation views are left null.
		if (actionBar == null) {
			return false;
		}

		actionBar.setDisplayHomeAsUpEnabled(true);


        // setDisplayOptions replaces the whole option set, so the home-as-up flag set above is
        // cleared and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.top_action_bar);

       View localView = actionBar.getCustomView();

		operationText = (TextView) localView.findViewById(R.id.headBar_operation);
		titleView=(TextView)localView.findViewById(R.id.headBar_title);
		titleView.setText(getTitle());

		localView.findViewById(R.id.headBar_back).setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHeadBackClick();
				finish();
			}
		});

		return true;

	}


	protected void onHeadBackClick() {};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack.pushActivity(this);
		// Runs after BaseActivity.onCreate applied NoTitle, so ExistTitle is the last mode passed
		// to applyTheme before initActionBar looks for the bar.
		applyExistTitle();
		initActionBar();
		swipeBackPage = new SwipeBackHelper(this);
		swipeBackPage.initSwipeLayout();
		GalbsApplication.initCloud(getApplicationContext());
	}



	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// By onPostCreate every onCreate in the chain, subclasses included, has returned.
		swipeBackPage.attachToActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.getInstance().popActivity(this);
	}

}
