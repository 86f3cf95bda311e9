/*
 * Adapter that renders a chat list with five kinds of bubble: sent text, sent voice, received
 * text, received voice and received location. getView inflates a send or receive layout for each
 * view type, caches its widgets in a holder, and tags each bubble with its position so the shared
 * click and long-click handlers can look the message up again. A long click opens a menu that
 * depends on the message's type and state. Copy goes to the clipboard, while delete and resend are
 * posted to the owner's callback Handler. A tap on a voice bubble plays the file through one
 * MediaPlayer while a Handler runnable cycles the bubble's icon, and the playingMessage,
 * playingTextView, frameIndex and elapsedMillis fields track that single active playback. A tap on
 * a location bubble opens a map screen.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.Guardian;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroup.MsgState;
import com.quamevia.galbs2.dao.MsgBeanGroup.RcvMsgType;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.GuardianDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppUtils;
import com.quamevia.galbs2.utils.DateTimeUtils;
import com.quamevia.galbs2.utils.DialogUtils;
import com.quamevia.galbs2.utils.DialogUtils.ItemPickListener;
import com.quamevia.galbs2.utils.SettingsStore;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.activity.ShareLocationActivity;
import com.quamevia.galbs2.view.gmap.ShareLocationGMapActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The adapter is its own click, long-click and completion listener, so a single instance serves
 * every bubble and every playback, and all of them share the playback fields below.
 */
public class MessageAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, View.OnLongClickListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<MsgBeanGroup> messages;
    /**
     * The text view of the bubble whose icon is animating. onClick resets it to the static frame
     * before another bubble starts.
     */
    private TextView playingTextView;
    private LayoutInflater inflater;
    /**
     * The message most recently started, kept so its playing flag can be cleared when another
     * starts or playback completes.
     */
    private MsgBeanGroup playingMessage;
    private Activity activity;
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    private SettingsStore userSession = SettingsStore.getInstance();
    private PupilInfo currentPupil;
    private String currentNickName;
    private GuardianDaoImpl guardianDao = GuardianDaoImpl.getInstance();
    private String currentHeadUrl;
    private MediaPlayer mediaPlayer;
    /**
     * Stays null until the first voice tap. When it is non-null, onClick treats an earlier
     * animation as possibly pending and stops it first.
     */
    private Runnable voiceAnimRunnable = null;
    /**
     * Bound to the looper of the thread that builds the adapter, so the animation frames run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Receives what 6 with the message for delete and what 7 with the message for resend. The
     * owner decides what those do.
     */
    private Handler callbackHandler;
    /**
     * Index into the icon arrays. It wraps back to 0 once it passes 2, so only frames 0 to 2 are
     * used.
     */
    private int frameIndex;
    /**
     * Milliseconds of animation counted so far, in steps of 300. It is compared against the voice
     * length in seconds.
     */
    private int elapsedMillis = 0;
    /**
     * Three animation frames for each side. The third frame is also the static icon shown when a
     * bubble is idle.
     */
    int leftVoiceIcons[] = { R.drawable.voice_left1, R.drawable.voice_left2, R.drawable.voice_left3 };
    int rightVoiceIcons[] = { R.drawable.voice_right1, R.drawable.voice_right2, R.drawable.voice_right3 };
    private DisplayImageOptions imageOptions;
    /**
     * Built once in the constructor. onItemPicked matches the chosen label against the same
     * resource strings, so the text is the key.
     */
    private String sendTextMenu[], recvTextMenu[], sendVoiceMenu[], failedMenu[];
    /**
     * The current user's own nickname and avatar URL, used for every sent bubble.
     */
    private String selfNickName, selfHeadUrl;

    public MessageAdapter(Activity activity, List<MsgBeanGroup> messages, Handler callbackHandler) {
        this.activity = activity;
        this.callbackHandler = callbackHandler;
        currentPupil = pupilDao.getCurrPupil();
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messages = messages;
        // Decodes with integer subsampling and caches in memory and on disk. The default icon
        // shows while loading and when the URL is empty.
        imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnLoading(R.drawable.default_icon)
                .showImageForEmptyUri(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true).build();

        sendTextMenu = new String[] { this.activity.getString(R.string.copy_content),
                this.activity.getString(R.string.delete), this.activity.getString(R.string.resend) };
        recvTextMenu = new String[] { this.activity.getString(R.string.copy_content),
                this.activity.getString(R.string.delete) };
        sendVoiceMenu = new String[] { this.activity.getString(R.string.delete), this.activity.getString(R.string.resend) };
        failedMenu = new String[] { this.activity.getString(R.string.delete) };

        // These stay empty when no record matches, so sent bubbles show no name and the default
        // avatar.
        selfNickName = "";
        selfHeadUrl = "";
        String myPhone = userSession.getMyPhone();
        // The local guardian table is tried first. The app configuration is read only when no
        // guardian matches the phone.
        Guardian guardian = guardianDao.findGuardianByPhoneNum(myPhone);
        if (guardian != null) {
            selfNickName = guardian.getNickName();
            selfHeadUrl = guardian.getHeadUrl();
        } else {
            AppConfigration appConfig = GalbsAllData.getAppConfig();
            if (appConfig != null) {
                // Every entry is scanned without breaking, so if several entries share the phone,
                // the last match wins.
                for (int i = 0; i < appConfig.guardianItems.size(); i++) {
                    if (appConfig.guardianItems.get(i).guardian.equals(myPhone)) {
                        selfNickName = appConfig.guardianItems.get(i).nickName;
                        selfHeadUrl = appConfig.guardianItems.get(i).headUrl;
                    }
                }
            }
        }
    }

    // The clipboard is reached through reflection so that both old and new APIs work
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void copyText(Context context, String content) {
        // API 11 and above use the content ClipboardManager with a plain-text ClipData. Older
        // levels use the text ClipboardManager's setText.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Method method = ClipboardManager.class.getDeclaredMethod("setPrimaryClip", ClipData.class);
                try {
                    // The clip has a null label. Any reflection failure is only printed, and the
                    // text is not copied.
                    method.invoke(context.getSystemService(Context.CLIPBOARD_SERVICE), ClipData.newPlainText(null, content));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        } else {
            try {
                Method method = android.text.ClipboardManager.class.getDeclaredMethod("setText", CharSequence.class);
                try {
                    method.invoke(context.getSystemService(Context.CLIPBOARD_SERVICE), content);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the option list from state and type. An unsent or failed SEND_TEXT gets copy, delete
     * and resend, and an unsent or failed SEND_VOICE gets delete and resend. In SUCCESS or
     * SENDING, either text type gets copy and delete, while voice and location get delete only.
     * Any other pairing, such as a received text in a failure state, leaves the menu null and
     * nothing is shown.
     */
    private void showMessageMenu(final MsgBeanGroup msg) {
        RcvMsgType msgBeanType = msg.getMsgBeanType();
        MsgState state = msg.getState();
        String[] menu = null;
        // Any state other than SUCCESS or SENDING counts here, which includes UN_SEND, FAILURE and
        // the voice-specific failures.
        if (state != MsgState.SUCCESS && state != MsgState.SENDING) {
            if (msgBeanType == RcvMsgType.SEND_TEXT) {
                menu = sendTextMenu;
            } else if (msgBeanType == RcvMsgType.SEND_VOICE) {
                menu = sendVoiceMenu;
            }
        } else if (msgBeanType != RcvMsgType.RECV_TEXT && msgBeanType != RcvMsgType.SEND_TEXT) {
            menu = failedMenu;
        } else {
            menu = recvTextMenu;
        }

        // Returning here means a long click on such a bubble is consumed but shows nothing.
        if (menu == null || menu.length == 0) {
            return;
        }
        DialogUtils.showListDialog(activity, menu, true, new ItemPickListener() {
            @Override
            public void onItemPicked(View view, String name, int position) {
                Message message = null;
                // The picked label is compared with the localized strings, so the menu arrays and
                // these checks must use the same resources.
                if (name.equals(activity.getString(R.string.copy_content))) {
                    copyText(activity, msg.getText());
                } else if (name.equals(activity.getString(R.string.delete))) {
                    // The message object itself travels in obj, so the owner can remove or resend
                    // that exact list entry.
                    message = callbackHandler.obtainMessage();
                    message.what = 6;
                    message.obj = msg;
                } else if (name.equals(activity.getString(R.string.resend))) {
                    message = callbackHandler.obtainMessage();
                    message.what = 7;
                    message.obj = msg;
                }
                // Copy leaves message null, so only delete and resend reach the callback handler.
                if (message != null && callbackHandler != null) {
                    callbackHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Cancels the pending animation frame and releases the player. The message's playing flag is
     * left as it is, so callers clear it themselves.
     */
    public void stopPlayback() {
        handler.removeCallbacks(voiceAnimRunnable);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only appends to the backing list. The list shows the new row after the caller calls
     * notifyDataSetChanged.
     */
    public void addMessage(MsgBeanGroup message) {
        this.messages.add(message);
    }

    /**
     * A fresh player is made on each call, so stopPlayback must release the previous one first.
     * prepare() is synchronous and runs on the calling thread. On any failure the message is not
     * marked as playing and the bubble's animation stops. IllegalStateException is not logged.
     */
    public void playVoice(MsgBeanGroup msg) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(msg.getVoicePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(this);
            // This flag is what makes the next tap on the same bubble stop playback instead of
            // restarting it.
            msg.setPlaying(true);
        } catch (Exception e) {
            if (!(e instanceof IllegalStateException)) {
                e.printStackTrace();
            }
            // The bubble's animation was started before playing; a failure stops it.
            stopPlayback();
            if (playingTextView != null) {
                playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, msg.getMsgBeanType() == RcvMsgType.RECV_VOICE ? R.drawable.voice_left3 : R.drawable.voice_right3, 0);
            }
        }
    }

    /**
     * Widget caches, one per bubble kind. They are stored as the row's tag and cast back when a
     * row is recycled.
     */
    class RecvTextHolder {
        private RoundedImageView avatar;
        private LinearLayout bubble;
        private TextView nickName;
        private TextView content;
        private TextView date;
    }

    class SendTextHolder {
        private RoundedImageView avatar;
        private LinearLayout bubble;
        private TextView nickName;
        private TextView content;
        private TextView date;
    }

    class SendVoiceHolder {
        public RoundedImageView avatar;
        private LinearLayout bubble;
        private TextView nickName;
        private TextView content;
        private TextView voiceTime;
        private TextView date;
    }

    class RecvVoiceHolder {
        public RoundedImageView avatar;
        private LinearLayout bubble;
        private TextView nickName;
        private TextView content;
        private TextView voiceTime;
        private TextView date;
    }

    class RecvLocationHolder {
        private RoundedImageView avatar;
        private LinearLayout bubble;
        private ImageView locationImage;
        private TextView nickName;
        private TextView content;
        private TextView date;
    }

    @Override
    public int getCount() {
        // The count reads the shared list directly, so any change the caller makes to it shows
        // after a data-set notification.
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The stored message type is used as the view type. It must stay below getViewTypeCount,
        // and RcvMsgType.getType maps it back in getView.
        return messages.get(position).getMsgType();
    }

    @Override
    public int getViewTypeCount() {
        // Six slots are declared, while getView builds layouts for five types.
        return 6;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgBeanGroup msgBean = messages.get(position);
        MsgBeanGroup.MsgState state = msgBean.getState();
        // The type comes from getItemViewType, so it matches the type the ListView used to choose
        // convertView.
        RcvMsgType type = RcvMsgType.getType(getItemViewType(position));
        SendTextHolder txtHolder = null;
        SendVoiceHolder voiceHolder = null;
        RecvVoiceHolder recvVoiceHolder = null;
        RecvTextHolder recvTextHolder = null;
        RecvLocationHolder recvLocationHolder = null;
        // A fresh row is inflated and its holder is stored as the tag. Later calls for the same
        // view type get this row back and cast the tag.
        if (convertView == null) {
            switch (type) {
            case SEND_TEXT:
                txtHolder = new SendTextHolder();
                // Sent text and sent voice share this layout but use different holder classes.
                // Recycling is separated by view type, so a SendTextHolder row is never handed to
                // the voice case.
                convertView = inflater.inflate(R.layout.msg_send_item_group, parent, false);
                txtHolder.avatar = ((RoundedImageView) convertView.findViewById(R.id.sms_my_photo));
                txtHolder.bubble = ((LinearLayout) convertView.findViewById(R.id.layout_bj));
                txtHolder.nickName = ((TextView) convertView.findViewById(R.id.nick_name));
                txtHolder.content = ((TextView) convertView.findViewById(R.id.messagedetail_row_text));
                txtHolder.date = ((TextView) convertView.findViewById(R.id.messagedetail_row_date));
                convertView.setTag(txtHolder);
                break;
            case SEND_VOICE:
                voiceHolder = new SendVoiceHolder();
                convertView = inflater.inflate(R.layout.msg_send_item_group, parent, false);
                voiceHolder.avatar = ((RoundedImageView) convertView.findViewById(R.id.sms_my_photo));
                voiceHolder.bubble = ((LinearLayout) convertView.findViewById(R.id.layout_bj));
                voiceHolder.nickName = ((TextView) convertView.findViewById(R.id.nick_name));
                voiceHolder.content = ((TextView) convertView.findViewById(R.id.messagedetail_row_text));
                voiceHolder.date = ((TextView) convertView.findViewById(R.id.messagedetail_row_date));
                voiceHolder.voiceTime = ((TextView) convertView.findViewById(R.id.voice_time));
                convertView.setTag(voiceHolder);
                break;
            case RECV_VOICE:
                recvVoiceHolder = new RecvVoiceHolder();
                convertView = inflater.inflate(R.layout.msg_receive_item_group, parent, false);
                recvVoiceHolder.avatar = ((RoundedImageView) convertView.findViewById(R.id.sms_he_photo));
                recvVoiceHolder.bubble = ((LinearLayout) convertView.findViewById(R.id.layout_bj));
                recvVoiceHolder.nickName = ((TextView) convertView.findViewById(R.id.nick_name));
                recvVoiceHolder.content = ((TextView) convertView.findViewById(R.id.messagedetail_row_text));
                recvVoiceHolder.date = ((TextView) convertView.findViewById(R.id.messagedetail_row_date));
                recvVoiceHolder.voiceTime = ((TextView) convertView.findViewById(R.id.voice_time));
                convertView.setTag(recvVoiceHolder);
                break;
            case RECV_TEXT:
                recvTextHolder = new RecvTextHolder();
                convertView = inflater.inflate(R.layout.msg_receive_item_group, parent, false);
                recvTextHolder.avatar = ((RoundedImageView) convertView.findViewById(R.id.sms_he_photo));
                recvTextHolder.bubble = ((LinearLayout) convertView.findViewById(R.id.layout_bj));
                recvTextHolder.nickName = ((TextView) convertView.findViewById(R.id.nick_name));
                recvTextHolder.content = ((TextView) convertView.findViewById(R.id.messagedetail_row_text));
                recvTextHolder.date = ((TextView) convertView.findViewById(R.id.messagedetail_row_date));
                convertView.setTag(recvTextHolder);
                break;
            case RECV_LOCATION:
                recvLocationHolder = new RecvLocationHolder();
                convertView = inflater.inflate(R.layout.msg_receive_item_group, parent, false);
                recvLocationHolder.avatar = ((RoundedImageView) convertView.findViewById(R.id.sms_he_photo));
                recvLocationHolder.bubble = ((LinearLayout) convertView.findViewById(R.id.layout_bj));
                recvLocationHolder.nickName = ((TextView) convertView.findViewById(R.id.nick_name));
                recvLocationHolder.content = ((TextView) convertView.findViewById(R.id.messagedetail_row_text));
                recvLocationHolder.date = ((TextView) convertView.findViewById(R.id.messagedetail_row_date));
                recvLocationHolder.locationImage = ((ImageView) convertView.findViewById(R.id.share_location));
                convertView.setTag(recvLocationHolder);
                break;
            default:
                break;
            }
            // Only newly inflated rows get the transparent background. Recycled rows keep it from
            // their first inflation.
            convertView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            switch (type) {
            case SEND_TEXT:
                txtHolder = (SendTextHolder) convertView.getTag();
                break;
            case SEND_VOICE:
                voiceHolder = (SendVoiceHolder) convertView.getTag();
                break;
            case RECV_VOICE:
                recvVoiceHolder = (RecvVoiceHolder) convertView.getTag();
                break;
            case RECV_TEXT:
                recvTextHolder = (RecvTextHolder) convertView.getTag();
                break;
            case RECV_LOCATION:
                recvLocationHolder = (RecvLocationHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }

        // These fields are reset for every row so a previous row's sender cannot leak in. The
        // sender is matched first against the current pupil's phone, then looked up as a guardian.
        currentNickName = "";
        currentHeadUrl = "";
        if (msgBean.getName().equals(currentPupil.getPhone())) {
            currentHeadUrl = currentPupil.getHdUrl();
            currentNickName = currentPupil.getNickName();
        } else {
            Guardian currentGuardian = guardianDao.findGuardianByPhoneNum(msgBean.getName());
            if (currentGuardian != null) {
                currentNickName = currentGuardian.getNickName();
                currentHeadUrl = currentGuardian.getHeadUrl();
            }
        }

        switch (type) {
        case SEND_TEXT:
            // Sent bubbles always show the user's own avatar and name from the constructor, not
            // the per-row lookup.
            imageLoader.displayImage(selfHeadUrl, txtHolder.avatar, imageOptions);
            txtHolder.nickName.setText(selfNickName);
            txtHolder.content.setText(msgBean.getText());
            txtHolder.date.setTextColor(Color.parseColor("#65879e"));
            // UN_SEND shows the sending label, FAILURE shows the retry text in red, and any other
            // state shows the formatted time.
            if (state == MsgBeanGroup.MsgState.UN_SEND) {
                txtHolder.date.setText(activity.getString(R.string.sending));
            } else if (state == MsgBeanGroup.MsgState.FAILURE) {
                txtHolder.date.setText(activity.getString(R.string.send_failure_and_resend));
                txtHolder.date.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                txtHolder.date.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
            }

            // The position is stored as an Integer so that onClick and onLongClick can fetch the
            // message through getItem.
            txtHolder.bubble.setTag(Integer.valueOf(position));
            txtHolder.bubble.setOnLongClickListener(this);
            break;
        case SEND_VOICE:
            imageLoader.displayImage(selfHeadUrl, voiceHolder.avatar, imageOptions);
            voiceHolder.nickName.setText(selfNickName);
            // The text is cleared and the static right icon is set, which replaces any animation
            // frame a recycled row still shows.
            voiceHolder.content.setText("");
            voiceHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
            voiceHolder.voiceTime.setVisibility(View.VISIBLE);
            // The length is shown in seconds followed by a double quote, so 5 becomes 5".
            voiceHolder.voiceTime.setText(String.valueOf(msgBean.getVoiceTime()) + "\"");
            // Each failure state has its own red message. Every other state, including SUCCESS,
            // shows the formatted time in the default color.
            switch (state) {
            case UN_SEND:
                voiceHolder.date.setText(activity.getString(R.string.sending));
                voiceHolder.date.setTextColor(Color.parseColor("#65879e"));
                break;
            case FAILURE:
                voiceHolder.date.setText(activity.getString(R.string.send_failure_and_resend));
                voiceHolder.date.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            case RECEIVER_INVALID:
                voiceHolder.date.setText(activity.getString(R.string.send_failure_user_illegal));
                voiceHolder.date.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            case VOICE_UPLOAD_FAILURE:
                voiceHolder.date.setText(activity.getString(R.string.voice_upload_failure_and_resend));
                voiceHolder.date.setTextColor(activity.getResources().getColor(R.color.red));
                break;
            default:
                voiceHolder.date.setTextColor(Color.parseColor("#65879e"));
                voiceHolder.date.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
                break;
            }
            // Voice bubbles take both taps, for playback, and long clicks, for the menu. Sent text
            // bubbles take only long clicks.
            voiceHolder.bubble.setTag(Integer.valueOf(position));
            voiceHolder.bubble.setOnLongClickListener(this);
            voiceHolder.bubble.setOnClickListener(this);

            break;
        case RECV_VOICE:
            imageLoader.displayImage(currentHeadUrl, recvVoiceHolder.avatar, imageOptions);
            recvVoiceHolder.nickName.setText(currentNickName);
            recvVoiceHolder.content.setText("");
            recvVoiceHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
            recvVoiceHolder.voiceTime.setVisibility(View.VISIBLE);
            recvVoiceHolder.voiceTime.setText(String.valueOf(msgBean.getVoiceTime()) + "\"");
            recvVoiceHolder.date.setTextColor(Color.parseColor("#65879e"));
            recvVoiceHolder.date.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
            recvVoiceHolder.bubble.setTag(Integer.valueOf(position));
            recvVoiceHolder.bubble.setOnLongClickListener(this);
            recvVoiceHolder.bubble.setOnClickListener(this);

            break;
        case RECV_TEXT:
            // For received text, a pupil whose phone matches the sender replaces the avatar URL
            // chosen above, while the nickname from the earlier lookup stays.
            PupilInfo pupil = pupilDao.findPupilByPhoneNum(msgBean.getName());
            if (pupil != null) {
                currentHeadUrl = pupil.getHdUrl();
            }
            imageLoader.displayImage(currentHeadUrl, recvTextHolder.avatar, imageOptions);
            recvTextHolder.nickName.setText(currentNickName);
            recvTextHolder.content.setText(msgBean.getText());
            recvTextHolder.date.setTextColor(Color.parseColor("#65879e"));
            recvTextHolder.date.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));

            recvTextHolder.bubble.setTag(Integer.valueOf(position));
            recvTextHolder.bubble.setOnClickListener(this);
            recvTextHolder.bubble.setOnLongClickListener(this);
            break;
        case RECV_LOCATION:
            PupilInfo pupilLocation = pupilDao.findPupilByPhoneNum(msgBean.getName());
            if (pupilLocation != null) {
                currentHeadUrl = pupilLocation.getHdUrl();
            }
            recvLocationHolder.nickName.setText(currentNickName);
            imageLoader.displayImage(currentHeadUrl, recvLocationHolder.avatar, imageOptions);
            recvLocationHolder.locationImage.setVisibility(View.VISIBLE);
            // The location picture is loaded from the voice URL field without imageOptions, so the
            // loader's default options apply.
            imageLoader.displayImage(msgBean.getVoiceUrl(), recvLocationHolder.locationImage);
            recvLocationHolder.content.setText(activity.getString(R.string.i_am_here) + "：" + msgBean.getText());
            recvLocationHolder.date.setTextColor(Color.parseColor("#65879e"));
            recvLocationHolder.date.setText(DateTimeUtils.normalizeDateString(msgBean.getFormatDate()));
            recvLocationHolder.bubble.setTag(Integer.valueOf(position));
            recvLocationHolder.bubble.setOnLongClickListener(this);
            recvLocationHolder.bubble.setOnClickListener(this);
            break;
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The bubble's tag holds the position set in getView. It is only valid while the list has
        // not changed since that row was bound.
        int tag = (Integer) (view).getTag();
        MsgBeanGroup msg = (MsgBeanGroup) getItem(tag);
        final RcvMsgType msgType = msg.getMsgBeanType();
        switch (msgType) {
        case SEND_VOICE:
        case RECV_VOICE:
            // A second tap on the playing message stops it and clears its flag without starting
            // anything new.
            if (msg.isPlaying()) {
                stopPlayback();
                msg.setPlaying(false);
                return;
            }
            final TextView textView = (TextView) ((View) view).findViewById(R.id.messagedetail_row_text);
            // The previously animating bubble is reset to its static icon, left or right by that
            // message's type.
            if (playingTextView != null) {
                if (playingMessage.getMsgBeanType() == RcvMsgType.RECV_VOICE) {
                    playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
                } else {
                    playingTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
                }
            }

            // An earlier animation exists, so its player and pending frame are stopped and the
            // shared counters restart from zero for the new message.
            if (voiceAnimRunnable != null) {
                stopPlayback();
                if (playingMessage != null) {
                    playingMessage.setPlaying(false);
                }
                frameIndex = 0;
                elapsedMillis = 0;
            }
            // The runnable captures this bubble's text view and message. Each run shows the next
            // frame and reschedules itself every 300 ms until the elapsed time reaches the voice
            // length.
            voiceAnimRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wrapping keeps frameIndex in 0 to 2, the valid indices of both icon arrays.
                    if (frameIndex > 2) {
                        frameIndex = 0;
                    }
                    if (msgType == RcvMsgType.RECV_VOICE) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, leftVoiceIcons[frameIndex], 0);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightVoiceIcons[frameIndex], 0);
                    }

                    frameIndex++;

                    // Integer division counts whole seconds. For a 2-second clip, 1800/1000 is 1,
                    // which is below 2, so it continues. 2100/1000 is 2, so it stops after 7
                    // frames. A 0-second clip stops after its first frame.
                    elapsedMillis += 300;
                    if ((elapsedMillis / 1000) < msg.getVoiceTime()) {
                        handler.postDelayed(voiceAnimRunnable, 300);
                    } else {
                        elapsedMillis = 0;
                        frameIndex = 0;
                        handler.removeCallbacks(voiceAnimRunnable);
                        // At the end the bubble returns to its static frame, the right icon for
                        // sent voice and the left icon otherwise.
                        if (msgType == RcvMsgType.SEND_VOICE) {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_right3, 0);
                        } else {
                            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_left3, 0);
                        }
                    }
                }
            };
            // The playing message and bubble are recorded before playback so that a failure in
            // playVoice can reset this bubble's icon.
            playingMessage = msg;
            playingTextView = textView;
            // The first frame appears 300 ms after the tap, and the player is then prepared
            // synchronously on this thread.
            handler.postDelayed(voiceAnimRunnable, 300);
            playVoice(msg);
            break;
        case RECV_LOCATION:
            // The voice path field holds the coordinates for location messages. When it is empty a
            // toast is shown and no screen opens.
            if (TextUtils.isEmpty(msg.getVoicePath())) {
                Toast.makeText(activity, activity.getString(R.string.longitude_and_latitude_empty), Toast.LENGTH_LONG)
                        .show();
            } else {
                Intent locationIntent;
                // Both branches pass the same flag and message. Only the map screen differs,
                // chosen by AppUtils.isDefaultState.
                if (AppUtils.isDefaultState()) {
                    locationIntent = new Intent(activity, ShareLocationActivity.class);
                    locationIntent.putExtra("FLAG_KEY", 1);
                    locationIntent.putExtra("SHARE_LOCATION_MSG_BEAN", msg);
                } else {
                    locationIntent = new Intent(activity, ShareLocationGMapActivity.class);
                    locationIntent.putExtra("FLAG_KEY", 1);
                    locationIntent.putExtra("SHARE_LOCATION_MSG_BEAN", msg);
                }

                activity.startActivity(locationIntent);
            }
            break;
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is stopped only if it still reports playing. It is not released here, and
        // stopPlayback does that on the next tap.
        if (mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            voiceAnimRunnable = null;
        }
        // Clearing the flag lets the next tap on this bubble start playback again instead of
        // stopping it.
        if (playingMessage != null) {
            playingMessage.setPlaying(false);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only bubbles with the layout_bj id open the menu. Their tag is the position set in
        // getView.
        switch (view.getId()) {
        case R.id.layout_bj:
            MsgBeanGroup msg = (MsgBeanGroup) getItem((Integer) view.getTag());
            showMessageMenu(msg);
            break;
        }
        // Returning true consumes the long press for every view, so no click fires after a long
        // press.
        return true;
    }
}
