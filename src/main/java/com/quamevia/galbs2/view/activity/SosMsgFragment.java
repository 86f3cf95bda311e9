package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.commons.AppConstants;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseFragment;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.request.ProtocolConstants.Command;
import com.quamevia.galbs2.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the current pupil's SOS alarms sorted by AlarmMsg's own comparison, and marks them all
 * read when the fragment stops.
 */
public class SosMsgFragment extends BaseFragment {
	
	private Activity activity;
	private View rootView;
	private ListView listView;
	private int themeColor;
	private SosMsgAdapter adapter;
	
	private ArrayList<AlarmMsg> msgs;
	
	/**
	 * Static so other code can post alarm codes here; each onCreateView replaces it, so only the
	 * most recently created view of this fragment is refreshed.
	 */
	public static Handler messageHandler;
	private Handler ownHandler;
	
	private AlarmMsgDaoImpl msgDao = AlarmMsgDaoImpl.getInstance();
	
	private void initViews() {
		TypedArray themedAttributes = activity.obtainStyledAttributes(new int[] {
			R.attr.theme_main_color
		});		
		// Falls back to app_main_color when the theme does not define theme_main_color; the value
		// is a color resource id, resolved later with getColor.
		themeColor = themedAttributes.getResourceId(0,R.color.app_main_color);		
		themedAttributes.recycle();
		listView = (ListView) rootView.findViewById(R.id.msg_list);	
	}
	
	private void initHandler() {
		messageHandler = ownHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what must be a Command code; the switch would throw if fromCode returned
				// null for an unknown code.
				Command cmd = Command.fromCode(msg.what);
				switch (cmd) {
				// Every listed alarm type triggers a reload, but the reload still fetches SOS
				// alarms only.
				case ELETRONIC_FENCE_ALARM: //电子围栏报警
					refreshMsgs();
					break;
				case HEALTH_THERMOMETER_ALARM: //体温过高报警
				case HEALTH_BLOOD_ALARM: //血压异常报警
				case CARE_AGAINST_FALL_ALARM: //防跌倒警
				case CARE_SOS: //SOS报警
				case CARE_LOWER_BATTERY_ALARM: //终端低电量报警
					refreshMsgs();
					break;
				default:
					break;
				}
			}
			
		};
	}
	
	private void loadMsgs() {
		// The adapter keeps this same list object, so refreshMsgs must clear and refill it rather
		// than assign a new list.
		msgs = new ArrayList<AlarmMsg>();
		msgs.clear();
		msgs.addAll(msgDao.fetchAllMsgBySenderAndType(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone(),
				Command.CARE_SOS.getCode()));
		Collections.sort(msgs);
	}
	
	private void setupAdapter() {
		adapter = new SosMsgAdapter(activity, msgs);
		listView.setAdapter(adapter);
	}
	
	private void refreshMsgs() {
		msgs.clear();
		msgs.addAll(msgDao.fetchAllMsgBySenderAndType(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone(),
				Command.CARE_SOS.getCode()));
		Collections.sort(msgs);
		// Needed because the list was changed in place; without it the ListView keeps showing
		// stale rows.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Only unread messages are written back, so a second stop costs no database updates.
	 */
	private void markMsgsRead() {
		for (int i = 0; i < msgs.size(); i++) {
			if (!msgs.get(i).getIsRead()) {
				msgs.get(i).setIsRead(true);
				msgDao.updateMsg(msgs.get(i));
			}
		}
		// Tells Main to update its alarm indicator once the read flags are stored; skipped when
		// Main has no handler.
		if (Main.alarmHandler != null) {
			Message msg = new Message();
			msg.what = Main.alarmWhat;
			Main.alarmHandler.sendMessage(msg);
		}
	}  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_msg, container,false);		
		initViews();
		initHandler();
		// loadMsgs must run before setupAdapter, which wraps the list it creates.
		loadMsgs();
		setupAdapter();
		return rootView;
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (messageHandler == ownHandler) {
			messageHandler = null;
		}
		if (null != ownHandler) {
			ownHandler.removeCallbacksAndMessages(null);
			ownHandler = null;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Messages count as read once the user leaves the screen, not when they first appear.
		markMsgsRead();
	}
	
	public class SosMsgAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context context = null;
		private AlarmMsgDaoImpl msgDao = AlarmMsgDaoImpl.getInstance();
		private List<AlarmMsg> msgs;
		
		public SosMsgAdapter(Context context, List<AlarmMsg> msgList) {
			this.context = context;
			this.msgs = msgList;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SosViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new SosViewHolder();
				convertView = inflater.inflate(R.layout.fragment_msg_list, parent, false);
				viewHolder.dateTitleText = (TextView) convertView.findViewById(R.id.date_title_text);
				viewHolder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
				viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SosViewHolder) convertView.getTag();
			}
			// A date header is shown on the first row and wherever the day text differs from the
			// row above, so the list must already be sorted by date.
			if (position == 0) {
				viewHolder.dateTitleText.setText(AppConstants.dateFormat.format(msgs.get(position).getDate()));
				viewHolder.dateTitleText.setVisibility(View.VISIBLE);
			
			} else if (position > 0){
				if (AppConstants.dateFormat.format(msgs.get(position).getDate()).equals(AppConstants.dateFormat.
						format(msgs.get(position-1).getDate()))) {
					viewHolder.dateTitleText.setVisibility(View.GONE);
				} else {
					viewHolder.dateTitleText.setText(AppConstants.dateFormat.format(msgs.get(position).getDate()));
					viewHolder.dateTitleText.setVisibility(View.VISIBLE);
				}
			}
			
			SpannableStringBuilder sp;
			// notifyType 1 appends " (network)", 2 appends " (sms)", anything else a single space,
			// using the localized strings.
			String msgContent = msgs.get(position).getRespMsg() +
							(msgs.get(position).getNotifyType() == 1 ? " (" + 
							activity.getString(R.string.network) + ")" :
							(msgs.get(position).getNotifyType() == 2 ? " (" + 
							activity.getString(R.string.sms) +")" : " "));
			sp = new SpannableStringBuilder(msgContent);
			int colorIndex = -1;
			int colorIndex1 = -1;
			// Finds where the suffix starts; e.g. "SOS pressed (network)" gives 12, so 0..12 gets
			// the read/unread color and 12..end the theme color.
			colorIndex = msgContent.indexOf("(" + activity.getString(R.string.network) + ")");
			colorIndex1 = msgContent.indexOf("(" + activity.getString(R.string.sms) + ")");
			if (colorIndex >= 0) {
				if (!msgs.get(position).getIsRead()) {
					sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
							0, colorIndex ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark)),
							0, colorIndex ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(themeColor)),
						colorIndex, msgContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (colorIndex1 >= 0) {
				if (!msgs.get(position).getIsRead()) {
					sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
							0, colorIndex1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark)),
							0, colorIndex1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(themeColor)),
						colorIndex1, msgContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			} else {
				// No suffix found: the whole text takes red when unread, dark when read.
				if (!msgs.get(position).getIsRead()) {
					sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
							0, msgContent.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark)),
							0, msgContent.length() ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			viewHolder.msgText.setText(sp);
			viewHolder.dateText.setText(DateTimeUtils.normalizeDateString(AppConstants.dateTimeFormat.format(
					msgs.get(position).getDate())));
			return convertView;
		}
		
		class SosViewHolder {
			public TextView dateTitleText;
			public TextView msgText;
			public TextView dateText;
		}
		
	}
}
