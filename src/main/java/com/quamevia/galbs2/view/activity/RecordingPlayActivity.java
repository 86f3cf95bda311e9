/*
 * Plays back one saved recording passed in the launching intent, with a single button that moves
 * between idle, playing and paused, and lets the user rename the recording through a dialog.
 * Button clicks branch on playState: idle and paused go through applyExistTitle, which checks the
 * audio permission before starting or resuming, while playing pauses directly. Each playback
 * helper keeps the MediaPlayer, the energy animation, the button icon and playState in step.
 * initViews must run after setContentView because it reads views and the intent, and onDestroy
 * releases the player for good.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.Recording;
import com.quamevia.galbs2.dao.impl.RecordingDaoImpl;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.MusicEnergy;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 录音播放页面
 *
 */
public class RecordingPlayActivity extends BaseSwipeBackActivity implements
        MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * 播放录音文件的控制：播放/暂停
     */
    @Bind(R.id.recoding_play_control_img)
    ImageView playControl;

    //录音名称输入框
    private EditText nameInput;

    //录音播放器
    private MediaPlayer mediaPlayer;

    //播放音频的音波效果
    @Bind(R.id.recording_play_music_energy)
    MusicEnergy musicEnergy;

    /**
     * Inflated once in initViews and handed to the rename dialog each time it opens; nameInput is
     * looked up inside it.
     */
    private View inputView;

    //播放状态
    //空闲
    static final int PLAY_STATE_IDEL = 0;
    //播放中
    static final int PLAY_STATE_PLAYING = 1;
    //暂停中
    static final int PLAY_STATE_PAUSE = 2;
    /**
     * Holds one of the three constants above; the playback helpers update it so onClick,
     * applyExistTitle and onPause can branch on it.
     */
    int playState = PLAY_STATE_IDEL;

    //当前播放的录音
    Recording recording;

    /**
     * Runs when the file plays to its end; resetting through stopPlayback puts the state back to
     * idle, so the next tap loads the file again from the start.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recording_play);
        this.initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 重新播放 ,暂停播放等情况的处理;
    @AfterPermissionGranted(126)
    public void applyExistTitle() {
        // With request code 126, EasyPermissions can call this method again once RECORD_AUDIO is
        // granted; until then nothing plays and the permission is requested instead.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            // Only idle and paused act here; a playing state falls to default, because pausing is
            // handled directly in onClick.
            switch (playState) {
                case PLAY_STATE_IDEL:
                    //未播放状态，按钮被点击，请及播放录音
                    playState = PLAY_STATE_PLAYING;
                    // The state is set to playing before the load; if loading fails, startPlayback
                    // calls stopPlayback, which sets it back to idle.
                    this.startPlayback(recording.getFileUri());
                    break;
                case PLAY_STATE_PAUSE:
                    //暂停状态，按钮被点击，恢复播放
                    this.resumePlayback();
                    playState = PLAY_STATE_PLAYING;

                default:
                    break;
            }
        } else {
            // The request code must match the annotation's 126 so that a grant reruns this method.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_record_audio), 126,
                    Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the dialog buttons, the play control and the head bar edit text, and
        // picks the action by view id.
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                //弹出框对话框-取消按键点击
                DialogHelper.dismissDialog();
                break;
            case R.id.dialog_button_sure:
                //弹出框对话框-提交按键点击
                String title = nameInput.getText().toString();
                // An empty name keeps the dialog open with a toast, and an unchanged name only
                // closes it; otherwise the name is set, persisted, RecordingMonitorActivity is
                // told, and the title is updated.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showToastWithDuration(this, getString(R.string.recording_name_not_empty), Toast.LENGTH_SHORT);
                } else if (title.equals(recording.getName())) {
                    DialogHelper.dismissDialog();
                } else {
                    recording.setName(title);
                    RecordingDaoImpl.getInstance().update(recording);
                    // The monitor screen's handler is static; when it is null the message with
                    // what 5 is skipped and only the local title changes.
                    if (RecordingMonitorActivity.uiHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = 5;
                        RecordingMonitorActivity.uiHandler.sendMessage(msg);
                    }
                    setTitleText(title);
                    DialogHelper.dismissDialog();
                }
                break;
            case R.id.recoding_play_control_img:
                //根据播放的状态控件相应的操作
                switch (playState) {
                    //空闲状态，按钮被点击，请及播放录音
                    case PLAY_STATE_IDEL:
                        // Idle and paused both go through applyExistTitle, so the permission check
                        // guards both starting and resuming.
                        applyExistTitle();
                        break;
                    //播放状态，按钮被点击，暂停播放
                    case PLAY_STATE_PLAYING:
                        this.pausePlayback();
                        break;
                    //暂停状态，按钮被点击，恢复播放
                    case PLAY_STATE_PAUSE:
                        applyExistTitle();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.headBar_operation:
                // Opens the rename dialog around the shared inputView and passes this activity in
                // again, so the dialog's button ids can come back to this method.
                DialogHelper.showCustomDialog(this, getString(R.string.recording_edit),
                        inputView, this, this);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // Precondition: the launching intent must carry a serialized Recording under this key,
        // because the next line reads its name.
        this.recording = (Recording) this.getIntent().getSerializableExtra("PLAY_RECORDING_KEY");
        setTitleText(this.recording.getName());
        //load music energy view
        this.musicEnergy.setPaintColor(this.getResources().getColor(R.color.app_main_color));
        this.musicEnergy.setDrawColor(this.getResources().getColor(R.color.white));
        // operationText is a head bar view from the base activity, relabelled here as the edit
        // button.
        operationText.setText(R.string.edit);
        operationText.setTextSize(18);
        operationText.setTextColor(this.getResources().getColor(R.color.white));
        //编辑按钮的事件监听
        operationText.setOnClickListener(this);
        //播放/暂停按钮的事件监听
        playControl.setOnClickListener(this);

        //初始化媒体播放器
        this.mediaPlayer = new MediaPlayer();
        //设置播放完成监听
        this.mediaPlayer.setOnCompletionListener(this);

        // 录音名称的输入对话框视图
        inputView = View.inflate(this, R.layout.dialog_msg_input_view, null);
        nameInput = (EditText) inputView.findViewById(R.id.dialog_msg_inpute_flt);
    }

    @Override
    public void onPause() {
        super.onPause();
        //只有播放中才需要暂停
        if (this.playState == PLAY_STATE_PLAYING) {
            this.pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the animation, then resets and releases the player; the field is nulled
        // afterwards, so any later playback call would have no player.
        this.musicEnergy.stop();
        this.mediaPlayer.reset();
        this.mediaPlayer.release();
        this.mediaPlayer = null;
        this.playState = PLAY_STATE_IDEL;
    }

    private void startPlayback(String uri) {
        //修改播放/暂停按钮的视图
        this.playControl.setImageResource(R.drawable.recording_pause_selector);

        // If the source fails to load or prepare, the error is printed and the player, button
        // icon and state go back to idle.
        try {
            // setDataSource needs a player in the idle state, which stopPlayback's reset provides
            // after a completion or a failed load.
            this.mediaPlayer.setDataSource(uri);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            this.stopPlayback();
            return;
        }
        // The animation starts only after start() returned; the failure path returns before
        // reaching it.
        this.musicEnergy.start();
    }

    /**
     * reset also drops the data source, so the file must be loaded again; this runs both on normal
     * completion and when a load fails.
     */
    private void stopPlayback() {
        //重置媒体播放器
        this.mediaPlayer.reset();
        //停止音波
        this.musicEnergy.stop();
        //修改播放按钮
        this.playControl.setImageResource(R.drawable.recording_play_selector);
        //状态设置为空闲
        playState = PLAY_STATE_IDEL;
    }

    //暂停录音播放操作
    private void pausePlayback() {
        //修改状态
        this.playState = PLAY_STATE_PAUSE;
        //暂停音波
        this.musicEnergy.stop();
        //暂停录音播放
        this.mediaPlayer.pause();
        //修改播放按钮
        this.playControl.setImageResource(R.drawable.recording_play_selector);
    }

    //恢复录音播放操作
    private void resumePlayback() {
        //恢复音波
        this.musicEnergy.start();
        //恢复播放
        this.mediaPlayer.start();
        //修改播放按钮
        this.playControl.setImageResource(R.drawable.recording_pause_selector);
    }

}
