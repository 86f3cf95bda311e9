/*
 * Lists the supported languages with a check mark on the stored one, and switches the app language
 * when another row is tapped. onItemClick maps the row position to a Language value. applyLanguage
 * stores it in SettingsStore and shows a non-cancelable progress dialog, and 800 ms later the
 * handler dismisses it, shows a toast and restarts the app. currentLanguage and the adapter's
 * selection are reloaded from SettingsStore in every onResume, and the row position doubles as the
 * Language ordinal throughout.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.ActivityStack;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppEnums.Language;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.CircularProgressDialog;

/**
 * 应用语言切换
 * 
 */
public class SwitchAppLanguageActivity extends BaseSwipeBackActivity implements
		AdapterView.OnItemClickListener {
	private ListView languageList;
	private CircularProgressDialog progressDialog;
	private SettingsStore settings;
	private int selectedIndex = 0;
	AppEnums.Language currentLanguage;

	private final int switchDoneWhat = 1, adapterUpdateWhat = 2;// 消息任务的指令
	LanguageAdapter languageAdapter = null;
	private int selectedIconRes, unselectedIconRes;// 选中与未选中时的图标

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// Acts only while the dialog is still up, so a message arriving after it is gone does
			// nothing.
			case switchDoneWhat:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					ToastUtils.showToast(SwitchAppLanguageActivity.this,
							R.string.language_switch_theme_successfully);

					// Mode 1 relaunches the app in a new process.
					restartOrRelaunch(1);
				}
				break;
			case adapterUpdateWhat:
				if (languageAdapter == null) {
					languageAdapter.setSelectedIndex(selectedIndex);
					languageAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_language_setting);
		applyExistTitle();
	}

	// 切换语言
	private void applyLanguage(Language language) {
		// Each listed value is stored as itself, and any value not listed falls back to
		// SystemDefault. The progress dialog then starts the delayed restart.
		switch (language) {
		case Chinese:
			settings.setLanguage(Language.Chinese);
			break;
		case English:
			settings.setLanguage(Language.English);
			break;
		case French:
			settings.setLanguage(Language.French);
			break;
		case German:
			settings.setLanguage(Language.German);
			break;
		case Russian:
			settings.setLanguage(Language.Russian);
			break;
		case Portuguese:
			settings.setLanguage(Language.Portuguese);
			break;
		case Spanish:
			settings.setLanguage(Language.Spanish);
			break;
		case Arabic:
			settings.setLanguage(Language.Arabic);
			break;
		case SystemDefault:
			settings.setLanguage(Language.SystemDefault);
			break;
		default:
			settings.setLanguage(Language.SystemDefault);
			break;
		}
		showProgress();
	}

	// 1: 重启应用  2: 关闭其他界面后回到启动界面
	private void restartOrRelaunch(int which) {
		switch (which) {
		case 1:
			// The launch activity starts in a new, cleared task, and the process is then killed
			// and exited so that task comes up in a new process.
			Intent mStartActivity = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mStartActivity);

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			break;
		case 2:
			// Mode 2 keeps the process: ActivityStack finishes every other tracked activity, the
			// launch activity is started and this one finishes.
			ActivityStack.getInstance().finishAllExcept(this.getClass());

			Intent launchIntent = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(
							getBaseContext().getPackageName());

			startActivity(launchIntent);
			finish();
			break;
		default:
			break;
		}
	}

	/** 应用已有布局 **/
	private void applyExistTitle() {
		/** 获取资源文件中的attr */
		TypedArray a = obtainStyledAttributes(new int[] {
				R.attr.common_selected_icon, R.attr.common_unselected_icon });
		// Theme attributes give the check icons, with the drawables as fallbacks.
		selectedIconRes = a.getResourceId(0, R.drawable.selected);
		unselectedIconRes = a.getResourceId(1, R.drawable.unselected);
		a.recycle();
		settings = SettingsStore.getInstance();
		// The stored language's ordinal is the initial checked row, which needs languageNames to
		// be in the enum's declaration order.
		int checkedLanguage = (int) settings.getLanguage().ordinal();

		languageList = (ListView) findViewById(R.id.available_language);
		languageList.setOnItemClickListener(this);
		languageAdapter = new LanguageAdapter(checkedLanguage);
		languageList.setAdapter(languageAdapter);

		progressDialog = new CircularProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.language_switch_remind));
		// The user cannot dismiss the dialog, so it stays up until the handler's switch message
		// arrives.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}

	private void syncSelection() {
		// currentLanguage must be set before any row click, since onItemClick compares against it.
		// onResume runs before the list can be tapped.
		currentLanguage = settings.getLanguage();
		languageAdapter.setSelectedIndex(settings.getLanguage().ordinal());
		languageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		syncSelection();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void showProgress() {
		// Skips a second show while the dialog is up, so only one switch message is queued.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			handler.sendEmptyMessageDelayed(switchDoneWhat, 800);
		}
	}

	/** Adapter适配器内部类 */
	class LanguageAdapter extends BaseAdapter {
		/**
		 * Holds the outer activity so getView can read its icon resources and strings.
		 */
		final SwitchAppLanguageActivity activity;

		public void setSelectedIndex(int index) {
			// Out-of-range indices, such as -1, or 9 when there are nine names, leave the
			// selection unchanged.
			if (index < 0 || index >= languageNames.length) {

			} else {
				selectedIndex = index;
			}
		}

		/**
		 * Shadows the activity's own selectedIndex; getView reads this one.
		 */
		int selectedIndex;

		public LanguageAdapter(int checkedLanguage) {
			activity = SwitchAppLanguageActivity.this;
			selectedIndex = checkedLanguage;
		}

		Context context = SwitchAppLanguageActivity.this;

		LayoutInflater inflater = LayoutInflater.from(context);

		/**
		 * Row order here is the index used for Language.values() in onItemClick and for ordinal()
		 * in syncSelection.
		 */
		int[] languageNames = new int[] { R.string.app_language_chinese,
				R.string.app_language_english, R.string.app_language_russian,
				R.string.app_language_german, R.string.app_language_french,
				R.string.app_language_spanish,
				R.string.app_language_portuguese, R.string.app_language_arabic,
				R.string.app_language_system };

		class ViewHolder {
			TextView label;
			ImageView check;
		}

		@Override
		public int getCount() {
			return languageNames.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the string resource id of the row's name, boxed as an Integer.
			return languageNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Views are recycled through the ViewHolder tag. Label and icon are set on every call
			// because a reused row keeps the previous row's state.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.language_listview_item_layout, null, false);
				viewHolder = new ViewHolder();
				viewHolder.label = (TextView) convertView
						.findViewById(R.id.tv_language);

				viewHolder.check = (ImageView) convertView
						.findViewById(R.id.selecte_language);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.label.setText(activity.getString(languageNames[position]));
			if (position == selectedIndex)// 选中
				viewHolder.check.setImageResource(activity.selectedIconRes);
			else
				viewHolder.check.setImageResource(activity.unselectedIconRes);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the language already stored does nothing; otherwise the new language is saved
		// before the check mark moves.
		if (currentLanguage.ordinal() != position) {
			applyLanguage(AppEnums.Language.values()[position]);
			languageAdapter.setSelectedIndex(position);
			languageAdapter.notifyDataSetChanged();
		}
	}
}
