/*
 * Holder for the listener interface through which a voice player reports a stop, the start of
 * playback for a URL, and completion; the class itself has no state or logic.
 */
package com.quarora.widgetlib.media.voicerecord;

/**
 * 语音播放的状态通知
 */
public class VoicePlayer {

    public interface OnStatusChangeListener {
        /**
         * 播放被停止
         */
        void onStop();

        /**
         * 开始播放 url
         */
        void onPlaying(String url);

        /**
         * 播放完毕
         */
        void onCompletion();
    }
}
