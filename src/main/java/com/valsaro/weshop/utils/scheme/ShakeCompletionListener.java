/*
 * Releases each MediaPlayer once its playback completes, so players started by
 * ShakeAction.playSound free their resources afterwards.
 */
package com.valsaro.weshop.utils.scheme;

import android.media.MediaPlayer;

class ShakeCompletionListener implements MediaPlayer.OnCompletionListener {

    final ShakeAction owner;

    ShakeCompletionListener(ShakeAction owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        //在播放完毕后销毁MediaPlayer对象
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
