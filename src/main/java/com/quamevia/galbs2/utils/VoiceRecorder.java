/*
 * Records microphone audio to an AMR-NB file with MediaRecorder and animates a volume ImageView
 * every 50 ms through the caller's handler. One call to start and one to stop bracket each
 * recording.
 */
package com.quamevia.galbs2.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

import com.quamevia.galbs2.R;

import java.util.Random;

public class VoiceRecorder 
{
	private MediaRecorder recorder;
	private ImageView volumeImage;
	private Handler handler;
	
	public VoiceRecorder(Handler handler, ImageView volumeImage)
	{
		recorder = null;
		this.handler = handler;
		this.volumeImage = volumeImage;
	}
	
	private void setVolumeIcon(int volume)
	{
		// Levels 0 to 9 map in pairs to five images, so 5 shows volume3; any other value shows
		// volume1.
		switch(volume)
		{
		case 0:
		case 1:
			volumeImage.setImageResource(R.drawable.volume1);
			break;
		case 2:
		case 3:
			volumeImage.setImageResource(R.drawable.volume2);
			break;
		case 4:
		case 5:
			volumeImage.setImageResource(R.drawable.volume3);
			break;
		case 6:
		case 7:
			volumeImage.setImageResource(R.drawable.volume4);
			break;
		case 8:
		case 9:
			volumeImage.setImageResource(R.drawable.volume5);
			break;
		default:
			volumeImage.setImageResource(R.drawable.volume1);
			break;
		}
	}
	
	public void stop()
	{
		if(recorder != null)
		{
			try
			{
				// stop can throw, for instance when nothing was recorded. The exception is caught
				// so that release still runs and the recorder is cleared.
				recorder.stop();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		// This runs even when there is no recorder, so stop always ends the animation.
		handler.removeCallbacks(volumeUpdater);
	}
	
	public void start(String recordFileName)
	{
		// A second call to start while recording does nothing.
		if(recorder == null)
		{
			recorder = new MediaRecorder();
			// The source, format, encoder and output file must be set in this order before
			// prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFileName);
			try
			{
				recorder.prepare();
				recorder.start();
				// Animation starts only once recording has begun; on a failed prepare the recorder
				// is released and cleared, so a later start can try again.
				handler.postDelayed(volumeUpdater, 50);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				recorder.release();
				recorder = null;
			}
		}
	}
	
	private Runnable volumeUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			//The shown level is random, not the measured amplitude
			Random r = new Random(); 
			int volume = r.nextInt(10);
			setVolumeIcon(volume);
			// The task reposts itself until stop removes it.
			handler.postDelayed(this, 50); //50毫秒更换一次音量
		}
	};
	
}
