/*
 * Hosts three chat tabs in one fragment container and keeps a page title naming the current chat
 * partner. Each onResume reads the saved tab and the launching intent, sets the title, then shows
 * the tab. A tab's fragment is created the first time it is shown and afterwards only hidden and
 * shown. The chosen tab is saved to settings on back, stop and destroy. The static MessageHandler
 * lets other code change the partner phone or refresh the title, and it forwards partner changes
 * to TalkFragment's handler.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Guardian;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.receive.NotificationClickReceiver;
import com.quamevia.galbs2.utils.SettingsStore;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 互动
 * 
 *
 */
public class IMManagerActivity extends BaseSwipeBackActivity{

	/**
	 * Guardian list taken from the launching intent or notification bundle. It is used for
	 * nickname lookup, for the default partner and to build the group tab's fragment.
	 */
	private List<GuardianEntity> guardians;
	
	private FragmentManager fragmentManager;
	
	private TalkFragment groupFragment;
	private ChatFragment contactFragment;
	private ChatFragment2 conversationFragment;
	private int currentTab = 0;
	/**
	 * Static so other components can post to the live activity; it is created in onCreate, before
	 * onResume can post to it.
	 */
	public static MessageHandler handler;
	private SettingsStore settings = SettingsStore.getInstance();
	private GuardianDaoImpl guardianDao = GuardianDaoImpl.getInstance();
	private String[] titles;
	
	private void hideFragments(FragmentTransaction transaction){
		if(conversationFragment != null){
			transaction.hide(conversationFragment);
		}
		if(groupFragment != null){
			transaction.hide(groupFragment);
		}
		if(contactFragment != null){
			transaction.hide(contactFragment);
		}
	}
	
	/**
	 * Returns a display name for a phone. A non-empty guardians list is searched first, otherwise
	 * the guardian DAO is asked. A match without a nickname, or no match at all, yields the phone
	 * itself.
	 */
	private String resolveNickName(String phone){
		String nickName = "";
		if(guardians!=null && guardians.size()>0 && !TextUtils.isEmpty(phone)){
			for(GuardianEntity guardianEntity : guardians){
				String guardianNum = guardianEntity.getPhone();
				if(!TextUtils.isEmpty(guardianNum) && phone.equals(guardianNum)){
					String usrName = guardianEntity.getNickName();
					nickName = TextUtils.isEmpty(usrName) ? phone : usrName;
					break;
				}
			}
			return TextUtils.isEmpty(nickName) ? phone : nickName;
		}
		
		Guardian guardian = guardianDao.findGuardianByPhoneNum(phone);
		if(guardian != null){
			String usrName = guardian.getNickName();
			nickName = TextUtils.isEmpty(usrName) ? phone : usrName;
			nickName = TextUtils.isEmpty(nickName) ? phone : nickName;
		}
		return TextUtils.isEmpty(nickName) ? phone : nickName;
	}
	
	/**
	 * Fragments are created once and then only hidden or shown, so switching tabs keeps each one's
	 * state. The group fragment gets guardians as they were when that tab was first shown.
	 */
	private void showTab(int index){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch(index){
		case 0:
			if(conversationFragment == null){
				conversationFragment = new ChatFragment2();
				transaction.add(R.id.track_fragment, conversationFragment);
			}else{
				transaction.show(conversationFragment);
			}
			break;
		case 1:
			if(groupFragment == null){
				groupFragment = TalkFragment.newInstance(guardians);
				transaction.add(R.id.track_fragment, groupFragment);
			}else{
				transaction.show(groupFragment);
			}
			break;
		case 2:
			if(contactFragment == null){
				contactFragment = new ChatFragment();
				transaction.add(R.id.track_fragment, contactFragment);
			}else{
				transaction.show(contactFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss does not throw if the activity's state has already been saved.
		transaction.commitAllowingStateLoss();
	}

	private void saveCurrentTab(){
		settings.setGroupChatType(currentTab).commit();
	}
	
	private void readIntentExtras(){
		int savedTab = settings.getGroupChatType();
		// A saved tab outside 0..2 is ignored and the current tab is kept.
		if(savedTab>=0 && savedTab<=2){
			currentTab = savedTab;
		}

		Intent intent = getIntent();
		int flag = intent.getFlags();
		// The notification flag is static in NotificationClickReceiver and cleared below, so a
		// notification launch is handled once. The flag test requires the intent flags to equal
		// exactly NEW_TASK.
		if(NotificationClickReceiver.notificationClicked){
			if (flag == Intent.FLAG_ACTIVITY_NEW_TASK) {
				// A notification launch switches to the tab stored for notices and saves it as the
				// current tab.
				currentTab = settings.getNoticeChatType();
				settings.setGroupChatType(currentTab).commit();
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null && currentTab==1) {
					String toPhone = bundle.getString(SettingsStore.SPF_KEY_SEND_SMS);
					if (!TextUtils.isEmpty(toPhone)) {
						settings.setToSenderId(toPhone).commit();
						guardians = (List<GuardianEntity>) bundle.getSerializable("guardian_list");
						TalkFragment.currentPhone = toPhone;
						// Message 1 makes the handler refresh the title for the new partner.
						handler.sendEmptyMessage(1);
					}
				}
			}
			NotificationClickReceiver.notificationClicked = false;
		}else{
			if (flag == Intent.FLAG_ACTIVITY_NEW_TASK) {
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					String toPhone = bundle.getString(SettingsStore.SPF_KEY_SEND_SMS);
					if (!TextUtils.isEmpty(toPhone)) {
						settings.setToSenderId(toPhone).commit();
						guardians = (List<GuardianEntity>) bundle.getSerializable("guardian_list");
						TalkFragment.currentPhone = toPhone;
					}
				}
			} else {
				// An ordinary launch takes the list only from the intent extra.
				guardians = (List<GuardianEntity>) intent.getSerializableExtra("guardian_list");
			}
		}
	}
	

	/**
	 * Falls back to the first guardian's phone, then to the DAO default, and stores the result so
	 * later calls reuse it.
	 */
	private String getTargetPhone(){
		String targetPhone = settings.getToSenderId();
		if (TextUtils.isEmpty(targetPhone)) {
			if(guardians!=null && guardians.size()>0){
				targetPhone = guardians.get(0).getPhone();
			}else{
				targetPhone = guardianDao.findDefaultToPhone();
			}
			settings.setToSenderId(targetPhone).commit();
		}
		return targetPhone;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is first offered to the visible fragment of the current tab for voice-button
		// handling, then dispatched normally.
		switch(currentTab){
		case 0:
			if(conversationFragment!=null && conversationFragment.getUserVisibleHint()){
				conversationFragment.onVoiceTouch(event);
			}
			break;
		case 1:
			if(groupFragment!=null && groupFragment.getUserVisibleHint()){
				groupFragment.onVoiceTouch(event);
			}
			break;
		case 2:
			if(contactFragment!=null && contactFragment.getUserVisibleHint()){
				contactFragment.handleVoiceTouch(event);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	protected void onHeadBackClick() {
		saveCurrentTab();
	}
	
	public void applyExistTitle(){
		// titles[1] holds a format placeholder that is filled with the partner's display name; the
		// other tabs use their titles unchanged.
		if(currentTab == 1){
			String phone = getTargetPhone();
			if(!TextUtils.isEmpty(phone)){
				String nickName = resolveNickName(phone);
				String title = String.format(titles[1], nickName);
				titleView.setText(title);
			}
		}else{
			titleView.setText(titles[currentTab]);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_talk_group);
		setGestureEnabled(false);
		
		fragmentManager = getSupportFragmentManager();
		handler = new MessageHandler(this);
		titles = getResources().getStringArray(R.array.im_talk_titles);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Skips the default saving, so outState is left without view or fragment state.
		;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveCurrentTab();
	}

	@Override
	protected void onStart() {
		super.onStart();
    	
    }

	@Override
	protected void onStop() {
		super.onStop();
		saveCurrentTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Order matters: the intent may change currentTab and the partner, and the title and the
		// tab shown next depend on both.
		readIntentExtras();
		applyExistTitle();
		showTab(currentTab);
	}
	
	public static final class MessageHandler extends Handler{
		/**
		 * Held weakly so that the static handler does not keep a finished activity in memory.
		 */
		WeakReference<IMManagerActivity> activityRef;
	
		public MessageHandler(IMManagerActivity activity){
			activityRef = new WeakReference<IMManagerActivity>(activity);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			try{
				if(activityRef == null){
					return;
				}
				
				IMManagerActivity activity = activityRef.get();
				// Messages that arrive after the activity is gone or finishing are dropped, and
				// any exception while handling is swallowed.
				if(activity==null || activity.isFinishing()){
					return;
				}
				
				switch(msg.what){
				// Message 2 carries a new partner phone in obj. The phone is stored, the title
				// updated, and TalkFragment told through message 1 to switch to it.
				case 2:
					String phone = (String) msg.obj;
					if(!TextUtils.isEmpty(phone)){
						SettingsStore.getInstance().setToSenderId(phone).commit();
						activity.applyExistTitle();
						if(TalkFragment.messageHandler != null){
							TalkFragment.currentPhone = phone;
							Message m = Message.obtain();
							m.what = 1;
							TalkFragment.messageHandler.sendMessage(m);
						}
					}
					break;
				case 1:
					activity.applyExistTitle();
					break;
				}
			}catch(Exception e){
			}
		}
		
	}
	
}
