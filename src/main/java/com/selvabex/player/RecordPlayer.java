package com.selvabex.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one audio file or URL at a time with a MediaPlayer. play blocks while the audio is
 * prepared, so it is called from a worker thread; pause and stop never wait for that (a pause or
 * stop during preparation cancels the start). Playing the URL that is paused resumes it, playing
 * the URL that is already playing does nothing, any other URL starts over.
 */
public class RecordPlayer implements IPlayer {
    private static final String TAG = "RecordPlayer";

    private MediaPlayer mediaPlayer;
    private String currentUrl;
    private boolean paused = false;
    /** Bumped by every play, pause and stop; a preparation that finds it changed gives up. */
    private int generation = 0;

    @Override
    public void play(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        final int myGeneration;
        synchronized (this) {
            // Same URL with a live player: a paused one resumes and a playing one is left alone.
            // Any other state, such as completed, falls through and starts over.
            if (mediaPlayer != null && url.equals(currentUrl)) {
                try {
                    if (paused) {
                        mediaPlayer.start();
                        paused = false;
                        return;
                    }
                    if (mediaPlayer.isPlaying()) {
                        return;
                    }
                } catch (IllegalStateException e) {
                    // A player in an error state throws here. It is then released and rebuilt
                    // below.
                    Log.e(TAG, "resume", e);
                }
            }
            release();
            // Taken under the lock after release, so any later play, pause or stop makes this
            // preparation outdated.
            myGeneration = ++generation;
        }
        // Prepared outside the lock, so pause and stop never wait on the blocking prepare().
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            player.release();
            return;
        }
        synchronized (this) {
            if (myGeneration != generation) {
                // paused, stopped or replaced while preparing
                player.release();
                return;
            }
            player.start();
            // Published only here, inside the lock and once prepared, so pause and stop never
            // touch a player that is still preparing.
            mediaPlayer = player;
            currentUrl = url;
            paused = false;
        }
    }

    @Override
    public synchronized void pause() {
        // Bumped even with no player, so a play that is still preparing gets cancelled.
        generation++;
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    // Set only when the player really paused, so the next play of this URL resumes
                    // instead of restarting.
                    paused = true;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause", e);
            }
        }
    }

    @Override
    public synchronized void stop() {
        generation++;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop", e);
            }
        }
        // Also clears currentUrl, so playing the same URL again starts from the beginning.
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentUrl = null;
        paused = false;
    }
}
