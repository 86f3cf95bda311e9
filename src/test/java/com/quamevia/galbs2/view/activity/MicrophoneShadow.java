package com.quamevia.galbs2.view.activity;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The microphone under Robolectric: a recording is a short generated AMR file (2 s of silence). */
@Implements(MediaRecorder.class)
public class MicrophoneShadow extends ShadowMediaRecorder {

    @Override
    @Implementation
    protected void start() {
        super.start();
        byte[] amr = new byte[6 + 2 * 50];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        Arrays.fill(amr, 6, amr.length, (byte) 0x7c);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(amr);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
