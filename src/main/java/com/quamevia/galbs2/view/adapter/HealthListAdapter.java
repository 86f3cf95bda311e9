/*
 * Builds a fixed three-row list of health categories (steps, blood, temperature), each row showing
 * a themed icon, a title, the last update time and a status line. For each row, getView looks up
 * the record of data type 1, 2 or 3, first in the response and then in a per-account cache file.
 * bindInfo then formats that record through statusText and statusColor. The shared configuration
 * from GalbsAllData decides whether each row is enabled and opens its detail activity on click;
 * with no configuration loaded, every row is enabled. Row views are reused through a holder kept
 * as the view tag.
 */
package com.quamevia.galbs2.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquiryHealthDataResp;
import com.quamevia.galbs2.entity.InquiryHealthDataResp.HealthDataInfo;
import com.quamevia.galbs2.utils.FileCacheUtils;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.activity.ActivityBlood;
import com.quamevia.galbs2.view.activity.ActivityPedometer;
import com.quamevia.galbs2.view.activity.ActivityTemperature;

import java.io.IOException;

public class HealthListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private Context context = null;
	private int pedometerIcon;
	private int bloodIcon;
	private int temperatureIcon;
	/**
	 * Row positions are 0, 1 and 2 and must stay in step with getCount returning 3.
	 */
	private final int positionPedometer = 0;
	private final int positionBlood = positionPedometer + 1;
	private final int positionTemperature = positionBlood + 1;
	/**
	 * May be null, in which case every row is read from the local cache.
	 */
	private InquiryHealthDataResp healthData = null;

	public HealthListAdapter(Context context, InquiryHealthDataResp healthData) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.healthData = healthData;
		// The TypedArray indexes follow this attribute order, so 0, 1 and 2 are the pedometer,
		// blood and temperature icons. Each one falls back to a bundled drawable when the theme
		// leaves it unset.
		TypedArray a = context.obtainStyledAttributes(new int[] {
				R.attr.health_run_count_picture,
				R.attr.health_blood_measurement_picture,
				R.attr.health_temperature_measurement_picture });
		pedometerIcon = a.getResourceId(0, R.drawable.pedometer_icon);
		bloodIcon = a.getResourceId(1, R.drawable.test_picture_blood_icon);
		temperatureIcon = a.getResourceId(2, R.drawable.temperature_icon);
		// Only the resource ids are kept, so the array can be recycled right away.
		a.recycle();
	}

	// Falls back to the locally cached data when the response has no entry of this type
	private InquiryHealthDataResp.HealthDataInfo findInfoByType(int type) {
		// Linear scan that returns the first item whose data type matches, so with duplicate types
		// the earliest entry wins. Calling size() means getItems() must be non-null whenever
		// healthData is.
		InquiryHealthDataResp.HealthDataInfo info = null;
		if (healthData != null) {
			int size = healthData.getItems().size();
			for (int i = 0; i < size; i++) {
				if (healthData.getItems().get(i).getDataType() == type) {
					info = healthData.getItems().get(i);
					return info;
				}
			}
		}

		return loadLocalInfo(type);
	}

	/**
	 * Status 1, 2 and 3 map to normal, high-side and low-side text; any other status, or a null
	 * record, gives an empty string.
	 */
	private String statusText(HealthDataInfo info) {
		String status = "";
		if (info != null) {
			switch (info.getStatus()) {
			case 1:
				status = context.getString(R.string.normal);
				break;
			case 2:
				status = context.getString(R.string.high_side);
				break;
			case 3:
				status = context.getString(R.string.low_side);
				break;
			default:
				break;
			}
		}
		return status;
	}

	/**
	 * The date view gets the "last update:" label followed by the record time. For data type 1 the
	 * status text is replaced by the value cut to an int plus the step unit, shown in grey; for
	 * example, a value of 1234.7 shows "1234" and the step string. A null record leaves only the
	 * label and colon, with blank grey info.
	 */
	private void bindInfo(TextView date, TextView info,
			HealthDataInfo healthDataInfo) {
		if (healthDataInfo != null) {
			date.setText(context.getString(R.string.last_update) + ":"
					+ healthDataInfo.getTime());

			String status = statusText(healthDataInfo);
			int color = statusColor(healthDataInfo);
			if (healthDataInfo.getDataType() == 1) {
				status = String.valueOf((int) healthDataInfo.getValue())
						+ context.getString(R.string.step);

				color = R.color.grey;
			}

			info.setText(status);
			// color holds a color resource id and is resolved to an actual color only here.
			info.setTextColor(context.getResources().getColor(color));

		} else {
			date.setText(context.getString(R.string.last_update) + ":");
			info.setText("");
			info.setTextColor(context.getResources().getColor(R.color.grey));
		}
	}

	/**
	 * Statuses 2 and 3 are shown in red; status 1, unknown statuses and a null record stay black.
	 */
	private int statusColor(HealthDataInfo info) {
		int color = R.color.black;
		if (info != null) {
			switch (info.getStatus()) {
			case 1:
				color = R.color.black;
				break;
			case 2:
			case 3:
				color = R.color.red;
				break;
			default:
				break;
			}
		}
		return color;
	}

	/**
	 * Reads types 1, 2 and 3 from a cache file named after the account plus a type suffix. Any
	 * other type returns null, and an IOException is printed and also yields null.
	 */
	private InquiryHealthDataResp.HealthDataInfo loadLocalInfo(int type) {
		InquiryHealthDataResp.HealthDataInfo info = null;
		String account = SettingsStore.getInstance().getAccount();
		if (type == 2) {
			try {
				info = FileCacheUtils
						.readHealthData(account + "health_BD_data.xml", context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (type == 1) {
			try {
				info = FileCacheUtils.readHealthData(account
						+ "health_pd_data.xml", context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (type == 3) {
			try {
				info = FileCacheUtils.readHealthData(account
						+ "health_TD_data.xml", context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	@Override
	public int getCount() {
		// The count is always three, whatever data was passed in.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Rows are defined by the position constants, so an item and its id are just the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int positionIndex, View convertView, ViewGroup parent) {
		HealthItemHolder holder;
		int drawableId = 0;
		// A new view gets its children looked up once and stored in a holder; a recycled view
		// reads them back from its tag.
		if (convertView == null) {
			holder = new HealthItemHolder();
			convertView = inflater.inflate(R.layout.health_list_item, parent,
					false);

			holder.icon = (ImageView) convertView.findViewById(R.id.IV_head);
			holder.title = (TextView) convertView.findViewById(R.id.TV_title);
			holder.date = (TextView) convertView.findViewById(R.id.TV_date);
			holder.info = (TextView) convertView.findViewById(R.id.TV_info);
			holder.operation = (ImageView) convertView
					.findViewById(R.id.IV_operation);

			convertView.setTag(holder);
		} else {
			holder = (HealthItemHolder) convertView.getTag();
		}

		// Each row sets the enabled state, clickability and listener in both branches, because a
		// recycled view may still carry another row's state.
		if (positionPedometer == positionIndex) {
			drawableId = pedometerIcon;
			holder.title.setText(context.getString(R.string.sport_pedemoter));

			HealthDataInfo healDatainfo = findInfoByType(1);
			bindInfo(holder.date, holder.info, healDatainfo);
			boolean isDisplay = true;
			// A ydjb value of zero disables the row; a nonzero value, or no configuration at all,
			// leaves it enabled.
			if (GalbsAllData.getHdConfig() != null) {
				isDisplay = GalbsAllData.getHdConfig().ydjb == 0 ? false : true;
			}
			if (!isDisplay) {
				convertView.setEnabled(false);
				convertView.setClickable(false);
				holder.title.setEnabled(false);
				holder.date.setEnabled(false);
				convertView.setOnClickListener(null);
			} else {
				convertView.setEnabled(true);
				convertView.setClickable(true);
				holder.title.setEnabled(true);
				holder.date.setEnabled(true);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ActivityPedometer.class);
						context.startActivity(i);

					}

				});
			}
		}

		if (positionBlood == positionIndex) {
			drawableId = bloodIcon;
			holder.title.setText(context.getString(R.string.guard_blood));
			boolean isDisplay = true;
			if (GalbsAllData.getHdConfig() != null) {
				// Blood uses the xyjk flag in the same way; the record is bound after the listener
				// is set, and the order has no effect on the result.
				isDisplay = GalbsAllData.getHdConfig().xyjk == 0 ? false : true;
			}
			if (!isDisplay) {
				convertView.setEnabled(false);
				convertView.setClickable(false);
				holder.title.setEnabled(false);
				holder.date.setEnabled(false);
				convertView.setOnClickListener(null);
			} else {
				convertView.setEnabled(true);
				convertView.setClickable(true);
				holder.title.setEnabled(true);
				holder.date.setEnabled(true);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, ActivityBlood.class);
						context.startActivity(i);

					}
				});
			}
			HealthDataInfo info = findInfoByType(2);
			bindInfo(holder.date, holder.info, info);
		}

		if (positionTemperature == positionIndex) {
			drawableId = temperatureIcon;

			holder.title.setText(context.getString(R.string.guard_temperature));

			HealthDataInfo info = findInfoByType(3);
			bindInfo(holder.date, holder.info, info);
			boolean isDisplay = true;
			if (GalbsAllData.getHdConfig() != null) {
				// Temperature uses the twjk flag.
				isDisplay = GalbsAllData.getHdConfig().twjk == 0 ? false : true;
			}
			if (!isDisplay) {
				convertView.setEnabled(false);
				convertView.setClickable(false);
				convertView.setOnClickListener(null);
				holder.title.setEnabled(false);
				holder.date.setEnabled(false);
			} else {
				convertView.setEnabled(true);
				convertView.setClickable(true);
				holder.title.setEnabled(true);
				holder.date.setEnabled(true);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,
								ActivityTemperature.class);
						context.startActivity(i);
					}
				});
			}
		}

		// The icon is set as the image view's background rather than its source.
		holder.icon.setBackgroundResource(drawableId);
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so getView skips repeated findViewById calls.
	 */
	class HealthItemHolder {
		public ImageView icon;
		public TextView title;
		public TextView date;
		public TextView info;
		public ImageView operation;
	}
}
