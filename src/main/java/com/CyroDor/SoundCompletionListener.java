package com.CyroDor;

import android.media.MediaPlayer;

/**
 * Resets the player once a sound has played, so the next sound can be set.
 */
class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundCheckTask task;

    SoundCompletionListener(SoundCheckTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
    }
}
