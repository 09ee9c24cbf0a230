/*
 * Process-wide player that init creates and getPlayer returns; getPlayer returns null until init
 * has run. Effects are loaded lazily into a SoundPool keyed by raw resource id, and one
 * MediaPlayer loops the current background track. The on/off flag is read from SharedPreferences
 * when the player is built and written on each switchSound, which also pauses the music or
 * restarts the remembered track.
 */
package com.torromex.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the short effects through a SoundPool and the background music through a looping MediaPlayer.
 * Sound on or off is kept between runs.
 */
public class SoundPlayer {

    private static final String PREFERENCES = "sound_player";
    private static final String KEY_SOUND_ENABLED = "sound_enabled";

    private static SoundPlayer player;

    private final Context context;
    private final SoundPool soundPool;
    private final Map<Integer, Integer> loadedSounds = new HashMap<>();
    private MediaPlayer backgroundPlayer;
    private int backgroundResource;
    private boolean soundEnabled;

    private SoundPlayer(Context context) {
        this.context = context;
        // Up to 8 effects play at once on the music stream; the last argument is the sample-rate
        // converter quality.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        soundEnabled = getPreferences().getBoolean(KEY_SOUND_ENABLED, true);
    }

    public static void init(Context context) {
        player = new SoundPlayer(context);
    }

    public static SoundPlayer getPlayer() {
        return player;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void loadSounds(int... rawResIds) {
        for (int id : rawResIds) {
            if (!loadedSounds.containsKey(id)) {
                // Maps each resource id to the pool's sample id, so each resource is loaded only
                // once.
                loadedSounds.put(id, soundPool.load(context, id, 1));
            }
        }
    }

    public void playSound(int rawResId) {
        if (!soundEnabled) {
            return;
        }
        // A sound first asked for here is loaded and played at once; SoundPool loads
        // asynchronously, so that first play can be silent.
        loadSounds(rawResId);
        soundPool.play(loadedSounds.get(rawResId), 1f, 1f, 1, 0, 1f);
    }

    public void setBackgroundResource(int rawResId) {
        // A new MediaPlayer is built only when none exists or the track changes; asking again for
        // the same track just resumes it.
        if (backgroundPlayer == null || backgroundResource != rawResId) {
            releaseBackground();
            backgroundResource = rawResId;
            // MediaPlayer.create returns null on failure, so each later use checks for null.
            backgroundPlayer = MediaPlayer.create(context, rawResId);
            if (backgroundPlayer != null) {
                backgroundPlayer.setLooping(true);
            }
        }
        if (soundEnabled && backgroundPlayer != null && !backgroundPlayer.isPlaying()) {
            backgroundPlayer.start();
        }
    }

    public void pauseBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    private void releaseBackground() {
        if (backgroundPlayer != null) {
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    public void switchSound() {
        soundEnabled = !soundEnabled;
        getPreferences().edit().putBoolean(KEY_SOUND_ENABLED, soundEnabled).apply();
        if (soundEnabled) {
            // A value of 0 means no track has been set yet, so there is nothing to restart.
            if (backgroundResource != 0) {
                setBackgroundResource(backgroundResource);
            }
        } else {
            pauseBackgroundSound();
        }
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
}
