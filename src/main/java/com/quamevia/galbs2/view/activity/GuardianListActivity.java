/*
 * Fetches the guardian list from the user-manager server, shows it sorted in a list, and mirrors
 * it into the global app config's guardianItems. onCreate builds the views and image options, and
 * each onResume calls requestGuardians. On success, requestGuardians replaces the guardians field,
 * rebuilds the adapter and refreshes the add hint. The guardians field is what onItemClick and the
 * add button pass to the detail and add screens, so both see the list from the latest successful
 * response. The static loadGuardians sends the same query without touching any view and updates
 * only the global config.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.GsonHelper;
import com.quamevia.commons.util.NetworkStatus;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.request.ContentPacket;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.Marker2;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.adapter.GuardianAdapter;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 监护人
 *
 */
public class GuardianListActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {

	private static String TAG = "GuardianListActivity";
	public static String EXTRA_GUARDIAN_DETAIL = "guardianDetail";
	public static String EXTRA_GUARDIAN_NUM = "guardianNum";

	private Context context;

	private ListView listView;
	private TextView countView;
	private DisplayImageOptions displayOptions;
	private int defaultIcon;
	/**
	 * Set only in requestGuardians' success callback. It is null until the first successful
	 * response and is kept as the adapter's backing list, in sorted order.
	 */
	private List<GuardianEntity> guardians;
	/**
	 * 图片加载器
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SettingsStore settings = SettingsStore.getInstance();

	public static GuardianAdapter adapter;
	public LayoutInflater inflater;
	private View rootView;

	/**
	 * 获取监护人
	 * @param context
	 */
	public static void loadGuardians(final Context context) {
		NetworkStatus networkStatus = new NetworkStatus(context);
		// With neither mobile data nor Wi-Fi connected, shows a network toast and sends nothing.
		if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
			ToastUtils.showToastWithDuration(context,context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}

		RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.GUARDIAN_LIST_QUERY);
		// The query has no payload; the empty string is still wrapped in a ContentPacket together
		// with the RequestInfo before being serialised to bytes.
		String data = "";
		ContentPacket packet = new ContentPacket(data, requestInfo);
		byte[] content = packet.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(content);

		HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				// Transport failures and, below, parse exceptions both report the fixed code -555
				// through ErrorCodeHandler.
				ErrorCodeHandler.showErrorToast(context,  TAG, -555);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,	String response) {

				// An empty body is dropped silently, with no toast.
				if (TextUtils.isEmpty(response)) {
					return;
				}
				try {
					QueryGuardianResponseInfo qr = GsonHelper.fromJson(response, QueryGuardianResponseInfo.class);
					int state = qr.getState();
					// Only state 1 counts as success; any other state is passed to
					// ErrorCodeHandler as the error code.
					if (state == 1) {
						List<GuardianEntity> lstTmp = qr.getGuardianList();

						// guardianItems is cleared and refilled only when the config, its list and
						// the response list all exist, so it mirrors the server list without
						// duplicates; otherwise the old entries stay.
						if (GalbsAllData.getAppConfig()!=null && GalbsAllData.getAppConfig().guardianItems!=null && lstTmp != null) {
							GalbsAllData.getAppConfig().guardianItems.clear();
							for (int i = 0; i < lstTmp.size(); i++) {
								AppConfigration tmpGuardian = new AppConfigration();
								AppConfigration.JsonGuardian JsonV = tmpGuardian.new JsonGuardian();
								JsonV.guardian = lstTmp.get(i).getPhone();
								JsonV.guardian_Time = lstTmp.get(i).getServerTime();
								JsonV.isMain = lstTmp.get(i).getIsMain();

								GalbsAllData.getAppConfig().guardianItems.add(JsonV);
							}
							Activity_login.checkMainGuardian(GalbsAllData.getAppConfig().guardianItems); // 检查主监护人

						}
					} else {
						ErrorCodeHandler.showErrorToast(context,  TAG, state);
					}
				} catch (Exception e) {						
					e.printStackTrace();
					ErrorCodeHandler.showErrorToast(context,  TAG, -555);
				}
			}
		});
	}

	/**
	 * Resolves the themed default guardian icon to a resource id, falling back to ic_launcher when
	 * the theme sets none. It must run before displayOptions is built in onCreate.
	 */
	private void readDefaultIcon() {
		TypedArray guardianIcon = obtainStyledAttributes(new int[] { R.attr.call_center_personal_open_icon });
		defaultIcon = guardianIcon.getResourceId(0, R.drawable.ic_launcher);
		guardianIcon.recycle();
	}

	/**
	 * Shows the add button and how many more guardians can be added out of 12. No list or an empty
	 * list shows 12, and a main guardian with 5 guardians sees 12 - 5 = 7. A non-main guardian, or
	 * a list of 12 or more, hides both the button and the count.
	 */
	private void updateAddHint() {
		if (guardians == null) {
			operationText.setVisibility(View.VISIBLE);
			countView.setVisibility(View.VISIBLE);
			String strDefaultValue = String.format(getString(R.string.count_of_also_add_guardian), "12");
			countView.setText(strDefaultValue);
			return;
		}
		
		int count = guardians.size();
		if(count == 0){
			operationText.setVisibility(View.VISIBLE);
			countView.setVisibility(View.VISIBLE);
			String strDefaultValue = String.format(getString(R.string.count_of_also_add_guardian), "12");
			countView.setText(strDefaultValue);
			return;
		}

		if (settings.isMainGuardian() && count < 12) {
			operationText.setVisibility(View.VISIBLE);
			countView.setVisibility(View.VISIBLE);
			count = 12 - count;
			String strValue = String.format(getString(R.string.count_of_also_add_guardian), count + "");
			countView.setText(strValue);
			return;
		}
		// INVISIBLE keeps the button's space in the layout, while GONE removes the count view from
		// it.
		operationText.setVisibility(View.INVISIBLE);
		countView.setVisibility(View.GONE);
	}

	private void setAddClickListener() {
		operationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SetGuardianActivity.class);
				// Passes the current list, which is still null before the first successful
				// response, to the add screen.
				intent.putExtra("guardian_list", (Serializable) guardians);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs on every onResume, so the list reloads whenever the user comes back from the add or
	 * detail screens.
	 */
	private void requestGuardians() {
		NetworkStatus networkStatus = new NetworkStatus(context);
		if (!networkStatus.isMobileConnected() && !networkStatus.isWifiConnected()) {
			ToastUtils.showToastWithDuration(context,getString(R.string.network_exception), Toast.LENGTH_SHORT);
			return;
		}

		RequestInfo requestInfo = new RequestInfo(context, ProtocolConstants.ModuleType.USER_MANAGER, ProtocolConstants.Command.GUARDIAN_LIST_QUERY);
		String data = "";
		ContentPacket packet = new ContentPacket(data, requestInfo);
		byte[] content = packet.newWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(content);

		HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				ErrorCodeHandler.showErrorToast(context,  TAG, -555);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,	String response) {

				if (TextUtils.isEmpty(response)) {
					return;
				}
				try {
					QueryGuardianResponseInfo qr = GsonHelper.fromJson(response, QueryGuardianResponseInfo.class);
					int state = qr.getState();

					if (state == 1) {
						// Replaces the shown list; a null list from the server clears the adapter
						// below.
						guardians = qr.getGuardianList();
						
						// Copies more fields than loadGuardians does (short number, head URL,
						// nickname), so here the global config gets the full entries.
						if (GalbsAllData.getAppConfig()!=null && GalbsAllData.getAppConfig().guardianItems!=null && guardians != null) {
							GalbsAllData.getAppConfig().guardianItems.clear();
							AppConfigration.JsonGuardian JsonV;
							AppConfigration tmpGuardian = new AppConfigration();
							for (int i = 0; i < guardians.size(); i++) {	
								JsonV = tmpGuardian.new JsonGuardian();
								JsonV.guardian = guardians.get(i).getPhone();
								JsonV.guardian_Time = guardians.get(i).getServerTime();
								JsonV.isMain = guardians.get(i).getIsMain();
								JsonV.cornet = guardians.get(i).getCornet();
								JsonV.headUrl = guardians.get(i).getHeadUrl();
								JsonV.nickName = guardians.get(i).getNickName();
								// 更新内置监护人ArrayList
								GalbsAllData.getAppConfig().guardianItems.add(JsonV);
							}
							Activity_login.checkMainGuardian(GalbsAllData.getAppConfig().guardianItems); // 检查主监护人							
						}
						
						if (guardians!=null) {
							// The sort happens after the copy above, so guardianItems keeps server
							// order while the list shows sorted order. The adapter receives this
							// same list object.
							Collections.sort(guardians);
							adapter = new GuardianAdapter(context, guardians, imageLoader, displayOptions, new Marker2() {
							});
							listView.setAdapter(adapter);
						} else {
							listView.setAdapter(null);
						}
						// Also runs when the list is null, in which case the hint falls back to
						// 12.
						updateAddHint();
					} else {
						ErrorCodeHandler.showErrorToast(context,  TAG, state);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorCodeHandler.showErrorToast(context,  TAG, -555);
				}
			}
		});
	}

	/**
	 * Inflates the layout by hand so onCreate can pass rootView to setContentView. operationText,
	 * the add button, is inherited rather than found in this layout.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.activity_guardian_list, null);
		listView = (ListView) rootView.findViewById(R.id.activity_guardian_list);
		listView.setOnItemClickListener(this);
		countView = (TextView) rootView.findViewById(R.id.could_add_guardian_count);
		operationText.setBackgroundResource(R.drawable.add_guardian_selector);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		readDefaultIcon();
		// Images are cached neither in memory nor on disk, and the themed icon is shown while
		// loading and for empty URLs.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultIcon).showImageForEmptyUri(defaultIcon).cacheInMemory(false).cacheOnDisk(false).build();
		initViews();
		// initViews must run first because it creates rootView.
		setContentView(rootView);
		setAddClickListener();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// Indexes guardians by list position, which matches the adapter because both use the same
		// sorted list.
		intent.putExtra(EXTRA_GUARDIAN_DETAIL, guardians.get(position));
		intent.putExtra(EXTRA_GUARDIAN_NUM, guardians.size());
		intent.setClass(this, GuardianDetailActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		requestGuardians();
	}
}
