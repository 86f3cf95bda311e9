/*
 * Shows the stored alarm messages for the current pupil in a list, reloads and re-sorts them when
 * a push command arrives, and marks them read when the fragment stops. onCreateView sets things up
 * in order: the list view, a handler that outside code reaches through the static messageHandler,
 * the first load, and then the adapter. The adapter keeps a reference to the same messages list,
 * so each later reload refills that list in place.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmMsgFragment extends BaseFragment 
{
	private ListView msgList = null;
	private AlarmMsgAdapter msgAdapter = null;
	private AlarmMsgDaoImpl msgDao = AlarmMsgDaoImpl.getInstance();
	/**
	 * The adapter holds this list by reference, so after setupAdapter has run it must be refilled
	 * in place rather than replaced.
	 */
	private ArrayList<AlarmMsg> messages = null;
	
	private Activity hostActivity;
	private View rootView;
	private Handler ownHandler;
	
	/**
	 * Static so code outside the fragment can post push commands here; it points at the live
	 * instance's ownHandler and is cleared in onDestroyView.
	 */
	public static Handler messageHandler;
	
	private void initListView()
	{
		msgList = (ListView) rootView.findViewById(R.id.msg_list);
	}
	
	private void initHandler() 
	{
		// Every alarm command listed below triggers the same full reload; any other command code
		// is ignored.
		messageHandler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				super.handleMessage(message);
				
				ProtocolConstants.Command command = ProtocolConstants.Command.fromCode(message.what);		
				switch (command) {
				case ELETRONIC_FENCE_ALARM:
					refreshMessages();
					break;	
				case CARE_SOS:
				case CARE_AGAINST_FALL_ALARM:
				case CARE_LOWER_BATTERY_ALARM:
				case HEALTH_BLOOD_ALARM:
				case HEALTH_THERMOMETER_ALARM:
				case CARE_CALL_REMINDER:
					refreshMessages();
					break;								
				default:
					break;
				}
			}	
		};
	}
	
	// 第一次显示信息时加载
	private void loadMessages()
	{
		// Sorting uses AlarmMsg's natural ordering, and getView's day headers compare each row
		// with the one above, so rows of one day must sit together.
		messages = new ArrayList<AlarmMsg>();
		messages.clear();
		// Only messages whose sender matches the current pupil's phone are loaded.
		messages.addAll(msgDao.fetchAllMsgBySender(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone()));
		Collections.sort(messages);
	}
	
	private void setupAdapter()
	{
		msgAdapter = new AlarmMsgAdapter(hostActivity, messages);
		msgList.setAdapter(msgAdapter);
	}	
	
	// 收到推送信息时刷新
	private void refreshMessages()
	{
		// The list is cleared and refilled rather than assigned a new one because the adapter
		// holds it; notifyDataSetChanged then redraws from it.
		messages.clear();
		messages.addAll(msgDao.fetchAllMsgBySender(PupilInfoDaoImpl.getInstance().getCurrPupil().getPhone()));
		Collections.sort(messages);
		msgAdapter.notifyDataSetChanged();
	}
	
	private void markAllRead()
	{	
		// Only entries that change from unread to read are written back, one update per message.
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getIsRead() == false) {
				messages.get(i).setIsRead(true);
				msgDao.updateMsg(messages.get(i));
			}
		}
		
		if (null != Main.alarmHandler) {
			Message message = new Message();
			message.what = Main.alarmWhat;
			Main.alarmHandler.sendMessage(message);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		hostActivity = getActivity();
		rootView = inflater.inflate(R.layout.fragment_msg, container, false);
		
		// Order matters: setupAdapter needs both msgList and messages to be built first.
		initListView();
		initHandler();
		loadMessages();
		setupAdapter();
		
		return rootView;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static reference is cleared only if it still points at this instance's handler, so a
		// newer instance that has already registered its own handler keeps it.
		if (messageHandler == ownHandler) {
			messageHandler = null;
		}
		if (null != ownHandler) {
			// Dropping queued messages stops a pending alarm command from reloading into views
			// that are gone.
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
		markAllRead();
	}

	public class AlarmMsgAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater = null;
		private Context context = null;
		private AlarmMsgDaoImpl msgDao = AlarmMsgDaoImpl.getInstance();
		private List<AlarmMsg> msgs;
		private int colorId;
		
		public AlarmMsgAdapter(Context context, List<AlarmMsg> msgs)
		{
			this.context = context;
			this.msgs = msgs;
			inflater = LayoutInflater.from(context);
			// Resolves the theme's main colour attribute to a resource id, falling back to
			// R.color.app_main_color when the theme lacks it; TypedArray must be recycled after
			// use.
			TypedArray typedArray = context.obtainStyledAttributes(new int[] { R.attr.theme_main_color });
			colorId = typedArray.getResourceId(0, R.color.app_main_color);
			typedArray.recycle();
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
			ViewHolder holder;
			
			// Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (null == convertView) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fragment_msg_list, parent, false);
				holder.dateTitleView = (TextView) convertView.findViewById(R.id.date_title_text);
				holder.msgTextView = (TextView) convertView.findViewById(R.id.msg_text);
				holder.dateView = (TextView) convertView.findViewById(R.id.date_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The day header shows on the first row and on any row whose formatted date differs
			// from the row above; with three messages from one day, only the first shows it.
			// Visibility is set in every branch because a recycled row keeps its old state.
			if (position == 0) {
				holder.dateTitleView.setText(AppConstants.dateFormat.format(msgs.get(position).getDate()));
				holder.dateTitleView.setVisibility(View.VISIBLE);
			} else if (position > 0) {
				String newestDate = AppConstants.dateFormat.format(msgs.get(position).getDate());
				String latestDate = AppConstants.dateFormat.format(msgs.get(position - 1).getDate());
				if (newestDate.equals(latestDate)) {
					holder.dateTitleView.setVisibility(View.GONE);
				} else {
					holder.dateTitleView.setText(AppConstants.dateFormat.format(msgs.get(position).getDate()));
					holder.dateTitleView.setVisibility(View.VISIBLE);
				}
			}

			// Notify type 1 appends " (" plus the network string plus ")", type 2 does the same
			// with the sms string, and any other type appends a single space, which leaves no tag
			// to find below.
			String respMsg = msgs.get(position).getRespMsg() + (msgs.get(position).getNotifyType() == 1 ? " (" + hostActivity.getString(R.string.network) + ")" : (msgs.get(position).getNotifyType() == 2 ? " (" + hostActivity.getString(R.string.sms) + ")" : " "));
			SpannableStringBuilder ssb = new SpannableStringBuilder(respMsg);
			// Example: a 10-character body with type 1 has its "(" at index 11, so 0 to 11 gets
			// the read-state colour and 11 to the end gets the theme colour. The search covers the
			// whole string, so the first match wins.
			int index1 = respMsg.indexOf("(" + hostActivity.getString(R.string.network) + ")");
			int index2 = respMsg.indexOf("(" + hostActivity.getString(R.string.sms) + ")");
			if (index1 >= 0)
			{
				if (msgs.get(position).getIsRead() == false) {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark)), 0, index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// 通知方式标记
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), index1, respMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (index2 >= 0) {
				if (msgs.get(position).getIsRead() == false) {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark)), 0, index2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), index2, respMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// With no tag, the whole text is red when unread and dark when read.
				if (msgs.get(position).getIsRead() == false) {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, respMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	
				} else {
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark)), 0, respMsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.msgTextView.setText(ssb);

			// The bottom line shows the full date and time, passed through
			// DateTimeUtils.normalizeDateString.
			holder.dateView.setText(DateTimeUtils.normalizeDateString(AppConstants.dateTimeFormat.format(msgs.get(position).getDate())));
			return convertView;
		}

		class ViewHolder
		{
			public TextView dateTitleView;
			public TextView msgTextView;
			public TextView dateView; 
		}
	}
}
