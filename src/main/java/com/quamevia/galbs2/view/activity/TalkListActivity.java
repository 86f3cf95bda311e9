package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.model.TrackTarget;
import com.quamevia.galbs2.model.TrackTarget.TargetType;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.adapter.TalkListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The family chat's conversations (watches with the qlsz feature): the watch, each other guardian
 * and the family group, with their unread counts. A tap opens IMManagerActivity on that chat.
 * The static handler takes what 0: the unread count (arg1) of a sender or of the group (obj).
 */
public class TalkListActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {
	public static Handler handler;

	private List<TrackTarget> talks = new ArrayList<TrackTarget>();
	private ArrayList<GuardianEntity> guardians = new ArrayList<GuardianEntity>();
	private TalkListAdapter adapter;
	private MsgGroupDaoImpl msgDao = MsgGroupDaoImpl.getInstance();
	private SettingsStore settings = SettingsStore.getInstance();

	/** Whether the phone is one of the current watch's guardians. */
	public static boolean isGuardian(String phone) {
		AppConfigration config = GalbsAllData.getAppConfig();
		if (config != null && config.guardianItems != null) {
			for (AppConfigration.JsonGuardian guardian : config.guardianItems) {
				if (TextUtils.equals(phone, guardian.guardian)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether this phone is an app friend (type 2) in the watch's phone book. */
	public static boolean applyExistTitle() {
		AppConfigration config = GalbsAllData.getAppConfig();
		String myPhone = SettingsStore.getInstance().getMyPhone();
		if (config != null && config.mailList != null) {
			for (AppConfigration.JsonContact contact : config.mailList) {
				if (contact.type == 2 && TextUtils.equals(myPhone, contact.phone)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_list);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true).build();
		DisplayImageOptions groupOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.group_icon_highlight)
				.showImageForEmptyUri(R.drawable.group_icon_highlight).build();
		adapter = new TalkListAdapter(this, talks, ImageLoader.getInstance(), options, groupOptions);
		ListView listView = (ListView) findViewById(R.id.talk_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		handler = new UnreadHandler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadTalks();
	}

	private void loadTalks() {
		String groupId = settings.getGroupId();
		String myPhone = settings.getMyPhone();
		talks.clear();
		guardians.clear();
		PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		if (pupil != null) {
			String name = TextUtils.isEmpty(pupil.getNickName()) ? getString(R.string.chat_receive_eq_msg) : pupil.getNickName();
			talks.add(target(pupil.getPhone(), name, pupil.getHdUrl(), TargetType.DEVICE,
					msgDao.findUnReadMsg(pupil.getPhone(), 0, groupId), msgDao.findMsg(pupil.getPhone(), 0, groupId)));
		}
		AppConfigration config = GalbsAllData.getAppConfig();
		if (config != null && config.guardianItems != null) {
			for (AppConfigration.JsonGuardian item : config.guardianItems) {
				GuardianEntity guardian = new GuardianEntity();
				guardian.setPhone(item.guardian);
				guardian.setNickName(item.nickName);
				guardian.setHeadUrl(item.headUrl);
				guardian.setIsMain(item.isMain);
				guardian.setCornet(item.cornet);
				guardians.add(guardian);
				if (!TextUtils.equals(myPhone, item.guardian)) {
					talks.add(target(item.guardian, item.nickName == null ? "" : item.nickName, item.headUrl,
							TargetType.PERSONAL, msgDao.findUnReadMsg(item.guardian, 1, groupId),
							msgDao.findMsg(item.guardian, 1, groupId)));
				}
			}
		}
		talks.add(target(groupId, getString(R.string.chat_receive_group_msg), null, TargetType.GROUNP,
				msgDao.findUnReadMsg(2, groupId), msgDao.findMsg(2, groupId)));
		Collections.sort(talks);
		adapter.notifyDataSetChanged();
	}

	/** A conversation: its unread count, and the time of its last message as the sort key. */
	private static TrackTarget target(String name, String alias, String headUrl, TargetType type,
			List<MsgBeanGroup> unread, List<MsgBeanGroup> all) {
		String last = all.isEmpty() ? null : all.get(all.size() - 1).getFormatDate();
		return new TrackTarget(name, alias, headUrl, unread.size(), last, type);
	}

	private void setUnread(String name, int count) {
		for (TrackTarget talk : talks) {
			if (TextUtils.equals(name, talk.getName())) {
				talk.setLevel(count);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TrackTarget talk = talks.get(position);
		// IMManagerActivity opens on the saved tab: 0 the watch, 1 a guardian, 2 the group.
		int tab = talk.getType() == TargetType.DEVICE ? 0 : talk.getType() == TargetType.PERSONAL ? 1 : 2;
		settings.setGroupChatType(tab).commit();
		if (tab == 1) {
			settings.setToSenderId(talk.getName()).commit();
		}
		talk.setLevel(0);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, IMManagerActivity.class);
		intent.putExtra("guardian_list", guardians);
		startActivity(intent);
	}

	private static class UnreadHandler extends Handler {
		private WeakReference<TalkListActivity> activityRef;

		UnreadHandler(TalkListActivity activity) {
			activityRef = new WeakReference<TalkListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TalkListActivity activity = activityRef.get();
			if (activity != null && msg.what == 0) {
				activity.setUnread((String) msg.obj, msg.arg1);
			}
		}
	}
}
