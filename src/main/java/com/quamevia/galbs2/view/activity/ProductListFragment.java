/*
 * Shows a paged product list of one of two types, chosen through newInstance: type 1 sends
 * PRODUCT_LIST_QUERY and type 2 sends FIRMPRODUCT_LIST_QUERY. Pull-to-refresh and load-more
 * callbacks from XListView both lead to loadProducts, which posts the page number. Page 1 replaces
 * productList, and any later page appends its items to it. currentPage and lastPage decide whether
 * load-more sends a request, and an empty page rolls currentPage back so the same page is asked
 * for again. After each response with state 1, the merged list is saved through ObjectStore under
 * a file name prefixed with the account.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.ProductInfoList;
import com.quamevia.galbs2.request.DualCodePacket;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.request.ProtocolConstants.ModuleType;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.XListView;
import com.quamevia.galbs2.view.XListView.XListViewListener;
import com.quamevia.galbs2.view.adapter.ProductListAdapter;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.ObjectStore;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.AppConstants;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.SettingsStore;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ProductListFragment extends Fragment implements XListViewListener {
	/**
	 * listType and cacheFile are read from the arguments set by newInstance, so every instance
	 * keeps its own values.
	 */
	private int listType;

	private View rootView;
	private XListView listView;
	private ProductListAdapter adapter;

	private Context activity;
	/**
	 * Static, so every instance shares it; getCacheFileName reads the account from it.
	 */
	private static SettingsStore storage = SettingsStore.getInstance();
	/**
	 * Set only by onRefresh, so stopLoading shows no refresh time until the first pull-to-refresh.
	 */
	private Date refreshTime;

	private ProductInfoList productList;

	/**
	 * Page most recently asked for; lastPage is the highest page onLoadMore may request. Starting
	 * at 1 and 2 lets the first load-more ask for page 2.
	 */
	private int currentPage = 1;
	private int lastPage = 2;

	/**
	 * This must run before the view is created, because it stores the list type from which onCreate
	 * sets the list type and the cache file name that loadProducts uses.
	 */
	public static final Fragment newInstance(int listType) {
		ProductListFragment f = new ProductListFragment();
		Bundle args = new Bundle();
		args.putInt("listType", listType);
		f.setArguments(args);
		return f;
	}

	/**
	 * Each early exit that has a list on screen calls stopLoading, so the pull indicators are
	 * closed.
	 */
	private void loadProducts(int listType, final int page) {
		NetworkStatus netWork = new NetworkStatus(activity);
		if (!(netWork.isConnected() || netWork.isAvailable())) {
			ToastUtils.showToastWithDuration(activity,
					getString(R.string.network_exception), Toast.LENGTH_SHORT);
			stopLoading();
			return;
		}

		RequestInfo protocolHead = null;
		if (listType == 1) {
			protocolHead = new RequestInfo(
					activity,
					ModuleType.USER_MANAGER,
					Command.PRODUCT_LIST_QUERY);
		} else if (listType == 2) {
			protocolHead = new RequestInfo(
					activity,
					ModuleType.USER_MANAGER,
					Command.FIRMPRODUCT_LIST_QUERY);
		}
		if (protocolHead == null) {
			ToastUtils.showToastWithDuration(activity,
					"protocolHead=null", Toast.LENGTH_SHORT);
			return;
		}
		// Carries the requested page and a fixed second code of 9 together with the header.
		DualCodePacket body = new DualCodePacket(
				page, 9,
				protocolHead);
		byte[] buf = body.newWriter().toByteArray();
		ByteArrayEntity postStream = new ByteArrayEntity(buf);
		HttpHelper.post(activity, activity.getResources().getString(R.string.url_user_manager),
				postStream, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						// Rolls back only if no newer request has moved currentPage, so the next
						// load-more asks for the same page; page 1 is never rolled back. Example:
						// load-more to page 3 fails, and currentPage goes from 3 to 2.
						if (page > 1 && currentPage == page) {
							currentPage = page - 1;
						}
						stopLoading();
						ErrorCodeHandler.showErrorToast(activity,
								"ProductSuoLuoFragment",
								-555);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (!TextUtils.isEmpty(responseString)) {
							try {
								ProductInfoList result = GsonHelper
										.fromJson(
												responseString,
												ProductInfoList.class);
								int status = result.getState();
								if (status == 1) {
									// Replacing the list also drops the adapter, so showList
									// builds a new one over the new object. Non-empty page 1 gives
									// lastPage 2. Empty page 1 gives currentPage 0 and lastPage 1,
									// so the next onLoadMore raises currentPage to 1, which is not
									// above 1, and requests page 1 again.
									if (page == 1) {
										productList = result;
										adapter = null;
										if (result.getProductItems() != null
												&& result.getProductItems()
														.size() > 0) {
											lastPage = page + 1;
										} else {
											currentPage = page - 1;
											lastPage = page;
										}
									} else {
										// Appends into the productList left by page 1 and keeps
										// the adapter, so showList only notifies it. Example: an
										// empty page 3 sets currentPage 2 and lastPage 3, and the
										// next load-more requests page 3 again.
										if (result.getProductItems() != null
												&& result.getProductItems()
														.size() > 0) {
											productList.setState(result
													.getState());
											productList.setServerTime(result
													.getServerTime());
											productList.getProductItems()
													.addAll(result
															.getProductItems());
											lastPage = page + 1;
										} else {
											currentPage = page - 1;
											lastPage = page;
										}
									}
									showList();
									// Saved after every response with state 1, including empty
									// pages, under the per-account name from onCreate.
									ObjectStore.saveObject(activity,
											productList, cacheFile);
								} else {
									stopLoading();
									ErrorCodeHandler.showErrorToast(activity,
											"ProductSuoLuoFragment",
											status);
								}
							} catch (Exception e) {
								stopLoading();
								e.printStackTrace();
							}
						} else {
							stopLoading();
						}
					};
				});
	}

	private String cacheFile;

	/**
	 * Any type other than 1 or 2 falls back to the type 1 name; the account prefix keeps the
	 * caches of different accounts apart.
	 */
	private static String getCacheFileName(int listType) {
		if (listType == 1) {
			return storage.getAccount() + "moreProductParcel.dat";
		} else if (listType == 2) {
			return storage.getAccount() + "relatedProductParcel.dat";
		}
		return storage.getAccount() + "moreProductParcel.dat";
	}

	private void loadFirstPage() {
		loadProducts(listType, 1);
	}

	private void initListView() {
		listView = (XListView) rootView.findViewById(R.id.product_xlistview);
		listView.setPullLoadEnable(true);// 开启上拉加载
		listView.setPullRefreshEnable(true);// 开启刷新
		listView.setXListViewListener(this);
	}

	private void showList() {
		if (adapter == null) {
			adapter = new ProductListAdapter(activity,
					productList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		stopLoading();
	}

	/**
	 * Ends both the refresh and the load-more indicators, whichever one started, and updates the
	 * shown time only once a refresh has set refreshTime.
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		if (refreshTime != null) {
			listView.setRefreshTime(AppConstants.dateTimeFormat
					.format(refreshTime));
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1 and turns pull-load back on.
		currentPage = 1;
		refreshTime = new Date();
		listView.setPullLoadEnable(true);
		loadProducts(listType, currentPage);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the check, so reaching lastPage itself still sends a request;
		// past it, only the indicator is stopped.
		currentPage++;
		if (currentPage <= lastPage) {
			loadProducts(listType, currentPage);
		} else {
			stopLoading();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments listType stays 0, which matches neither query, so loadProducts shows a
		// toast and sends nothing.
		if (getArguments() != null) {
			listType = getArguments().getInt("listType");
			cacheFile = getCacheFileName(listType);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_suoluo_product, container, false);
		// Must be set before initListView and loadFirstPage, because loadProducts uses it for the
		// network check, the toasts and the request.
		activity = getActivity();

		initListView();
		// Runs on every view creation, so a recreated view reloads page 1 instead of reusing
		// productList.
		loadFirstPage();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
