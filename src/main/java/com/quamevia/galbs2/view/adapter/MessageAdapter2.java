/*
 * Binds a list of MsgBean chat messages to list rows and handles taps and long presses on the
 * message bubbles. getView picks a holder layout from the message's integer type code, fills in
 * the avatar, text, voice length and a date or status line, and stores the row position in the
 * bubble's tag so onClick and onLongClick can look the message up again. A tap on a voice bubble
 * starts a MediaPlayer plus a 300 ms icon animation on animHandler. That playback keeps its state
 * in playingMsg, playingTextView, frameIndex and elapsedMs, and onCompletion and stopVoice tear it
 * down. A long press opens a list dialog; the delete and resend choices go back to the owner
 * through messageHandler as what codes 6 and 7.
 */
package com.quamevia.galbs2.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBean.MsgState;
import com.quamevia.galbs2.dao.MsgBean.RcvMsgType;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.DialogUtils;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.activity.ShareLocationActivity;
import com.quamevia.galbs2.view.gmap.ShareLocationGMapActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 类说明 :聊天列表适配器
 */
public class MessageAdapter2 extends BaseAdapter implements MediaPlayer.OnCompletionListener,View.OnClickListener,View.OnLongClickListener {
	private Activity activity;
	private Handler messageHandler;
	private LayoutInflater inflater;
	/**
	 * The list is held by reference: addMessage appends to it, and the positions stored in bubble
	 * tags index into it.
	 */
	private List<MsgBean> messages;
	
	private String myPhotoUrl;
	/**
	 * Shared scratch value for the peer avatar URL, rewritten for each received voice or location
	 * row in getView.
	 */
	private String peerPhotoUrl;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
	
	/**
	 * Menu labels are resolved once in the constructor. showLongPressMenu picks one array by state
	 * and type, and the picked label is matched back by string equality.
	 */
	private String[] failedTextMenu;
	private String[] textMenu;
	private String[] voiceMenu;
	private String[] deleteMenu;
	/**
	 * Current animation step, or null after onCompletion; onClick uses a non-null value to decide
	 * that an earlier playback must be stopped first.
	 */
	private Runnable animRunnable = null;
	/**
	 * Created with no looper argument, so it posts animation frames to the thread that built the
	 * adapter.
	 */
	private Handler animHandler = new Handler();
	/**
	 * Milliseconds of animation shown so far, grown by 300 per frame and compared against the
	 * voice length in whole seconds.
	 */
	private int elapsedMs = 0;
	/**
	 * Index into leftVoiceIcons or rightVoiceIcons, wrapped back to 0 once it passes 2.
	 */
	private int frameIndex;
	/** 表示当前播放声音的消息对象 */
	private MsgBean playingMsg;
	/**
	 * Holds one player at a time; stopVoice releases it and sets it to null.
	 */
	private MediaPlayer player;
	/**
	 * Bubble text view whose icon is being animated; onClick and resetPlayingIcon put its still
	 * icon back.
	 */
	private TextView playingTextView;
	
	/**
	 * Three animation frames: received voice uses the left set and sent voice the right set, and
	 * the third frame doubles as the idle icon.
	 */
	int[] leftVoiceIcons = {R.drawable.voice_left1, R.drawable.voice_left2, R.drawable.voice_left3};
	int[] rightVoiceIcons = {R.drawable.voice_right1,R.drawable.voice_right2,R.drawable.voice_right3};
	
	public MessageAdapter2(Activity activity, List<MsgBean> messages,Handler messageHandler) {
		this.activity = activity;
		this.messageHandler = messageHandler;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messages = messages;
		// Avatars show default_icon while loading and when the URI is empty, and are cached in
		// memory and on disk.
		this.displayOptions = new DisplayImageOptions.Builder().imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.default_icon)
				.showImageForEmptyUri(R.drawable.default_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		
		// A failed sent text offers copy, delete and resend, while a failed sent voice offers
		// delete and resend.
		failedTextMenu = new String[] { this.activity.getString(R.string.copy_content), this.activity.getString(R.string.delete),this.activity.getString(R.string.resend) };
		textMenu = new String[] { this.activity.getString(R.string.copy_content), this.activity.getString(R.string.delete)};
		voiceMenu = new String[] {this.activity.getString(R.string.delete),this.activity.getString(R.string.resend)};
		deleteMenu = new String[] { this.activity.getString(R.string.delete)};
	}
	
	/**
	 * 复制文本到剪切板
	 * @param context
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    private void copyToClipboard(Context context, String text) {
        // On API 11 and up, setPrimaryClip of the content ClipboardManager is called by reflection
        // with an unlabeled plain-text clip; below that, setText of the older text
        // ClipboardManager is used. Any reflection failure is printed and ignored, so nothing is
        // copied and the caller gets no signal.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Method setPrimaryClip = ClipboardManager.class.getDeclaredMethod("setPrimaryClip", ClipData.class);
                try {
                    setPrimaryClip.invoke(context.getSystemService(Context.CLIPBOARD_SERVICE), ClipData.newPlainText(null, text));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        } else {
            try {
                Method setText = android.text.ClipboardManager.class.getDeclaredMethod("setText", CharSequence.class);
                try {
                    setText.invoke(context.getSystemService(Context.CLIPBOARD_SERVICE), (CharSequence) text);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
    }
	
	/**
	 * 聊天气泡上长按显示弹出菜单
	 * @param msg
	 */
	private void showLongPressMenu(final MsgBean msg){
		final MsgBean msgBean = msg;
		final RcvMsgType type = msg.getMsgBeanType();
		final MsgState state = msg.getState();
		
		String[] menuCodes = null;
		// Successful and still-sending messages get copy and delete for text, and delete only for
		// other types. Among the remaining states, only sent text and sent voice get a menu, so a
		// failed received voice message, for example, gets none and the method returns early.
		if(msgBean.getState() == MsgState.SUCCESS || state == MsgState.SENDING){
			if(type == RcvMsgType.RECV_TEXT || type == RcvMsgType.SEND_TEXT){
				menuCodes = textMenu;
			}else{
				//语音和位置消息只显示删除选项
				menuCodes = deleteMenu;
			}
		}else if(type == RcvMsgType.SEND_TEXT){
			menuCodes = failedTextMenu;
		}else if(type == RcvMsgType.SEND_VOICE){
			menuCodes = voiceMenu;
		}
		
		if(menuCodes == null || menuCodes.length == 0) return;
		DialogUtils.showListDialog(activity, menuCodes,true, new DialogUtils.ItemPickListener(){
			@Override
			public void onItemPicked(View parent, String menu, int position) {
				// Copy is done in place; delete and resend are not performed here but posted with
				// the MsgBean as obj. A label matching none of the three leaves msg null and
				// nothing is sent.
				Message msg = null;
				if(menu.equals(activity.getString(R.string.copy_content))){
					copyToClipboard(activity, msgBean.getText());
				}else if(menu.equals(activity.getString(R.string.delete))){
					msg = messageHandler.obtainMessage();
					msg.what = 6;
					msg.obj = msgBean;
				}else if(menu.equals(activity.getString(R.string.resend))){
					msg = messageHandler.obtainMessage();
					msg.what = 7;
					msg.obj = msgBean;
				}
				if(msg != null && messageHandler != null){
					messageHandler.sendMessage(msg);
				}
			}

		});
		
	}
	
	/**
	 * Leaves the bubble icon and the MsgBean's playing flag untouched; callers reset those
	 * themselves.
	 */
	public void stopVoice(){
		//先停止播放动画，然后再停止播放音频
		animHandler.removeCallbacks(animRunnable);
		try {
			if (player != null) {
				player.release();
				player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the bubble of the playing message back to its idle icon and resets the frame counters.
	 */
	private void resetPlayingIcon(){
		// The counters are reset even when no bubble is tracked, so the next animation starts at
		// frame 0 and 0 ms.
		frameIndex = 0;
		elapsedMs = 0;
		if(playingTextView != null && playingMsg != null){
			if(playingMsg.getMsgBeanType() == RcvMsgType.RECV_VOICE){
				playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
			}else{
				playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
			}
		}
	}
	
	public void addMessage(MsgBean message){
		// Appends to the shared list only; the list view shows the new row after the caller
		// notifies the adapter of the change.
		messages.add(message);
	}
	
	/**
	 * Builds a new player on each call, prepares it synchronously from the local voice path and
	 * starts it. On any failure, stopVoice and resetPlayingIcon undo the animation that onClick
	 * already posted, and the message is not marked as playing.
	 */
	public void playVoice(MsgBean msg){
		try {
			player = new MediaPlayer();       
			player.reset();       
			player.setDataSource(msg.getVoicePath());  
			player.prepare();  
			player.start();          
	        player.setOnCompletionListener(this);     
	        msg.setPlaying(true);
		}catch (IllegalStateException e) {
			//状态异常时停止动画并恢复图标
			stopVoice();
			resetPlayingIcon();
        }catch (Exception e) {
			e.printStackTrace();
			stopVoice();
			resetPlayingIcon();
		}
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The message's type code doubles as the view type, so a recycled row always comes back with
	 * the same holder class; the codes have to stay in 0 to 5 to fit getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		MsgBean msgBean = messages.get(position);
		return msgBean.getMsgType();
	}
	
	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only the holder matching this row's type is set; the others stay null.
		TextSendHolder textSendHolder = null;
		VoiceRecvHolder  voiceRecvHolder = null;
		VoiceSendHolder voiceSendHolder = null;
		LocationHolder locationHolder = null;
		
		MsgBean msgBean = messages.get(position);
		MsgState state = msgBean.getState();
		// The integer code is turned back into the enum so the switches below can use named cases.
		RcvMsgType msgType = RcvMsgType.getType(getItemViewType(position));
		// A new row is inflated per type: received messages use the receive layout with the peer
		// avatar view, sent ones the send layout with the user's avatar view, and the holder is
		// kept in the view tag for reuse.
		if(convertView == null){
			switch(msgType){
			case RECV_TEXT:
				break;
			case RECV_VOICE:
				voiceRecvHolder = new VoiceRecvHolder();
				convertView = inflater.inflate(R.layout.msg_receive_item, parent, false);
				voiceRecvHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.sms_he_photo);
				voiceRecvHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.layout_bj);
				voiceRecvHolder.messageText = (TextView) convertView.findViewById(R.id.messagedetail_row_text);
				voiceRecvHolder.dateText = (TextView) convertView.findViewById(R.id.messagedetail_row_date);
				voiceRecvHolder.voiceTimeText = (TextView) convertView.findViewById(R.id.voice_time);
				convertView.setTag(voiceRecvHolder);
				
				break;
			case SEND_TEXT:
				textSendHolder = new TextSendHolder();
				convertView = inflater.inflate(R.layout.msg_send_item, parent, false);
				textSendHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.sms_my_photo);
				textSendHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.layout_bj);
				textSendHolder.messageText = (TextView) convertView.findViewById(R.id.messagedetail_row_text);
				textSendHolder.dateText = (TextView) convertView.findViewById(R.id.messagedetail_row_date);
				
				convertView.setTag(textSendHolder);

				break;
			case SEND_VOICE:
				voiceSendHolder = new VoiceSendHolder();
				convertView = inflater.inflate(R.layout.msg_send_item, parent, false);
				voiceSendHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.sms_my_photo);
				voiceSendHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.layout_bj);
				voiceSendHolder.messageText = (TextView) convertView.findViewById(R.id.messagedetail_row_text);
				voiceSendHolder.dateText = (TextView) convertView.findViewById(R.id.messagedetail_row_date);
				voiceSendHolder.voiceTimeText = (TextView) convertView.findViewById(R.id.voice_time);
				convertView.setTag(voiceSendHolder);
				
				break;
			case RECV_LOCATION:
				locationHolder = new LocationHolder();
				convertView = inflater.inflate(R.layout.msg_receive_item, parent, false);
				locationHolder.avatarView = (RoundedImageView) convertView.findViewById(R.id.sms_he_photo);
				locationHolder.bubbleLayout = (LinearLayout) convertView.findViewById(R.id.layout_bj);
				locationHolder.messageText = (TextView) convertView.findViewById(R.id.messagedetail_row_text);
				locationHolder.dateText = (TextView) convertView.findViewById(R.id.messagedetail_row_date);
				locationHolder.locationIcon = (ImageView) convertView.findViewById(R.id.share_location);
				convertView.setTag(locationHolder);
				
				break;
			default:
				
				break;
			}
			// Only freshly inflated rows get the transparent background.
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}else{
			// A recycled view always belongs to the same view type, so casting its tag gives the
			// holder class created for that type above.
			switch(msgType){
			case RECV_TEXT:
				
				break;
			case RECV_VOICE:
				voiceRecvHolder = (VoiceRecvHolder) convertView.getTag();
				break;
			case SEND_TEXT:
				
				textSendHolder = (TextSendHolder) convertView.getTag();
				
				break;
			case SEND_VOICE:
				voiceSendHolder = (VoiceSendHolder) convertView.getTag();
				break;
			case RECV_LOCATION:
				locationHolder = (LocationHolder) convertView.getTag();
				break;
			default:
				
				break;
			}
			
		}
	
		
		switch(msgType){
		case RECV_TEXT:
			
			break;
		case RECV_VOICE:
			// peerPhotoUrl is a field, so it is cleared first and a row without a match shows
			// the default icon.
			PupilInfo pupil = pupilInfoDao.findPupilByPhoneNum(msgBean.getName());
			peerPhotoUrl = null;
			//获取对方头像URL
			if (pupil != null) {
				peerPhotoUrl = pupil.getHdUrl(); 
			}
			
			imageLoader.displayImage(peerPhotoUrl, voiceRecvHolder.avatarView, displayOptions);
			
			// Voice bubbles show no text, only the idle icon on the right, and the length is shown
			// in seconds with a trailing double quote, so 7 reads as 7".
			voiceRecvHolder.messageText.setText("");
			voiceRecvHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
			voiceRecvHolder.voiceTimeText.setVisibility(View.VISIBLE);
			voiceRecvHolder.voiceTimeText.setText(String.valueOf(msgBean.getVoiceTime()) + "\"");
			voiceRecvHolder.dateText.setTextColor(Color.parseColor("#65879e"));
			voiceRecvHolder.dateText.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
			
			// The position is rewritten on every bind because rows are reused; onClick and
			// onLongClick turn it back into a MsgBean through getItem.
			voiceRecvHolder.bubbleLayout.setTag(position);
			voiceRecvHolder.bubbleLayout.setOnClickListener(this);
			voiceRecvHolder.bubbleLayout.setOnLongClickListener(this);
			
			break;
		case SEND_TEXT:
			imageLoader.displayImage(myPhotoUrl, textSendHolder.avatarView, displayOptions);
			textSendHolder.messageText.setText(msgBean.getText());
			// UN_SEND shows the sending label, FAILURE shows red failure text, and any other state
			// shows the normalized date.
			if(state == MsgState.UN_SEND){
				textSendHolder.dateText.setTextColor(Color.parseColor("#65879e"));
				textSendHolder.dateText.setText(activity.getString(R.string.sending));
			}else if(state == MsgState.FAILURE){
				textSendHolder.dateText.setText(activity.getString(R.string.send_failure_and_resend));
				textSendHolder.dateText.setTextColor(activity.getResources().getColor(R.color.red));
				
			}else{
				textSendHolder.dateText.setTextColor(Color.parseColor("#65879e"));
				textSendHolder.dateText.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
			}
			
			// Sent text bubbles respond only to long press.
			textSendHolder.bubbleLayout.setTag(position);
			
			textSendHolder.bubbleLayout.setOnLongClickListener(this);
			
			break;
		case SEND_VOICE:
			imageLoader.displayImage(myPhotoUrl, voiceSendHolder.avatarView, displayOptions);
			
			voiceSendHolder.messageText.setText("");
			voiceSendHolder.messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
			voiceSendHolder.voiceTimeText.setVisibility(View.VISIBLE);
			voiceSendHolder.voiceTimeText.setText(String.valueOf(msgBean.getVoiceTime()) + "\"");
			// Voice adds two more red states, invalid receiver and voice upload failure, and the
			// remaining states print getFormatDate as is, without normalizeDateString.
			if (state == MsgState.UN_SEND) {
				voiceSendHolder.dateText.setText(activity.getString(R.string.sending));
				voiceSendHolder.dateText.setTextColor(Color.parseColor("#65879e"));
			} else if (state == MsgState.FAILURE) {
				voiceSendHolder.dateText.setText(activity.getString(R.string.send_failure_and_resend));
				voiceSendHolder.dateText.setTextColor(activity.getResources().getColor(R.color.red));
			} else if (state == MsgState.RECEIVER_INVALID) {
				voiceSendHolder.dateText.setText(activity.getString(R.string.send_failure_user_illegal));
				voiceSendHolder.dateText.setTextColor(activity.getResources().getColor(R.color.red));
			} else if (state == MsgState.VOICE_UPLOAD_FAILURE) {
				voiceSendHolder.dateText.setText(activity.getString(R.string.voice_upload_failure_and_resend));
				voiceSendHolder.dateText.setTextColor(activity.getResources().getColor(R.color.red));
			}
			else {
				voiceSendHolder.dateText.setTextColor(Color.parseColor("#65879e"));
				voiceSendHolder.dateText.setText(msgBean.getFormatDate());
			}

			voiceSendHolder.bubbleLayout.setTag(position);
			voiceSendHolder.bubbleLayout.setOnLongClickListener(this);
			voiceSendHolder.bubbleLayout.setOnClickListener(this);
			break;
		case RECV_LOCATION:
			PupilInfo pupilInfo = pupilInfoDao.findPupilByPhoneNum(msgBean.getName());
			peerPhotoUrl = null;
			//获取对方头像URL
			if (pupilInfo != null) {
				peerPhotoUrl = pupilInfo.getHdUrl(); 
			}
			imageLoader.displayImage(peerPhotoUrl, locationHolder.avatarView, displayOptions);
			// The location image URL is read from the voiceUrl field and loaded with the loader's
			// default options.
			locationHolder.locationIcon.setVisibility(View.VISIBLE);
			imageLoader.displayImage(msgBean.getVoiceUrl(),locationHolder.locationIcon);
			// The bubble text is the i_am_here label, a full-width colon, then the message text.
			locationHolder.messageText.setText(activity.getString(R.string.i_am_here)+"："+msgBean.getText());
			locationHolder.dateText.setTextColor(Color.parseColor("#65879e"));
			locationHolder.dateText.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
			
			locationHolder.bubbleLayout.setTag(position);
			locationHolder.bubbleLayout.setOnLongClickListener(this);
			locationHolder.bubbleLayout.setOnClickListener(this);
			break;
		default:
			
			break;
			
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		// The tag holds the row position set in getView.
		MsgBean msg = (MsgBean) getItem((Integer) view.getTag());
		MsgBean.RcvMsgType msgType = msg.getMsgBeanType();
		switch(msgType){
		
		case SEND_VOICE:
		case RECV_VOICE:
			// A tap on a bubble that is already playing only stops playback and clears its flag.
			if(msg.isPlaying()){
				stopVoice();
				msg.setPlaying(false);
				break;
			}
			
			
			// Found inside the tapped bubble, so it is the same text view that getView filled.
			final TextView textView = (TextView)view.findViewById(R.id.messagedetail_row_text);
			//将上一个播放的气泡恢复为静止图标
			if(playingTextView != null){
				if(playingMsg.getMsgBeanType() == RcvMsgType.RECV_VOICE){
					playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
				}else{
					playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
				}
			}
			
			// A non-null animRunnable marks an earlier playback; it is stopped and its message
			// unflagged before the new one starts.
			if (animRunnable != null) {
				stopVoice();
				if (playingMsg != null) {
					playingMsg.setPlaying(false);
				}
				frameIndex = 0;
				elapsedMs = 0;
			}
			
			//开启聊天气泡播放动画
			animRunnable = new Runnable() {
				@Override
				public void run() {
					// Wraps 3 back to 0 so the frames cycle 0, 1, 2.
					if(frameIndex > 2){
						frameIndex = 0;
					}
					
					if(msgType == MsgBean.RcvMsgType.RECV_VOICE){
						textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, leftVoiceIcons[frameIndex],0);
					}else{
						textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightVoiceIcons[frameIndex],0);
					}
					frameIndex++;
					elapsedMs = elapsedMs+300;
					if (elapsedMs / 1000 < msg.getVoiceTime()) {
						animHandler.postDelayed(animRunnable, 300);
					} else {
						elapsedMs = 0;
						frameIndex = 0;
						animHandler.removeCallbacks(animRunnable);
						if(msgType == MsgBean.RcvMsgType.SEND_VOICE){
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
						}else{
							textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
						}
					}
				}
			};
			
			// The shared state is set before playVoice so that its failure path, through
			// resetPlayingIcon, restores this bubble.
			playingMsg = msg;
			playingTextView = textView;
			// The first frame appears 300 ms after the tap, while the audio starts within
			// playVoice.
			animHandler.postDelayed(animRunnable, 300);
			playVoice(msg);
	
			break;
		case RECV_LOCATION:
			// An empty or null voicePath shows a toast instead of opening the location screen.
			// Otherwise the screen gets FLAG_KEY 1 and the MsgBean as an extra.
			if(!TextUtils.isEmpty(msg.getVoicePath())){
				Intent shareIntent = new Intent(activity, ShareLocationActivity.class);
				// AppUtils.isDefaultState selects ShareLocationActivity; otherwise
				// ShareLocationGMapActivity opens.
				if(AppUtils.isDefaultState()){
					shareIntent = new Intent(activity, ShareLocationActivity.class);
					shareIntent.putExtra("FLAG_KEY", 1);
					shareIntent.putExtra("SHARE_LOCATION_MSG_BEAN", msg);
				}else{
					shareIntent = new Intent(activity, ShareLocationGMapActivity.class);
					shareIntent.putExtra("FLAG_KEY", 1);
					shareIntent.putExtra("SHARE_LOCATION_MSG_BEAN", msg);
				}
				activity.startActivity(shareIntent);
			}else{
				Toast.makeText(activity, activity.getString(R.string.longitude_and_latitude_empty), Toast.LENGTH_LONG).show();
			}
			break;
		default:
		
			break;
		
		}
		
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Stops the player if it still reports playing, then releases it through stopVoice and
		// clears the playing state and animation.
		animHandler.removeCallbacks(animRunnable);
		if (this.player.isPlaying()) {
		    this.player.stop();
		    animRunnable = null;
		}
		stopVoice();
		resetPlayingIcon();
		// Clearing the flag makes the next tap start playback instead of stopping it.
		if (playingMsg != null) {
			playingMsg.setPlaying(false);
		}
		// Null tells onClick that no earlier playback needs stopping.
		animRunnable = null;
	}
	
	@Override
	public boolean onLongClick(View view) {
		// Only views with id layout_bj open a menu, and the press is reported as consumed in every
		// case.
		switch(view.getId()){
		case R.id.layout_bj:
			showLongPressMenu((MsgBean) getItem((Integer) view.getTag()));
			break;
		
		}
		return true;
	}
	
	/**
	 * Holders cache the views found once per inflated row; the two voice holders also keep the
	 * length label.
	 */
	class VoiceSendHolder{
		public RoundedImageView avatarView;
		private LinearLayout bubbleLayout;
		private TextView messageText;
		private TextView voiceTimeText;
		private TextView dateText;
	}
	
	class VoiceRecvHolder{
		public RoundedImageView avatarView;
		private LinearLayout bubbleLayout;
		private TextView messageText;
		private TextView voiceTimeText;
		private TextView dateText;
	}
	
	class TextSendHolder{
		private RoundedImageView avatarView;
		private LinearLayout bubbleLayout;
		private TextView messageText;
		private TextView dateText;
	}
	
	/**
	 * Location rows add the image view for the shared location.
	 */
	class LocationHolder{
		private RoundedImageView avatarView;
		private LinearLayout bubbleLayout;
		private TextView messageText;
		private TextView dateText;
		private ImageView locationIcon;
	}
}
