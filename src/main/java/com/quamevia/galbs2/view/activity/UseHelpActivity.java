/*
 * Shows the use-help screen inside a swipe-back activity; all of its content comes from the
 * layout.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;

/**
 * 使用帮助页面
 */
public class UseHelpActivity extends BaseSwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_help);
		TextView txt = (TextView) findViewById(R.id.help_txt);
	}

}
