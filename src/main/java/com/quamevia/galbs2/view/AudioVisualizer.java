package com.quamevia.galbs2.view;

import android.media.audiofx.Visualizer;

/**
 * Reads the waveform of an audio session (0: the whole output mix) through the platform
 * Visualizer, for MusicEnergy's line.
 */
public class AudioVisualizer {

    private final Visualizer visualizer;
    private final byte[] waveform;

    public AudioVisualizer(int audioSession, int captureSize) {
        visualizer = new Visualizer(audioSession);
        int[] range = Visualizer.getCaptureSizeRange();
        // The range is null where the platform's Visualizer reports none (the test host).
        int size = range == null ? captureSize : Math.max(range[0], Math.min(captureSize, range[1]));
        visualizer.setCaptureSize(size);
        waveform = new byte[size];
    }

    public void start() {
        visualizer.setEnabled(true);
    }

    public void stop() {
        visualizer.setEnabled(false);
    }

    public void release() {
        visualizer.release();
    }

    /**
     * The latest samples as offsets from the middle line: a full-scale sample gives height
     * times percent / 100 pixels, silence gives 0.
     */
    public int[] getData(int height, int percent) {
        int[] data = new int[waveform.length];
        if (visualizer.getEnabled() && visualizer.getWaveForm(waveform) == Visualizer.SUCCESS) {
            for (int i = 0; i < waveform.length; i++) {
                // Samples are unsigned 8-bit with 128 as silence.
                int sample = (waveform[i] & 0xff) - 128;
                data[i] = sample * height * percent / (128 * 100);
            }
        }
        return data;
    }
}
