package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;

/**
 * Shows a product's or its maker's web page: the address comes in the "h5url" extra
 * (ProductAttributeFragment, ProductListAdapter).
 */
public class ProductVebViewAcitivity extends BaseSwipeBackActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_web_activity);
		webView = (WebView) findViewById(R.id.product_web_view);
		// links the page opens stay in this view
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("h5url"));
	}
}
