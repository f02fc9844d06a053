/*
 * Plays a short beep from the raw resource beep through one MediaPlayer tied to an Activity.
 * prepare builds and loads the player once, play starts it, and release frees it; after release,
 * play does nothing until prepare runs again. The completion listener rewinds to the start, so
 * each play call sounds the full beep.
 */
package com.priberio.lzwc.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.priberio.R;

import java.io.IOException;

public class Voice {
    private MediaPlayer mediaPlayer;
    private Activity activity;
    public Voice(Activity activity){
        this.activity = activity;
    }

    /**
     * 简单提示音
     */
    public void prepare() {
        // Repeated calls do nothing while a player exists.
        if (mediaPlayer == null) {
            /*
             * 使用MUSIC通道是为了配合系统音量键来调整应用内铃声大小 The volume control stream indicates which
             * stream is used when the volume is changed.
             */
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // On a load failure the player is dropped, so play stays silent and a later
                // prepare tries again.
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.seekTo(0);
        }
    };

    /**
     * 播放提示音
     */
    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 释放播放器，之后需重新 prepare 才能播放
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
